/*
 * Turns city data into GeoCenter objects for the USA and Canada. For CSV input, the file name
 * picks the row layout: getStateIdx and getPlaceIdx return that layout's state and place columns,
 * which callers pass with each line to createGeoCenterFromLine. JSON city lists go through
 * loadGeoCitiesFromJsonStr instead. It appends to a list the caller supplies and reduces full
 * state names to two-letter codes with getStateISOCodeByName.
 */
package com.jalriren.controls.location;

import com.jalriren.controls.ELD.check.GeoCenter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GeoHelper {
    static boolean isCaCities(String csv_file) {
        return csv_file.contains("_ca");
    }

    static boolean isUSACities(String csv_file) {
        return csv_file.contains("_usa");
    }

    /**
     * Returns 4 for a name containing "_usa", 3 for one containing "_ca", and -1 otherwise. "_ca"
     * is tested first. A value of -1 makes createGeoCenterFromLine read the three-column
     * place,lat,lng layout.
     */
    public static int getStateIdx(String csv_file) {
        int state_idx = 4;

        if (isCaCities(csv_file)) {
            state_idx--;
        } else {
             state_idx = isUSACities(csv_file) ? state_idx : -1;
        }

        return state_idx;
    }

    /**
     * Returns 7 for USA, 6 for Canada and 0 otherwise, with "_ca" again tested first.
     */
    public static int getPlaceIdx(String csv_file) {
        int place_idx = 7;

        if (isCaCities(csv_file)) {
            place_idx--;
        } else {
            place_idx = isUSACities(csv_file) ? place_idx : 0;      // default one
        }

        return place_idx;
    }

    /**
     * Needs at least five characters, or substring throws StringIndexOutOfBoundsException; e.g.
     * "abcNY.csv" gives "NY".
     */
    public static String getStateCodeFromFileName(String file_name) {
        // two-letter state code starting at index 3
        return file_name.substring(3, 5);
    }

    /**
     * Lower-cases the input, so case does not matter. It starts from the first two letters
     * upper-cased, which already works for "Ohio" → "OH". The switch overrides names where that
     * guess fails, e.g. "texas" would give "TE" but becomes "TX". Input shorter than two
     * characters throws StringIndexOutOfBoundsException before the switch is reached.
     */
    public static String getStateISOCodeByName(String state_in) {
        String state = state_in.toLowerCase();
        String ret = state.substring(0, 2).toUpperCase();  // return ISO-2 letter, like "NY","MI","WA"
        switch (state) {
            case "alaska" : ret = "AK"; break;
            case "arizona" : ret = "AZ"; break;
            case "connecticut" : ret = "CT"; break;
            case "georgia" : ret = "GA"; break;
            case "iowa" : ret = "IA"; break;
            case "kansas" : ret = "KS"; break;
            case "kentucky" : ret = "KY"; break;
            case "louisiana" : ret = "LA"; break;
            case "maine" : ret = "ME"; break;
            case "new jersey" : ret = "NJ"; break;
            case "maryland" : ret = "MD"; break;
            case "minnesota" : ret = "MN"; break;
            case "mississippi" : ret = "MS"; break;
            case "missouri" : ret = "MO"; break;
            case "montana" : ret = "MT"; break;
            case "nevada" : ret = "NV"; break;
            case "new hampshire" : ret = "NH"; break;
            case "new mexico" : ret = "NM"; break;
            case "new york" : ret = "NY"; break;
            case "north carolina" : ret = "NC"; break;
            case "north dakota" : ret = "ND"; break;
            case "pennsylvania" : ret = "PA"; break;
            case "rhode island" : ret = "RI"; break;
            case "south carolina" : ret = "SC"; break;
            case "south dakota" : ret = "SD"; break;
            case "tennessee" : ret = "TN"; break;
            case "texas" : ret = "TX"; break;
            case "vermont" : ret = "VT"; break;
            case "virginia" : ret = "VA"; break;
            case "west virginia" : ret = "WV"; break;
            case "hawaii" : ret = "HI"; break;
            case "alberta" : ret = "AB"; break;
            case "british columbia" : ret = "BC"; break;
            case "manitoba" : ret = "MB"; break;
            case "new brunswick" : ret = "NB"; break;
            case "newfoundland and labrador" : ret = "NL"; break;
            case "nova scotia" : ret = "NS"; break;
            case "northwest territories" : ret = "NT"; break;
            case "prince edward island" : ret = "PE"; break;
            case "quebec" : ret = "QC"; break;
            case "saskatchewan" : ret = "SK"; break;
            case "yukon" : ret = "YT"; break;
            default: ret = state.substring(0, 2).toUpperCase();
        }

        return ret;
    }

    /**
     * Splits on commas. In both USA and Canada rows, latitude and longitude are at columns 8 and
     * 9. If state_idx is -1 and a state is passed, the row is read as place,lat,lng with that
     * state; otherwise the state comes from column state_idx. Any exception is swallowed and null
     * is returned. That covers a short row, a non-numeric coordinate, or -1 with a null state.
     */
    public static GeoCenter createGeoCenterFromLine(String line, int state_idx, int place_idx, String state, String country) {
        // because USA and Canada have different data fields, adjust the idx for lat & lng
        String place;
        int lat_idx = 8;
        int lng_idx = 9;

        GeoCenter center = null;
        try {
            String[] RowData = line.split(",");
            if (state_idx == -1 && state != null) {
                place_idx = 0;
                lat_idx = 1;
                lng_idx = 2;
            } else {
                state = RowData[state_idx];
            }
            place = RowData[place_idx];
            double lat = Double.valueOf(RowData[lat_idx]);
            double lng = Double.valueOf(RowData[lng_idx]);
            center = new GeoCenter(place, state, lat, lng, country);
        } catch (Exception e) {
        }
        return center;
    }


    /**
     * Expects a top-level object whose "cities" array holds objects with latitude, longitude,
     * state and city; each one is appended to geoCenters. A JSONException stops the loop but keeps
     * entries already added. A non-numeric coordinate throws NumberFormatException to the caller.
     */
    public static void loadGeoCitiesFromJsonStr(String json_str, List<GeoCenter> geoCenters, String country) {
        JSONTokener tokeners = new JSONTokener(json_str);
        try {
            JSONArray cities = (JSONArray) new JSONObject(tokeners).get("cities");
            for (int i = 0; i < cities.length(); i++) {
                JSONObject city = cities.getJSONObject(i);

                double lat = Double.valueOf(city.get("latitude").toString());
                double lng = Double.valueOf(city.get("longitude").toString());

                String state = city.get("state").toString();
                if (state.length() > 2) state = GeoHelper.getStateISOCodeByName(state);  //  usa and canada have full name of state

                String place = city.get("city").toString();

                GeoCenter geoCenter = new GeoCenter(place, state, lat, lng, country);

                geoCenters.add(geoCenter);
            }
        } catch (JSONException e) {

        }

    }
}
