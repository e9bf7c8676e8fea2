// Stands in for com.grum.geocalc (GeoCalc 0.5.x, not served by Maven Central): great-circle
// distance, initial bearing and destination point on a sphere of radius 6371 km (the radius
// RouteLocation.distance uses).
package com.grum.geocalc;

public class EarthCalc {

    private static final double EARTH_RADIUS = 6371000; // meters

    /**
     * Haversine distance between two points, in meters.
     */
    public static double getDistance(Point standPoint, Point forePoint) {
        double lat1 = Math.toRadians(standPoint.getLatitude());
        double lat2 = Math.toRadians(forePoint.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(forePoint.getLongitude() - standPoint.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return EARTH_RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Initial bearing from standPoint to forePoint, in degrees clockwise from north, 0 to 360.
     */
    public static double getBearing(Point standPoint, Point forePoint) {
        double lat1 = Math.toRadians(standPoint.getLatitude());
        double lat2 = Math.toRadians(forePoint.getLatitude());
        double dLng = Math.toRadians(forePoint.getLongitude() - standPoint.getLongitude());
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /**
     * The point reached from standPoint by travelling distance meters along a great circle that
     * starts at bearing degrees (clockwise from north). The longitude is normalised to -180..180.
     */
    public static Point pointRadialDistance(Point standPoint, double bearing, double distance) {
        double lat1 = Math.toRadians(standPoint.getLatitude());
        double lng1 = Math.toRadians(standPoint.getLongitude());
        double brng = Math.toRadians(bearing);
        double d = distance / EARTH_RADIUS;
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(brng));
        double lng2 = lng1 + Math.atan2(Math.sin(brng) * Math.sin(d) * Math.cos(lat1),
                Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
        double lng2Deg = (Math.toDegrees(lng2) + 540) % 360 - 180;
        return new Point(new DegreeCoordinate(Math.toDegrees(lat2)), new DegreeCoordinate(lng2Deg));
    }
}
