/*
 * Holds one geographic point with optional altitude, timestamp and speed, and offers conversion to
 * JSON and text, distances, bearings and random moves. The static distance method uses a haversine
 * formula on a 6371 km sphere and returns meters; the instance methods call it with zero
 * elevations. Bearings and moves use the geocalc library's EarthCalc on DegreeCoordinate points.
 * Static helpers convert miles, kilometers and speeds with integer arithmetic, which truncates
 * fractions.
 */
package com.jalriren.routes;

import com.grum.geocalc.Coordinate;
import com.grum.geocalc.DegreeCoordinate;
import com.grum.geocalc.EarthCalc;
import com.grum.geocalc.Point;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONObject;

public class RouteLocation implements Serializable {
    public double   latitude;
    public double   longitude;
    /**
     * No constructor sets altitude, so it stays 0 unless assigned directly.
     */
    public double   altitude;
    /**
     * getMsg passes this value to TimeUtl.getDateStrFromUTCSec.
     */
    public long     timestamp;
    public float    speed;

    /**
     * Only latitude and longitude are written. Returns an empty string if building the JSON
     * throws.
     */
    public String stringify() {
        String json_str = "";
        JSONObject obj = new JSONObject();
        try {
            obj.put("longitude", new Double(longitude));
            obj.put("latitude", new Double(latitude));
            json_str = obj.toString();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return json_str;
    }

    /**
     * Only a range check: values of exactly ±90 and ±180 count as valid.
     */
    public boolean isInvalid() {
        return (latitude > 90.0 || latitude < -90.0 ||
                longitude > 180.0 || longitude < -180.0);
    }

    private void initRouteLoc(double latitude, double longitude, float speed) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
    }

    private void initRouteLoc(double latitude, double longitude, float speed, long timestamp) {
        initRouteLoc(latitude, longitude, speed);
        this.timestamp = timestamp;
    }

    public RouteLocation() {
        initRouteLoc(0.0, 0.0, 0.0f);
    }

    public RouteLocation(double latitude, double longitude) {
        initRouteLoc(latitude, longitude, 0.0f);
    }

    public RouteLocation(double latitude, double longitude, float speed) {
        initRouteLoc(latitude, longitude, speed);
    }

    public RouteLocation(double latitude, double longitude, float speed, long timestamp) {
        initRouteLoc(latitude, longitude, speed, timestamp);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public long getTime() {
        return timestamp;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Compares only latitude and longitude with exact ==, ignoring altitude, time and speed.
     */
    @Override
    public boolean equals(Object another) {
        if (!(another instanceof RouteLocation))
            return false;
        RouteLocation rl_another = (RouteLocation) another;
        return (rl_another.latitude == this.latitude && rl_another.longitude == this.longitude);
    }

    public double distance(RouteLocation another_loc) {
        return distance(this.latitude, another_loc.latitude, this.longitude, another_loc.longitude, 0, 0);
    }

    /**
     * Measures along latitude only, holding the longitude at this point's value.
     */
    public double latDistance(RouteLocation another_loc) {
        return distance(this.latitude, another_loc.latitude, this.longitude, this.longitude, 0, 0);
    }

    /**
     * Measures along longitude only, at this point's latitude.
     */
    public double lngDistance(RouteLocation another_loc) {
        return distance(this.latitude, this.latitude, this.longitude, another_loc.longitude, 0, 0);
    }

    /**
     * True when the timestamps differ by strictly less than time_diff. For example, timestamps 100
     * and 105 with time_diff 5 give false.
     */
    public boolean isWithin(RouteLocation another_loc, int time_diff) {
        int ts_diff = Math.abs((int)(another_loc.getTime() - getTime()));
        return (ts_diff < time_diff);
    }

    public String getMsg() {
        String msg = TimeUtl.getDateStrFromUTCSec(getTime()) + getLocStr();
        return msg;
    }

    /**
     * Six decimals, so 1.5 becomes "1.500000".
     */
    public String getLocStr() {
        NumberFormat formatter = new DecimalFormat("#0.000000");
        return " lat:" + formatter.format(getLatitude()) +
                ", lng:" + formatter.format(getLongitude());
    }

    /**
     * Parameters come in the order lat1, lat2, lon1, lon2. Latitudes 0 and 1 at the same longitude
     * give about 111195 m. An elevation difference is then combined as sqrt(d² + h²).
     */
    public static double distance(double lat1, double lat2, double lon1, double lon2, double el1, double el2) {
        final double R = 6371.0; // Earth radius in KM

        Double latDistance = deg2rad(lat2 - lat1);
        Double lonDistance = deg2rad(lon2 - lon1);
        Double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2) +
                Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) *
                        Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = R * c * 1000; // convert to meters

        double height = el1 - el2;

        distance = Math.pow(distance, 2) + Math.pow(height, 2);

        return Math.sqrt(distance);
    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    public double getBearingTo(RouteLocation another) {
        Coordinate lat = new DegreeCoordinate(latitude);
        Coordinate lng = new DegreeCoordinate(longitude);
        Point kew = new Point(lat, lng);

        Coordinate lat1 = new DegreeCoordinate(another.latitude);
        Coordinate lng1 = new DegreeCoordinate(another.longitude);
        Point richmond = new Point(lat1, lng1);

        double bearing = EarthCalc.getBearing(kew, richmond);

        return bearing;
    }

    /**
     * Moves a copy and leaves this point unchanged. The distance and bearing ranges are drawn
     * through RuleUtil.randInt.
     */
    public RouteLocation nextRandom(final int dist_radius, final int bearing_to) {
        RouteLocation next = new RouteLocation();

        next.latitude = latitude;
        next.longitude = longitude;
        int dist_meter = RuleUtil.randInt(dist_radius, dist_radius + 300); // up to 300 meters beyond the radius
        double bearing = RuleUtil.randInt(bearing_to - 10, bearing_to + 10); // 10 degree difference;

        changToNextLoc(next, bearing, dist_meter);

        return next;
    }

    /**
     * Overwrites latitude and longitude of current in place and keeps its altitude, time and
     * speed.
     */
    public static void changToNextLoc(RouteLocation current, double bearing, final int dist_meter) {
        final Coordinate lat = new DegreeCoordinate(current.latitude);
        final Coordinate lng = new DegreeCoordinate(current.longitude);
        final Point kew = new Point(lat, lng);

        final Point otherPoint = EarthCalc.pointRadialDistance(kew, bearing, dist_meter);

        current.latitude = otherPoint.getLatitude();
        current.longitude = otherPoint.getLongitude();
    }

    // km to mile
    public static int kmToMile(int kilometer) {
        // Integer division truncates: 10 km gives 10000/1609 = 6.
        return kilometer*1000/1609;
    }

    // mile to meter
    public static int mileToMeter(int mile) {
        // For example, 3 miles gives 4827.
        return mile*1609;
    }

    // mile to km x 10
    public static int mileToKmX10(int mile) {
        // For example, 5 miles gives 8045/100 = 80, that is 8.0 km times ten.
        return mile*1609/100;
    }

    // m/s to km/h * 10
    public static float mpsToKmX10(int meter_per_second){
        // The product is computed as an int before the float division: 10 m/s gives 360000/1000 =
        // 360.0, that is 36 km/h times ten.
        return meter_per_second*3600*10/1000.0f;
    }

}
