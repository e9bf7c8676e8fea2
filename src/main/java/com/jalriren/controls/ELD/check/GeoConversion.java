/*
 * Turns a latitude and longitude into a place description by finding the best reference center
 * from a list loaded through GeoCenterListMgr. The center list and manager are static, so all
 * instances share them, and each new instance replaces the manager. The list is loaded lazily and
 * reloaded while it is empty. Lookups return null, or "N/A" in the string forms, when no list is
 * loaded or the coordinates fail the validity check.
 */
package com.jalriren.controls.ELD.check;

import com.jalriren.controls.constant.GeoCenterListMgr;
import com.jalriren.controls.intf.FileHelperIntf;

import java.util.List;

/**
 * Geographic utilities
 */

public class GeoConversion {

    static List<GeoCenter> centerList;
    static GeoCenterListMgr geoCenterListMgr;

    void initCenterList(){
        // Retried on every lookup while the list is null or empty, so a list that failed to load
        // earlier can still be picked up.
        if (centerList == null || centerList.isEmpty()){
            centerList = geoCenterListMgr.getCenterList();

        }
    }

    public GeoConversion(FileHelperIntf fileHelperIntf) {
        geoCenterListMgr = new GeoCenterListMgr(fileHelperIntf);
        initCenterList();
    }

    public String getLocDespByLatLng(double lat, double lng) {
        GeoCenter geoCenterFound = getGeoCenter(lat, lng);
        String s;
        if (geoCenterFound != null) {
            GeoLoc locFound = geoCenterFound.getRelativeLoc(lat, lng);
            // Gives text such as a mile count and compass point followed by the city and state;
            // within one mile the distance part is a single space.
            s = locFound.toString() + " " + geoCenterFound.toString();
        }else{
            s = "N/A";
        }
        return s;
    }

    public String getSimpleLocDespByLatLng(double lat, double lng) {
        GeoCenter geoCenter = getGeoCenter(lat, lng);
        return geoCenter != null? geoCenter.toString(): "N/A";
    }

    public GeoCenter getGeoCenterByLatLong(double lat, double lng) {
        GeoCenter geoCenter = getGeoCenter(lat, lng);
        if (geoCenter == null) {
            geoCenter = null;
        }
        return geoCenter;
    }

    private boolean isLatLngValid(double lat, double lng) {

        // Coordinates within 0.01 degrees of zero on either axis are treated as no fix, so
        // latitude 0.005 fails even with a valid longitude.
        return !(Math.abs(lat) < 0.01) && !(Math.abs(lng) < 0.01);
    }

    private GeoCenter getGeoCenter(double lat, double lng){
        GeoCenter geoCenterFound = null;
        initCenterList();
        if (centerList != null && !centerList.isEmpty() && isLatLngValid(lat, lng)) {
            geoCenterFound = geoCenterListMgr.getBestGeoCenter(lat, lng);
            String state = geoCenterFound.state;
            String country = geoCenterFound.countryCode;
            // When the manager reports that it added detail for this country and state, the search
            // runs again so the newly added centers can win.
            if (geoCenterListMgr.addedStateDetails(country, state)) {
                geoCenterFound = geoCenterListMgr.getBestGeoCenter(lat, lng);
            }
        }
        return geoCenterFound;
    }

}
