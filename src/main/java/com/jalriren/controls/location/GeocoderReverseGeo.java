/*
 * Reverse-geocodes a coordinate with the platform Geocoder and copies the locality, admin area and
 * country of the first result into the caller's GeoData. The return value tells whether those
 * fields were written.
 */
package com.jalriren.controls.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.jalriren.controls.intf.ReverseGeoIntf;
import com.jalriren.rules.RuleUtil;

import java.util.List;
import java.util.Locale;

/**
 * Fills GeoData from the platform Geocoder (city, province, country of the nearest address).
 */
public class GeocoderReverseGeo implements ReverseGeoIntf {
    private final String TAG = GeocoderReverseGeo.class.getName();
    private Geocoder geocoder;

    public GeocoderReverseGeo(Context context) {
        geocoder = new Geocoder(context, Locale.getDefault());
    }

    @Override
    public boolean updateGeoDataByLatLng(GeoData location, double latitude, double longitude) {
        // isPresent is false when the device has no geocoding backend, so no lookup is tried.
        if (location == null || !Geocoder.isPresent())
            return false;
        try {
            // Asks for at most one result; the call blocks until the lookup finishes.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty())
                return false;
            Address address = addresses.get(0);
            // Address fields can be null, and they overwrite whatever the GeoData held before.
            location.city = address.getLocality();
            location.province = address.getAdminArea();
            location.country = address.getCountryName();
            return true;
        } catch (Exception e) {
            RuleUtil.exception(TAG, "updateGeoDataByLatLng", e);
            return false;
        }
    }
}
