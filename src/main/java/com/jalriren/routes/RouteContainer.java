/*
 * Parses one route record into the points of its first path, start/middle/end points, and distance
 * and time attributes. The record can be a JSON string read with org.json, or an already decoded
 * HashMap/ArrayList tree. Each constructor sets mRoute and passes the map and array classes of its
 * form to analyzeRouteJsonObj, so JSONUtil reads both forms with the same code. Errors during
 * analysis are logged and leave fields partly filled; only a malformed JSON string throws.
 */
package com.jalriren.routes;

import android.util.Log;

import com.jalriren.json.JSONUtil;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RouteContainer
{
    static final String TAG = RouteContainer.class.getName();
    Object mRoute;
    ArrayList<RouteLocation> mRouteLocations = new ArrayList<RouteLocation>();
    String mRouteDateStr ;
    String mRouteId ;
    Object mRoutePaths ;
    Object mRouteAtts ;
    String mRoutePathsStr ;
    long mRouteTimestamp ;

    RouteLocation mStartLocation;
    RouteLocation mMiddleLocation;
    RouteLocation mEndLocation;
    /**
     * Indexed by ROUTE_ATTR ordinal. An entry stays 0.0 when its attribute is missing.
     */
    double[] mAttrVals = new double[ROUTE_ATTR.values().length];

    /**
     * Each key names a value read from the route's "attributes" object.
     */
    enum ROUTE_ATTR {
        TOTAL_KM("Total_Kilometers"), TOTAL_MILE("Total_Miles"), TOTAL_TRAVEL_TIME(
                "Total_TruckTravelTime");
        String key;

        ROUTE_ATTR(String key) {
            this.key = key;
        }

    }

    public String getRouteId() {
        return mRouteId;
    }

    public String getRouteDateStr() {
        return mRouteDateStr ;
    }

    public String getDurationDistanceStr() {
        // For example, 12.34 km gives "Total 12.3 Km , " followed by TimeUtl's text. The travel
        // time is cast to long, which drops its fraction.
        return String.format("Total %.1f", mAttrVals[ROUTE_ATTR.TOTAL_KM
                .ordinal()])
                + " Km "
                + String.format(", " + TimeUtl.minuteToTwoValueString(
                ((long) mAttrVals[ROUTE_ATTR.TOTAL_TRAVEL_TIME.ordinal()])));
    }

    public RouteLocation getStartLocation() {
        return mStartLocation;
    }

    public RouteLocation getEndLocation() {
        return mEndLocation;
    }

    public RouteLocation getMiddleLocation() {
        return mMiddleLocation;
    }

    public ArrayList<RouteLocation> getRouteLocations() {
        return mRouteLocations;
    }

    public String getRouteHashKey(){
        // Concatenates the date and the id; a null part appears as the text "null".
        return mRouteDateStr+mRouteId ;
    }

    private <T1, T2> void analyzeDurationDistanceJsonObj(Class<T1> t1Class,
                                                         Class<T2> t2Class) throws JSONException {
        if (mRouteAtts != null) {
            T1 attr_hash = (T1) mRouteAtts;
            for (ROUTE_ATTR attr_enum : ROUTE_ATTR.values()) {
                String key = attr_enum.key;
                Object attr_val = JSONUtil.getObject(attr_hash, key, null, t1Class);
                int index = attr_enum.ordinal();
                if (attr_val != null) {
                    // A value that is not a Double throws ClassCastException, which
                    // analyzeRouteJsonObj catches; values stored before it remain.
                    Double d = (Double) attr_val;
                    mAttrVals[index] = (double) d;
                } else {
                    Log.v(TAG, "Get nothing for attribute " + key);
                }
            }
        }
    }

    /**
     * Each pair is read as [longitude, latitude].
     */
    private <T1, T2> void analyzeRoutePathsJsonObj(Class<T1> t1Class, Class<T2> t2Class) throws JSONException {

        T2 lat_lng_pairs = (T2) mRoutePaths;
        double lat = 0.0;
        double lng = 0.0;
        int len = JSONUtil.getLenSize(lat_lng_pairs, t2Class);
        for (int i = 0; i < len; ++i) {
            T2 double_pair = (T2) JSONUtil.getObjectInArray(lat_lng_pairs, i, t2Class);
            lat = (Double) JSONUtil.getObjectInArray(double_pair, 1, t2Class);
            lng = (Double) JSONUtil.getObjectInArray(double_pair, 0, t2Class);
            mRouteLocations.add(new RouteLocation(lat, lng));
            if (i == 0) {
                mStartLocation = new RouteLocation(lat, lng);
            }
            // The middle point is index len/2: 2 for five points, and also 2 for four points. With
            // no points, start and middle stay null and end becomes (0,0).
            if (i == len / 2) {
                mMiddleLocation = new RouteLocation(lat, lng);
            }
        }
        mEndLocation = new RouteLocation(lat, lng);
    }

    private <T1, T2> void analyzeRouteJsonObj(Class<T1> t1Class, Class<T2> t2Class) {
        try {
            T1 route_hash = (T1) mRoute;
            mRouteId = (String) JSONUtil.getObject(route_hash, "_id", null, t1Class);
            mRouteDateStr =  (String) JSONUtil.getObject(route_hash, "creationDate", null, t1Class);
            // Only the first feature of data's "routes.features" is used, and only the first of
            // its paths below.
            T1 route_feature0 = (T1) JSONUtil.getObjectInArray((T2) JSONUtil.getObject(route_hash, "data", "routes.features", t1Class), 0, t2Class);
            Object route_paths = JSONUtil.getObject(route_feature0, "geometry", "paths", t1Class);
            T2 route_paths_array = (T2) route_paths;
            mRoutePaths = JSONUtil.getObjectInArray(route_paths_array, 0, t2Class);
            mRouteAtts = JSONUtil.getObject(route_feature0, "attributes", null, t1Class);
            // Paths are analyzed before attributes, so an exception in the paths skips the
            // attributes.
            analyzeRoutePathsJsonObj(t1Class, t2Class);
            analyzeDurationDistanceJsonObj(t1Class, t2Class);
        } catch (Exception e) {
            RuleUtil.exception(TAG, "analyzeRouteJsonObj", e);
        }
    }

    /**
     * For decoded data, HashMap represents objects and ArrayList represents arrays.
     */
    RouteContainer(Object route) {
        mRoute = route;
        analyzeRouteJsonObj(HashMap.class, ArrayList.class);
    }

    /**
     * A JSONException from a malformed string is thrown to the caller, unlike errors raised during
     * analysis.
     */
    RouteContainer(String routeJson) throws JSONException {
        JSONTokener tokeners = new JSONTokener(routeJson);
        JSONObject jsonObject = new JSONObject(tokeners);
        mRoute = jsonObject;
        analyzeRouteJsonObj(JSONObject.class, JSONArray.class);
    }

}
