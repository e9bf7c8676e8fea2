/*
 * Represents a named reference place (city, state, country code, latitude and longitude) and
 * measures points against it. getSquareDist gives a flat comparison in squared degrees.
 * getRelativeLoc uses the geocalc library for the great-circle distance and bearing and packs them
 * into a GeoLoc.
 */
package com.jalriren.controls.ELD.check;

import com.grum.geocalc.Coordinate;
import com.grum.geocalc.DegreeCoordinate;
import com.grum.geocalc.EarthCalc;
import com.grum.geocalc.Point;

/**
 * Geo center object
 */
public class GeoCenter {

    Point center;

    public double lat, lng;

    String city, state, countryCode;
    public GeoCenter(String city, String state, double lat, double lng, String countryCode) {
        this.city = city;
        this.state = state;
        this.lat = lat;
        this.lng = lng;
        this.countryCode = countryCode;
    }

    public double getSquareDist(double lat, double lng) {
        // No earth curvature or longitude scaling is applied, so this is not a real distance; it
        // grows with the square of the degree differences.
        return ((lat - this.lat) * (lat - this.lat)) + ((lng - this.lng) * (lng - this.lng));
    }

    @Override
    public String toString() {
        return this.city + " " + this.state;
    }

    public Point getPointByLatLng(double lat, double lng) {
        Coordinate c_lat = new DegreeCoordinate(lat);
        Coordinate c_lng = new DegreeCoordinate(lng);

        Point kew = new Point(c_lat, c_lng);

        return kew;
    }

    public GeoLoc getRelativeLoc(double lat, double lng) {
        GeoLoc loc = new GeoLoc(0, GeoLoc.DIRECTION_CODE.BLANK);

        Point standPoint = getPointByLatLng(this.lat, this.lng);
        Point forePoint = getPointByLatLng(lat, lng);
        // EarthCalc measures from this center toward the given point; the distance, in meters, is
        // truncated to whole meters, and setBearing turns the bearing into a compass direction.
        double dist = EarthCalc.getDistance(standPoint, forePoint);
        double bearing = EarthCalc.getBearing(standPoint, forePoint);

        loc.setDist((int) dist);
        loc.setBearing(bearing);

        return loc;
    }
}
