/*
 * Builds and queries a static list of GeoCenter records loaded from asset files through a
 * FileHelperIntf. getCenterList fills the list on first use with the US cities JSON and the
 * Canadian cities CSV. getBestGeoCenter scans that list for the entry with the smallest
 * getSquareDist to a point. addedStateDetails appends per-state detail CSVs for a state and each
 * listed neighbour into the same list, and records each loaded "country.state" code so later calls
 * skip it. All three fields are static and shared by every instance, and getCenterList has to run
 * before the search or any state loading, because those read centerList without creating it.
 */
package com.jalriren.controls.constant;

import com.jalriren.controls.ELD.check.GeoCenter;
import com.jalriren.controls.intf.FileHelperIntf;
import com.jalriren.controls.location.GeoHelper;
import com.jalriren.rules.RuleUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class GeoCenterListMgr {

    // "country.state" codes whose detail files are already loaded
    private static ArrayList<String> stateList;

    /**
     * Static, so each new instance replaces the helper used by all instances and by every later
     * load; it has to be set through the constructor before any loading method runs.
     */
    static FileHelperIntf _fileHelperIntf;

    public GeoCenterListMgr(FileHelperIntf fileHelper) {
        _fileHelperIntf = fileHelper;
    }

    /**
     * Appends US cities parsed from the JSON asset under Address, then Canadian cities from the
     * cities_ca CSV under the same path; the CSV load gets no fallback state code, so those rows
     * only carry a state if GeoHelper finds a state column for that file.
     */
    public void loadGeoFile(List<GeoCenter> geoCenterList) {
        RuleUtil.now("AAAAAAA it's to load GeoFiles....");

        loadGeoCenterByJsonFile("cities_usa",geoCenterList, "US", "Address", "json");
        loadGeoCenterByCsv(  "cities_ca", geoCenterList, "CA", null, "Address" );
    }

    /**
     * Shared by every instance; getCenterList creates it lazily, and state detail files are
     * appended to this same list.
     */
    static
    List<GeoCenter> centerList;
    public
    List<GeoCenter> getCenterList() {
        // An empty list triggers a load, whether it is new or was left empty by a load that added
        // nothing, so a call after a fully failed load retries both files.
        if (centerList == null) {
            centerList = new ArrayList<>();
        }
        if(centerList.isEmpty()) {
            loadGeoFile(centerList);
        }
        return centerList;
    }

    private
    String getCountryStateCode(String country_code, String state_code) {
        // This uses the same "country.state" form as the detail file name built in
        // loadGeoFileDetailByCountryState, e.g. country "US" and state code S give "US.S"; the two
        // must stay in step.
        String cnty_state_code = country_code + "." + state_code;
        return cnty_state_code;
    }
    public
    boolean isStateDetailsReady(String country_code, String state_code) {
        boolean ready = false;
        // The first call only creates the list and reports not ready, which holds because nothing
        // is loaded yet; addStateDetailsWithoutChecking relies on this call having created
        // stateList.
        if (stateList == null) {
            stateList = new ArrayList<>();
        } else {
            String cnty_state_code = getCountryStateCode(country_code, state_code);
            // Linear contains check; a code is only added after this method returned false for it,
            // so each code appears once.
            if (stateList.contains(cnty_state_code))
                ready = true;
        }

        return ready;
    }

    public
    GeoCenter getBestGeoCenter(double lat, double lng) {
        // Stays null when centerList is empty, so callers get null rather than a center.
        GeoCenter geoCenterFound = null;

        // Strict < keeps the earliest of equally distant centers; e.g. distances 4.0, 1.0, 1.0
        // select the second entry.
        double squre_dist_min = Double.MAX_VALUE;
        // Reads centerList directly, so getCenterList must already have created it.
        for(GeoCenter geoCenter : centerList) {
            double squre_dist = geoCenter.getSquareDist(lat, lng);
            if (squre_dist < squre_dist_min) {
                squre_dist_min = squre_dist;
                geoCenterFound = geoCenter;
            }
        }

        return geoCenterFound;
    }


    // Neighbouring states / provinces of the given one
    private
    String [] getAdjcentStates(String state) {
        String [] adj_states;
        // The abbreviation is turned into a StateCode constant, and each case builds a new array
        // of neighbour abbreviations that mixes US states with Canadian provinces; Washington, for
        // example, yields Oregon, Idaho and British Columbia.
        StateCode st = StateCode.getStateCodeByAbbr(state);
        switch (st) {
            case Alabama :
                adj_states = new String[]{StateCode.Florida.abbr, StateCode.Georgia.abbr, StateCode.Mississippi.abbr,
                        StateCode.Tennessee.abbr};
                break;
            case Arizona :
                adj_states = new String[]{StateCode.California.abbr, StateCode.Colorado.abbr, StateCode.Nevada.abbr,
                        StateCode.New_Mexico.abbr, StateCode.Utah.abbr};
                break;
            case Arkansas: adj_states = new String[]{StateCode.Louisiana.abbr, StateCode.Mississippi.abbr, StateCode.Missouri.abbr,
                    StateCode.Oklahoma.abbr, StateCode.Tennessee.abbr, StateCode.Texas.abbr};
                break;
            case California : adj_states = new String[]{StateCode.Arizona.abbr, StateCode.Nevada.abbr, StateCode.Oregon.abbr};
                break;
            case Colorado : adj_states = new String[]{StateCode.Arizona.abbr, StateCode.Kansas.abbr, StateCode.Nebraska.abbr,
                    StateCode.New_Mexico.abbr, StateCode.Oklahoma.abbr, StateCode.Utah.abbr, StateCode.Wyoming.abbr };
                break;
            case Connecticut : adj_states = new String[]{StateCode.Massachusetts.abbr, StateCode.New_York.abbr, StateCode.Rhode_Island.abbr};
                break;
            case Delaware : adj_states = new String[]{StateCode.Maryland.abbr, StateCode.New_Jersey.abbr, StateCode.Pennsylvania.abbr };
                break;
            case Florida: adj_states = new String[]{StateCode.Alabama.abbr, StateCode.Georgia.abbr};
                break;
            case Georgia : adj_states = new String[]{StateCode.Alabama.abbr, StateCode.Florida.abbr, StateCode.North_Carolina.abbr,
                    StateCode.South_Carolina.abbr, StateCode.Tennessee.abbr};
                break;
            case Idaho: adj_states = new String[]{StateCode.Montana.abbr, StateCode.Nevada.abbr, StateCode.Oregon.abbr,
                    StateCode.Utah.abbr, StateCode.Washington.abbr, StateCode.Wyoming.abbr, StateCode.British_Columbia.abbr};
                break;
            case Illinois: adj_states = new String[]{StateCode.Indiana.abbr, StateCode.Iowa.abbr, StateCode.Michigan.abbr,
                    StateCode.Kentucky.abbr, StateCode.Missouri.abbr, StateCode.Wisconsin.abbr};
                break;
            case Indiana : adj_states = new String[]{StateCode.Illinois.abbr, StateCode.Kentucky.abbr, StateCode.Michigan.abbr,
                    StateCode.Ohio.abbr};
                break;
            case Iowa : adj_states = new String[]{StateCode.Illinois.abbr, StateCode.Minnesota.abbr, StateCode.Missouri.abbr,
                    StateCode.Nebraska.abbr, StateCode.South_Dakota.abbr, StateCode.Wisconsin.abbr};
                break;
            case Kansas : adj_states = new String[]{StateCode.Colorado.abbr, StateCode.Missouri.abbr,
                    StateCode.Nebraska.abbr, StateCode.Oklahoma.abbr};
                break;
            case Kentucky : adj_states = new String[]{StateCode.Illinois.abbr, StateCode.Indiana.abbr,
                    StateCode.Missouri.abbr, StateCode.Ohio.abbr, StateCode.Tennessee.abbr,
                    StateCode.Virginia.abbr, StateCode.West_Virginia.abbr };
                break;
            case Louisiana : adj_states = new String[]{StateCode.Arkansas.abbr, StateCode.Mississippi.abbr,
                    StateCode.Texas.abbr};
                break;
            case Maine : adj_states = new String[]{StateCode.New_Hampshire.abbr};
                break;
            case Maryland : adj_states = new String[]{StateCode.Delaware.abbr, StateCode.Pennsylvania.abbr,
                    StateCode.Virginia.abbr, StateCode.West_Virginia.abbr };
                break;
            case Massachusetts : adj_states = new String[]{StateCode.Connecticut.abbr, StateCode.New_Hampshire.abbr,
                    StateCode.New_York.abbr, StateCode.Rhode_Island.abbr, StateCode.Vermont.abbr};
                break;
            case Michigan : adj_states = new String[]{StateCode.Illinois.abbr, StateCode.Indiana.abbr,
                    StateCode.Minnesota.abbr, StateCode.Ohio.abbr, StateCode.Wisconsin.abbr};
                break;
            case Minnesota : adj_states = new String[]{StateCode.Iowa.abbr, StateCode.Michigan.abbr,
                    StateCode.North_Dakota.abbr, StateCode.South_Dakota.abbr, StateCode.Wisconsin.abbr,
                    StateCode.Manitoba.abbr, StateCode.Ontario.abbr};
                break;
            case Mississippi: adj_states = new String[] {StateCode.Alabama.abbr, StateCode.Arkansas.abbr,
                    StateCode.Louisiana.abbr, StateCode.Tennessee.abbr};
                break;
            case Missouri : adj_states =  new String[] {StateCode.Arkansas.abbr, StateCode.Illinois.abbr, StateCode.Iowa.abbr,
                    StateCode.Kansas.abbr, StateCode.Kentucky.abbr, StateCode.Nebraska.abbr, StateCode.Oklahoma.abbr,
                    StateCode.Tennessee.abbr};
                break;
            case Montana : adj_states = new String[]{StateCode.Idaho.abbr, StateCode.North_Dakota.abbr,
                    StateCode.South_Dakota.abbr, StateCode.Wyoming.abbr, StateCode.British_Columbia.abbr,
                    StateCode.Alberta.abbr, StateCode.Saskatchewan.abbr};
                break;
            case Nebraska : adj_states = new String[]{StateCode.Colorado.abbr, StateCode.Iowa.abbr,
                    StateCode.Kansas.abbr, StateCode.Missouri.abbr, StateCode.South_Dakota.abbr,
                    StateCode.Wyoming.abbr};
                break;
            case Nevada : adj_states = new String[]{StateCode.Arizona.abbr, StateCode.California.abbr,
                    StateCode.Idaho.abbr, StateCode.Oregon.abbr, StateCode.Utah.abbr};
                break;
            case New_Hampshire: adj_states = new String[]{StateCode.Maine.abbr, StateCode.Massachusetts.abbr, StateCode.Vermont.abbr};
                break;
            case New_Jersey : adj_states = new String[]{StateCode.Delaware.abbr, StateCode.New_York.abbr,
                    StateCode.Pennsylvania.abbr };
                break;
            case New_Mexico : adj_states = new String[]{StateCode.Arizona.abbr, StateCode.Colorado.abbr,
                    StateCode.Oklahoma.abbr, StateCode.Texas.abbr, StateCode.Utah.abbr};
                break;
            case New_York: adj_states = new String[]{StateCode.Connecticut.abbr, StateCode.Massachusetts.abbr,
                    StateCode.New_Jersey.abbr, StateCode.Pennsylvania.abbr, StateCode.Rhode_Island.abbr,
                    StateCode.Vermont.abbr, StateCode.Ontario.abbr, StateCode.Quebec.abbr};
                break;
            case North_Carolina : adj_states = new String[]{ StateCode.Georgia.abbr,
                    StateCode.South_Carolina.abbr, StateCode.Tennessee.abbr, StateCode.Virginia.abbr};
                break;
            case Ohio : adj_states = new String[]{StateCode.Indiana.abbr, StateCode.Kentucky.abbr,
                    StateCode.Michigan.abbr, StateCode.Pennsylvania.abbr, StateCode.West_Virginia.abbr};
                break;
            case Oklahoma : adj_states = new String[]{StateCode.Arkansas.abbr, StateCode.Colorado.abbr,
                    StateCode.Kansas.abbr, StateCode.Missouri.abbr, StateCode.New_Mexico.abbr,
                    StateCode.Texas.abbr};
                break;
            case Oregon : adj_states = new String[]{StateCode.California.abbr, StateCode.Idaho.abbr,
                    StateCode.Nevada.abbr, StateCode.Washington.abbr};
                break;
            case Pennsylvania: adj_states = new String[] {StateCode.Delaware.abbr, StateCode.Maryland.abbr,
                    StateCode.New_Jersey.abbr, StateCode.New_York.abbr, StateCode.Ohio.abbr,
                    StateCode.West_Virginia.abbr};
                break;
            case Rhode_Island : adj_states = new String[]{StateCode.Connecticut.abbr, StateCode.Massachusetts.abbr,
                    StateCode.New_York.abbr};
                break;
            case South_Carolina : adj_states = new String[]{StateCode.Georgia.abbr, StateCode.North_Carolina.abbr};
                break;
            case South_Dakota : adj_states = new String[]{StateCode.Iowa.abbr, StateCode.Minnesota.abbr,
                    StateCode.Montana.abbr, StateCode.Nebraska.abbr, StateCode.North_Dakota.abbr,
                    StateCode.Wyoming.abbr};
                break;
            case Tennessee : adj_states = new String[]{StateCode.Alabama.abbr, StateCode.Arkansas.abbr,
                    StateCode.Georgia.abbr, StateCode.Kentucky.abbr, StateCode.Mississippi.abbr,
                    StateCode.Missouri.abbr, StateCode.North_Carolina.abbr, StateCode.Virginia.abbr};
                break;
            case Texas : adj_states = new String[]{StateCode.Arkansas.abbr, StateCode.Louisiana.abbr,
                    StateCode.New_Mexico.abbr, StateCode.Oklahoma.abbr};
                break;
            case Utah: adj_states = new String[]{StateCode.Arizona.abbr, StateCode.Colorado.abbr,
                    StateCode.Idaho.abbr, StateCode.Nevada.abbr, StateCode.New_Mexico.abbr,
                    StateCode.Wyoming.abbr};
                break;
            case Vermont : adj_states = new String[]{StateCode.Massachusetts.abbr, StateCode.New_Hampshire.abbr,
                    StateCode.New_York.abbr};
                break;
            case Virginia : adj_states = new String[]{StateCode.Kentucky.abbr, StateCode.Maryland.abbr,
                    StateCode.North_Carolina.abbr, StateCode.Tennessee.abbr, StateCode.West_Virginia.abbr};
                break;
            case West_Virginia : adj_states = new String[] {StateCode.Kentucky.abbr, StateCode.Maryland.abbr,
                    StateCode.Ohio.abbr, StateCode.Pennsylvania.abbr, StateCode.Virginia.abbr};
                break;
            case Washington : adj_states = new String[] {StateCode.Oregon.abbr, StateCode.Idaho.abbr, StateCode.British_Columbia.abbr};
                break;
            case Wisconsin: adj_states = new String[]{StateCode.Illinois.abbr, StateCode.Iowa.abbr,
                    StateCode.Michigan.abbr, StateCode.Minnesota.abbr};
                break;
            case Wyoming: adj_states = new String[]{StateCode.Colorado.abbr, StateCode.Idaho.abbr,
                    StateCode.Montana.abbr, StateCode.Nebraska.abbr, StateCode.South_Dakota.abbr,
                    StateCode.Utah.abbr};
                break;


            case British_Columbia : adj_states = new String[]{ StateCode.Washington.abbr, StateCode.Alberta.abbr, StateCode.Idaho.abbr
            };
                break;
            case Alberta : adj_states = new String[]{ StateCode.British_Columbia.abbr, StateCode.Saskatchewan.abbr,
                    StateCode.Montana.abbr
            };
                break;
            case Saskatchewan: adj_states = new String[]{ StateCode.Alberta.abbr, StateCode.Manitoba.abbr, StateCode.Montana.abbr,
                    StateCode.North_Dakota.abbr
            };
                break;

            case Manitoba : adj_states = new String[]{ StateCode.North_Dakota.abbr, StateCode.Saskatchewan.abbr,
                    StateCode.Ontario.abbr, StateCode.Minnesota.abbr};
                break;

            case Ontario : adj_states = new String[]{ StateCode.Manitoba.abbr, StateCode.Minnesota.abbr,
                    StateCode.New_York.abbr, StateCode.Michigan.abbr};
                break;

            case Quebec : adj_states = new String[]{ StateCode.Ontario.abbr, StateCode.New_Brunswick.abbr, StateCode.New_York.abbr,
                    StateCode.Vermont.abbr, StateCode.New_Hampshire.abbr, StateCode.Maine.abbr};
                break;
            // A code without a case here, such as Yukon, returns null, and addedStateDetails then
            // loads no neighbours.
            default:
                adj_states = null;
                break;
        }

        return adj_states;
    }


    private
    String getCountryByState(String state_code) {
        // Defaults to "US"; only the eleven Canadian province and territory cases below change it
        // to "CA", so every other code, recognised or not, is treated as US.
        String cnt_code = "US";

        StateCode st = StateCode.getStateCodeByAbbr(state_code);
        switch (st) {
            case British_Columbia:  cnt_code = "CA"; break;
            case Alberta: cnt_code = "CA"; break;
            case Saskatchewan: cnt_code = "CA"; break;
            case Manitoba: cnt_code = "CA"; break;
            case Ontario: cnt_code = "CA"; break;
            case Quebec: cnt_code = "CA"; break;
            case Northwest_Territories: cnt_code = "CA"; break;
            case Newfoundland_and_Labrador: cnt_code = "CA"; break;
            case New_Brunswick: cnt_code = "CA"; break;
            case Prince_Edward_Island: cnt_code = "CA"; break;
            case Yukon: cnt_code = "CA"; break;
        }

        return cnt_code;
    }

    public
    boolean addedStateDetails(String country, String state_code) {
        boolean added = false;

        // The requested state uses the caller's country, while each neighbour gets its country
        // from getCountryByState, because lists such as Minnesota's include Manitoba and Ontario.
        if (!isStateDetailsReady(country, state_code)) {
            addStateDetailsWithoutChecking(country, state_code);
            // Set whenever a load is attempted, even one whose file then failed, because loading
            // errors are swallowed further down; such a state is still recorded and is not
            // retried.
            added = true;
        }

        // Example with nothing loaded and country "US" for Nevada: the Nevada file loads, then
        // Arizona, California, Idaho, Oregon and Utah, each under "US", and true is returned; a
        // second identical call loads nothing and returns false.
        String adjs_states[] = getAdjcentStates(state_code);

        if ( adjs_states != null ) {

            for (String adj_s : adjs_states) {
                String n_country = getCountryByState(adj_s);

                if (!isStateDetailsReady(n_country, adj_s)) {
                    addStateDetailsWithoutChecking(n_country, adj_s);
                    added = true;
                }
            }
        }

        return added;
    }

    private
    void loadGeoFileDetailByCountryState(List<GeoCenter> geoCenterList, String country, String state_code) {
        try {

            // The file name matches the stateList code, so one "country.state" string identifies
            // both the asset and the loaded marker.
            String csv_file = country + "." + state_code;

            // Detail files come from the Address/states path, and state_code serves as the fixed
            // state for every row when the file has no state column.
            loadGeoCenterByCsv(csv_file, geoCenterList, country, state_code, "Address/states");

            RuleUtil.now("AAAAAAAAAAAAA success in loading:" + csv_file);

        } catch (Exception e) {
            // Errors are only logged; the caller records the state as loaded either way.
            RuleUtil.now("AAAAAAA failed FileHelper in loading state details" + e.getMessage());
        }
    }

    private
    void addStateDetailsWithoutChecking(String country, String state_code) {
        // Loads into the shared centerList, then records the code; stateList must already exist,
        // which the preceding isStateDetailsReady call ensures.
        loadGeoFileDetailByCountryState(centerList, country, state_code);
        stateList.add(getCountryStateCode(country, state_code));
    }

    private
    void  loadGeoCenterByJsonFile(String json_file_name, List<GeoCenter> geoCenters, String country_code,
                                  String path, String f_type) {

        // The whole JSON file is read into one string; a null result leaves geoCenters unchanged
        // and is only logged.
        String json_str = _fileHelperIntf.loadJSONFromAsset(json_file_name, path, f_type);

        if ( json_str != null ) {
            GeoHelper.loadGeoCitiesFromJsonStr( json_str, geoCenters, country_code );
            RuleUtil.now ( "AAAAAAAA ok to read json string fiel file:" + json_file_name);
        }
        else  {
            RuleUtil.now ( "AAAAAAAA failed to read json string fiel file:" + json_file_name);
        }
    }

    private
    BufferedReader getBufferReader(String file_name, String path, String f_type) {
        BufferedReader reader;
        // Streams the asset when the helper can open it; otherwise it falls back to the helper's
        // string loader with the same name, path and type.
        InputStream inputStream = _fileHelperIntf.getAssetInputStreamByName(file_name, path, f_type);

        if ( inputStream != null ) {
            reader = new BufferedReader(new InputStreamReader(inputStream));
        }
        else {
            String jsonStr = _fileHelperIntf.loadJSONFromAsset(file_name, path, f_type);

            // A null string here makes the StringReader constructor throw NullPointerException,
            // which the outer catch in loadGeoCenterByCsv absorbs, so the list stays unchanged.
            Reader inputString = new StringReader(jsonStr);
            reader = new BufferedReader(
                    inputString
            );
        }

        return reader;
    }

    public
    void  loadGeoCenterByCsv(String csv_file, List<GeoCenter> geoCenterList, String countryCode,
                                 String stateCode, String csv_path) {
        try {
            // Column positions come from GeoHelper by file name; a state index of -1 means the
            // file has no state column, so the caller's stateCode is used for every row, and
            // otherwise state is passed as null.
            int state_idx = GeoHelper.getStateIdx(csv_file);
            int place_idx = GeoHelper.getPlaceIdx(csv_file);
            String state = null;
            if ( state_idx == -1)  state = stateCode;

            BufferedReader reader = getBufferReader(csv_file, csv_path, "csv");
            try {
                String line;
                GeoCenter geoCenter;
                // Each line is parsed on its own, and lines for which createGeoCenterFromLine
                // returns null are skipped; if reading fails part way, the centers already added
                // stay in the list.
                while ((line = reader.readLine()) != null) {
                    geoCenter = GeoHelper.createGeoCenterFromLine(line,state_idx, place_idx, state, countryCode);
                    if (geoCenter != null) {
                        geoCenterList.add(geoCenter);
                    }
                }
            } catch (IOException e) {
            } finally {
                try {
                    // Closing in finally releases the stream whether reading ended normally or
                    // with an IOException; a failure to close is ignored.
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        } catch (Exception e) {
            // Any other failure, such as having no reader, is printed, and centers added before it
            // stay in place.
            e.printStackTrace();
        }
    }
}
