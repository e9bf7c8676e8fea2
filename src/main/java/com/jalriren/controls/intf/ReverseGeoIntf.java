/*
 * Declares filling a GeoData from a latitude and longitude, with a boolean result.
 */
package com.jalriren.controls.intf;

import com.jalriren.controls.location.GeoData;

public interface ReverseGeoIntf {
    public boolean updateGeoDataByLatLng(GeoData location, double latitude, double longitude);
}
