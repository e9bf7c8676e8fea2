/*
 * Checks how the geo converter words a coordinate: whole miles, a compass direction and the
 * nearest city with its state or province code. The expected strings drop the fraction: 12.6 mi
 * gives 12mi, 6.5 gives 6 and 10.5 gives 10. RunningApp.start() has to run before
 * geoConverterGetter() so the coordinator already holds a converter.
 */
package com.jalriren.controls.ELD.check;

import static org.junit.Assert.assertEquals;

import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.hawk_android.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Location descriptions from the geo converter the app sets up (Singleton hands FileHelper to
 * SingletonCoordinator.initGeoConverter), read from the assets under Address/: the US cities
 * (JSON), the Canadian ones (CSV) and a state's own towns (states/US.IL.csv), loaded once a point
 * falls in that state.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoConversionTest {

    @Test
    public void pointIsDescribedByDistanceDirectionAndNearestCity() {
        RunningApp.start();
        GeoConversion geo = SingletonCoordinator.geoConverterGetter();

        // 12.6 mi from Springfield at bearing 45
        assertEquals("12mi NE Springfield IL", geo.getLocDespByLatLng(39.910, -89.482));
        // The short form keeps only the nearest city and its state, with no distance or direction.
        assertEquals("Springfield IL", geo.getSimpleLocDespByLatLng(39.910, -89.482));
        // 6.5 mi due south of Peoria, a town of the Illinois file only
        assertEquals("6mi S Peoria IL", geo.getLocDespByLatLng(40.600, -89.590));
        // 10.5 mi north of Toronto
        assertEquals("10mi N Toronto ON", geo.getLocDespByLatLng(43.805, -79.383));
    }
}
