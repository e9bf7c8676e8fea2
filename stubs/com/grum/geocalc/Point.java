// Stands in for com.grum.geocalc (GeoCalc 0.5.x, not served by Maven Central): a point on the
// earth's surface, latitude and longitude in degrees.
package com.grum.geocalc;

public class Point {

    private final Coordinate latitude;
    private final Coordinate longitude;

    public Point(Coordinate latitude, Coordinate longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude.getDecimalDegrees();
    }

    public double getLongitude() {
        return longitude.getDecimalDegrees();
    }
}
