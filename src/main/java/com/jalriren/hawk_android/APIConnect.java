/*
 * Wraps the server's REST API on top of OkHttp, used synchronously, so every call blocks its
 * caller until the response arrives. Public methods append a path to myApplication.APIRoute. They
 * then either GET through getPage, with an optional "&"-prefixed query string and a return type
 * that selects how the body is parsed, or POST a map serialized as JSON through loadPage. Both
 * paths build the URL with getUrlRequestString, which may add a legacy access token, and the
 * request with httpRequest, which adds the stored JWT. Results come back in an
 * APIConnectResponseObject, and the singleton's network-unreachable flag is raised on thrown
 * errors and cleared on status 200.
 */
package com.jalriren.hawk_android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.View;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.formatter.APIConnectLogFormatter;
import com.jalriren.data_model.formatter.APIConnectLogObject;
import com.jalriren.helpers.NetHelper;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;
import com.jaredrummler.android.device.DeviceName;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class APIConnect {
    static final String TAG = APIConnect.class.getName();
    final public static String GET = "GET";

    final public static String POST = "POST";
    /**
     * Shared application state used throughout: the Couchbase database, secure preferences holding
     * tokens and subscription flags, location and duty-time values, and the network-unreachable
     * flag.
     */
    final Singleton singleton = Singleton.getInstance();
    /**
     * Stored in the response's exception field when a 200 GET body cannot be turned into the
     * requested array, string or map; responseCode stays 200 in that case.
     */
    final public static String CANNOT_PARSE_DATA = "CANNOT_PARSE_DATA";
    /**
     * Supplies the APIRoute base URL, the unique device id sent with account and sync calls, and
     * the package info read for the app version.
     */
    final protected MyApplication myApplication = (MyApplication)MyApplication.getAppContext();
    /**
     * Status recorded when the request throws before any HTTP status is received; the GET path
     * writes the same value as the literal 599.
     */
    final public static int CONNECT_ERROR = 599;


    /**
     * Each constant's toString returns the base URL, ending in "/" so paths can be appended
     * directly: the setting fleet.server.url (this machine unless set), not the named host.
     */
    public enum WEB_SERVER_HOSTS {
        PUBLIC_SERVER("https://secure.logbook.example/"),
        STAGING_SERVER("https://staging.logbook.example/"),
        DEVELOPMENT_GENYMOTION("http://192.168.56.1:5000/"),
        DEVELOPMENT_LOCALHOST("http://10.0.2.2:5000/");

        private final String text;

        private WEB_SERVER_HOSTS(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return System.getProperty("fleet.server.url", "http://127.0.0.1:5000/");
        }
    }

    public enum WEB_SOCKET_HOSTS {
        PUBLIC_WEB_SOCKET_HOST("https://websocket.logbook.example/");

        private final String text;

        private WEB_SOCKET_HOSTS(final String text) {
            this.text = text;
        }

        // the setting fleet.websocket.url, this machine unless set
        @Override
        public String toString() {
            return System.getProperty("fleet.websocket.url", "http://127.0.0.1:5001/");
        }
    }

    /**
     * Unlike the other host enums, the default here is a bare host with no scheme, port or
     * trailing slash, so callers must add those themselves.
     */
    public enum IP_SERVER_HOSTS{
        IP_SERVER_HOST("192.168.1.199");


        private final String text;

        private IP_SERVER_HOSTS(final String text) { this.text = text; }

        // the setting fleet.ip.host, this machine unless set
        @Override
        public String toString() { return System.getProperty("fleet.ip.host", "127.0.0.1"); }
    }



    /**
     * Filled in by the two loaders. responseObject is set only by the GET path, while
     * responseContent and params are set only by the POST path. responseCode is the HTTP status,
     * or 599 after a thrown error. It is an inner, non-static class, so each instance keeps a
     * reference to its APIConnect.
     */
    public class APIConnectResponseObject {
        public String exception = null;
        public Map<String, Object> params;
        public String responseContent;
        public Object responseObject;
        public int responseCode;
    }

    /**
     * Returns the user map only when the status is 200 and the body parsed as a JSON object; any
     * other outcome, including a parse failure that still reports 200, yields null.
     */
    public Map getUser() {
        String url = myApplication.APIRoute + "people/getCurrentUser";
        String type = APIConnect.GET;
        APIConnectResponseObject getUserResponse =  (APIConnectResponseObject)getPage(url,type,null,"dictionary");
        return getUserResponse.responseCode == 200 && getUserResponse.responseObject instanceof Map ? (Map) getUserResponse.responseObject : null;
    }


    /**
     * Always returns a map holding the single key routeData. Its value is whatever String the GET
     * left in responseObject, which also happens for error statuses whose body is kept as text. It
     * is null after a thrown error, a 401, or a 400 body that parsed as a map.
     */
    public Map getRoute(String uuid){
        String url = myApplication.APIRoute + "dispatch/route";
        String type = APIConnect.GET;
        // The leading "&" lets getUrlRequestString append this directly after "?" or after the
        // access_token parameter, e.g. "?access_token=abc&id=42".
        String queryString = "&id=" + uuid;
        Map result = new HashMap();
        APIConnectResponseObject getRouteResponse =  (APIConnectResponseObject)getPage(url, type, queryString, "string");
        String str_result = getRouteResponse.responseObject instanceof String ? (String) getRouteResponse.responseObject : null;
        result.put("routeData",str_result);
        return result;
    }

    /**
     * No status check is made: the value stored under FleetCompanyAddress is the raw body text
     * responseObject holds, or null when none was set.
     */
    public Map getFleetAddresses(){
        String url = myApplication.APIRoute + "addresses";
        String type = APIConnect.GET;
        APIConnectResponseObject getFleetAddressesResponse = (APIConnectResponseObject)getPage(url,type,null,"string");

        String json_str = (String) getFleetAddressesResponse.responseObject;
        Map result_map = new HashMap();
        result_map.put("FleetCompanyAddress",json_str);
        return result_map;
    }
    /**
     * "array" mode parses the body as a JSON array. Any exception raised while fetching or casting
     * the result is printed and turns into a null return, so callers must handle null as well as
     * an empty list.
     */
    public List getDispatches() throws UnsupportedEncodingException {
        String url = myApplication.APIRoute + "dispatch";
        String type = APIConnect.GET;
        String queryString = "&get_sync=1";
        List ret = null;
        try {
            APIConnectResponseObject getDispatchesResponse =  (APIConnectResponseObject)getPage(url,type,queryString,"array");
            ret = (List)getDispatchesResponse.responseObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Downloads the image at the logo URL kept in the singleton's data store and hands the bytes
     * to saveIconBitMap. A non-null string signals success, and null is returned when any step
     * throws.
     */
    public String getLogo(){
        String url = singleton.singletonDataStore.getLogoURL();
        try {
            byte[] imageByte = NetHelper.imageByter(url);
            singleton.saveIconBitMap(imageByte);
            RuleUtil.now("YYYYYYYYYYY getlogog....." + imageByte);
            return "Yesss";
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Unlike getUser, the status is not checked. Any body that parsed into a Map is returned,
     * which includes a 400 response whose JSON error object was parsed.
     */
    public Map getEquipment() throws UnsupportedEncodingException {
        String url = myApplication.APIRoute + "equipment";
        String type = APIConnect.GET;

        APIConnectResponseObject getUserResponse =  (APIConnectResponseObject)getPage(url,type,null,"dictionary");
        return getUserResponse.responseObject instanceof Map ? (Map) getUserResponse.responseObject : null;
    }

    /**
     * Each date is formatted by TimeUtl.getStrUTCDateTime and URL-encoded. A null date becomes an
     * empty parameter: with both dates null the query is
     * "&lastPersonUpdateISODate=&lastDispatchUpdateISODate=&deviceId=<id>". The whole response
     * object is returned so callers can check the code and exception themselves.
     */
    public APIConnectResponseObject syncCheck(Date lastPersonUpdateISODate, Date lastDispatchUpdateISODate) throws UnsupportedEncodingException {
        String urlStringAccountDate = "";
        if (lastPersonUpdateISODate != null)
            urlStringAccountDate = URLEncoder.encode(TimeUtl.getStrUTCDateTime(lastPersonUpdateISODate), "UTF-8");
        String urlStringDispatchDate = "";
        if (lastDispatchUpdateISODate != null)
            urlStringDispatchDate = URLEncoder.encode(TimeUtl.getStrUTCDateTime(lastDispatchUpdateISODate), "UTF-8");

        String url = myApplication.APIRoute + "sync-check";
        String type = APIConnect.GET;

        String queryStr = "&lastPersonUpdateISODate=" + urlStringAccountDate + "&lastDispatchUpdateISODate=" + urlStringDispatchDate + "&deviceId=" + myApplication.getUniqueAppID();

        return (APIConnectResponseObject)getPage(url,type,queryStr,"dictionary");
    }

    public List getLogs(Date date, Date lastLogReturnedUTCDateTime) throws UnsupportedEncodingException {
        String url = myApplication.APIRoute + "logs";
        String type = APIConnect.GET;

        // Day-start UTC string for the given date, URL-encoded; an encoding failure here happens
        // outside the try and propagates to the caller.
        String queryString = "&tzdate=" + URLEncoder.encode(Singleton.getStrDayStartUTCDateTime(date), "UTF-8");
        queryString += "&get_sync=1";
        List ret = null;
        try {
            APIConnectResponseObject getLogsResponse =  (APIConnectResponseObject)getPage(url,type,queryString,"array");
            ret = (List)getLogsResponse.responseObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Posts version 2 with the credentials and device id; the raw response is returned unchanged
     * for the caller to inspect.
     */
    public APIConnectResponseObject createAccount(String email, String password) {
        Map<String, Object> keyValues = new HashMap<String, Object>();
        keyValues.put("version", 2);
        keyValues.put("email", email);
        keyValues.put("password", password);
        keyValues.put("deviceId", myApplication.getUniqueAppID());
        String url = myApplication.APIRoute + "people";
        String type = APIConnect.POST;

        APIConnectResponseObject responseObject = loadPage(url, type, keyValues);

        return responseObject;
    }

    /**
     * Same payload shape as createAccount, posted to the signin route instead.
     */
    public APIConnectResponseObject signIn(String email, String password) {
        Map<String, Object> keyValues = new HashMap<String, Object>();
        keyValues.put("version", 2);
        keyValues.put("email", email);
        keyValues.put("password", password);
        keyValues.put("deviceId", myApplication.getUniqueAppID());
        String url = myApplication.APIRoute + "signin";
        String type = APIConnect.POST;

        return loadPage(url, type, keyValues);
    }

    public APIConnectResponseObject forgotPassword(String email) {
        Map<String, Object> keyValues = new HashMap<String, Object>();
        keyValues.put("email", email);
        String url = myApplication.APIRoute + "people/forgot";
        String type = APIConnect.POST;
        return loadPage(url, type, keyValues);
    }


    /**
     * Collects every container document flagged as needing sync and posts them in one
     * dispatch/create request. When none are found, it returns null without contacting the server.
     */
    public APIConnectResponseObject sendDispatch() {
        // The view is deleted on every call, so the fetched view below starts without a map and
        // the current mapper is installed fresh each time.
        View existingView = singleton.database.getExistingView ("post-containers");
        if (existingView != null) {
            existingView.delete();
        }
        ArrayList<Map<String, Object>> containers = new ArrayList<Map<String, Object>>();
        final View view = singleton.database.getView("post-containers");
        if (view == null || view.getMap() == null) {
            Mapper mapper = new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    // Only documents with type "container" and a true needsToSync value are
                    // emitted, keyed by their uuid, with the whole document as value.
                    if (document.get("type") != null && document.get("needsToSync") != null && "container".equals(document.get("type")) && (boolean) document.get("needsToSync")) {
                        emitter.emit(document.get("uuid"), document);
                    }
                }
            };
            view.setMap(mapper, null);
        }
        try {
            Iterator<QueryRow> rowEnum = view.createQuery().run();
            while (rowEnum.hasNext()) {
                QueryRow row = rowEnum.next();
                // The properties of each document's current revision are posted, rather than the
                // row's emitted value.
                containers.add(row.getDocument().getCurrentRevision().getProperties());
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        } catch(NullPointerException npe){
                RuleUtil.exception(TAG, "sendDispatch", npe);
            
        }

        APIConnectResponseObject responseObject = null;
        if (containers.size() != 0) {
            Map<String, Object> keyValues = new HashMap<String, Object>();
            keyValues.put("containers", containers);
            keyValues.put("updateDispatch", true);
            // This serialization is only printed to standard output; loadPage serializes keyValues
            // again for the actual request body.
            ObjectMapper mapper = new ObjectMapper();
            try {
                String mapAsJson = mapper.writeValueAsString(keyValues);
                System.out.println(mapAsJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = myApplication.APIRoute + "dispatch/create";
            String type = APIConnect.POST;
            responseObject = loadPage(url, type, keyValues);
        }

        return responseObject;
    }

    /**
     * Builds one logs/create request from formatted driving logs, locations, app and device info
     * and duty-time values. Logs that are null or have no date are skipped, as is any log whose
     * formatting throws ClassCastException. The request is posted even when no logs or locations
     * remain.
     */
    public APIConnectResponseObject sendLogsAndLocations(ArrayList<DrivingLog> array_logs, ArrayList<Map<String, Object>> formattedlocations) {
        ArrayList<APIConnectLogObject> formattedlogs = new ArrayList<APIConnectLogObject>();
        if (array_logs != null) {
            for (int i = 0; i < array_logs.size(); i++) {
                if (array_logs.get(i) != null && array_logs.get(i).date != null) {
                    try {
                        APIConnectLogObject log_obj = APIConnectLogFormatter.formatLogForServerAPI(array_logs.get(i));
                        formattedlogs.add(log_obj);
                    }catch (ClassCastException e){
                        RuleUtil.now("Catch excetpion in format log...." + array_logs.get(i).date);
                    }
                }
            }
        }


        if (formattedlocations != null ) {
            // The singleton receives the full location list before any trimming for the request
            // below.
            singleton.updateFormattedLocations(formattedlocations);
        }

        Map<String, Object> keyValues = new HashMap<String, Object>();
        if (formattedlogs.size() > 0) {
            keyValues.put("logs", formattedlogs);
        }

        if (formattedlocations != null && formattedlocations.size() > 0) {
            Boolean fleetSubscribed = false;
            // The subscription flag is a string preference, compared case-insensitively with
            // "true"; a missing key counts as not subscribed.
            if (singleton.securePreferences.containsKey("fleetSubscribed") && singleton.securePreferences.getString("fleetSubscribed").equalsIgnoreCase("true")) {
                fleetSubscribed = true;
            }
            if (fleetSubscribed == true) {
                keyValues.put("locations", formattedlocations);
            } else {
                // without a fleet subscription only the latest location is sent
                ArrayList<Map<String, Object>> lastLocation = new ArrayList<>();
                // With five locations, only index 4 (the last entry) is sent.
                lastLocation.add(formattedlocations.get(formattedlocations.size() - 1));
                keyValues.put("locations", lastLocation);
            }
        }
        try {
            String app_version_str = myApplication.getPackageManager().getPackageInfo(myApplication.getPackageName(), 0).versionName;
            // The value sent is the device-name lookup result prefixed with "Android: ".
            String AppOS = "Android: " + DeviceName.getDeviceName("clark", "Unknown device");
            keyValues.put("appVersion", app_version_str);
            keyValues.put("appOS", AppOS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Duty-time fields are sent only when a last on-duty time is non-zero and a remaining-time
        // string exists.
        if (singleton.lastTimeOnDuty != 0 && singleton.remainingTimeString != null) {
            keyValues.put("remainingTimeString", singleton.remainingTimeString);
            keyValues.put("totalInSeconds", singleton.totalInSeconds);
            keyValues.put("lastTimeOnDuty", singleton.lastTimeOnDuty);
        }
        String url = myApplication.APIRoute + "logs/create";
        String type = APIConnect.POST;

        return loadPage(url, type, keyValues);
    }

    /**
     * The list is placed under "photos" and serialized by Jackson, so its elements must be
     * JSON-serializable.
     */
    public APIConnectResponseObject sendPhotos(ArrayList photodata ) {
        Map<String, Object> keyValues = new HashMap<String, Object>();
        keyValues.put("photos", photodata);

        String url = myApplication.APIRoute + "photos";
        String type = APIConnect.POST;

        return loadPage(url, type, keyValues);


    }

    /**
     * The singleton's current longitude and latitude are attached, as they stand at the moment of
     * the call.
     */
    public APIConnectResponseObject submitIncident(String photoName, String comment) {
        Map<String, Object> keyValues = new HashMap<String, Object>();
        keyValues.put("photo", photoName);
        keyValues.put("comment", comment);
        keyValues.put("locationLng", singleton.longitude);
        keyValues.put("locationLat", singleton.latitude);

        String url = myApplication.APIRoute + "incidents/create";
        String type = APIConnect.POST;

        return loadPage(url, type, keyValues);
    }

    /**
     * Builds a route/create request with the locations, route id and dispatch uuid. It adds a
     * restrictions list from four boolean preferences, each of which must both exist and be true.
     * For example, with only tolls and hazmat enabled the list is ["Avoid Toll Roads", "Any Hazmat
     * Prohibiteds"]. The key is omitted when no restriction applies.
     */
    public APIConnectResponseObject getCalculateRoute(Map<String, Object> rewritelocation, String dispatchID, String calculateRouteId) {
        Map<String, Object> keyValues = new HashMap<String, Object>();
        keyValues.put("locations", rewritelocation);
        keyValues.put("routeId", calculateRouteId);
        keyValues.put("uuid", dispatchID);
        ArrayList<String> restrictions = new ArrayList<String>();
        if (singleton.app.getAppPrefs().hasPreference("ROUTE_RESTRICTION_AVOID_TOLLS") && singleton.app.getAppPrefs().getBooleanPreference("ROUTE_RESTRICTION_AVOID_TOLLS")) {
            restrictions.add("Avoid Toll Roads");
        }
        if (singleton.app.getAppPrefs().hasPreference("ROUTE_RESTRICTION_AVOID_TRUCK") && singleton.app.getAppPrefs().getBooleanPreference("ROUTE_RESTRICTION_AVOID_TRUCK")) {
            restrictions.add("Avoid Truck Restricted Roads");
        }
        if (singleton.app.getAppPrefs().hasPreference("ROUTE_RESTRICTION_PREFER_TRUCK") && singleton.app.getAppPrefs().getBooleanPreference("ROUTE_RESTRICTION_PREFER_TRUCK")) {
            restrictions.add("Use Preferred Truck Routes");
        }
        if (singleton.app.getAppPrefs().hasPreference("ROUTE_RESTRICTION_HAZMAT") && singleton.app.getAppPrefs().getBooleanPreference("ROUTE_RESTRICTION_HAZMAT")) {
            restrictions.add("Any Hazmat Prohibiteds");
        }
        if (restrictions.size() > 0) {
            keyValues.put("restrictions", restrictions);
        }

        String url = myApplication.APIRoute + "route/create";
        String type = APIConnect.POST;

        return loadPage(url, type, keyValues);
    }

    private APIConnectResponseObject loadPage(String urlString, String type, Map<String, Object> keyValues) {
        APIConnectResponseObject resp;

        resp = loadPageByHttpsURLConnection(urlString, type, keyValues);

        return resp;
    }

    /**
     * Appends "?", then the optional access token, then the query string verbatim. For example,
     * base ".../dispatch", token abc and "&get_sync=1" give
     * ".../dispatch?access_token=abc&get_sync=1". Without a token the result is
     * ".../dispatch?&get_sync=1", and with neither the URL is unchanged. A new SecurePreferences
     * is opened on each call with the singleton's key and value.
     */
    private String getUrlRequestString(String urlString, String queryString) {
        String urlRequestString = urlString;
        String access_token = null;

        SecurePreferences preferences = new SecurePreferences(MyApplication.getAppContext(), singleton.securePreferencesKey, singleton.securePreferencesValue, true);
        // the legacy token is only sent as a query parameter when no JWT is stored
        if (preferences.containsKey("jwtToken") == false && preferences.containsKey("token") == true) {
            try {
                access_token = "access_token=" + URLEncoder.encode(preferences.getString("token"), "UTF-8");
            }catch(Exception ex){
                    // If encoding fails, access_token stays null and the URL is built without it.
                    RuleUtil.exception(TAG, "getUrlRequestString", ex);
            }
        }
        if (access_token != null || queryString != null) {
            urlRequestString += "?";
            if (access_token != null) {
                urlRequestString += access_token;
            }
            if (queryString != null) {
                urlRequestString += queryString;
            }
        }

        return urlRequestString;
    }

    /**
     * POST path. The URL carries only the optional token and no query. The body is keyValues
     * pretty-printed as JSON, and a new OkHttpClient is created for every request. Only status 200
     * counts as success, so other 2xx codes go to the error branch.
     */
    private APIConnectResponseObject loadPageByHttpsURLConnection(String urlString, String type, Map<String, Object> keyValues){
        APIConnectResponseObject resp = new APIConnectResponseObject();

        String urlRequestString = getUrlRequestString(urlString, null);

        try {
            URL url=new URL(urlRequestString);

            ObjectMapper mapper = new ObjectMapper();
            String jsonString = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(keyValues);


            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();

            RequestBody body = RequestBody.create(JSON, jsonString);
            RuleUtil.t(TAG, " Http send json-->" + urlString);

            Request request;
            {
                request = httpRequest(url, body);
                Response response = client.newCall(request).execute();

                if (response.code() == 200) {
                    // Only success clears the unreachable flag; a non-200 reply leaves the flag as
                    // it was, because the server was still reached.
                    singleton.setNetworkUnreachable(false);
                    resp.responseCode = response.code();
                    resp.responseContent = response.body().string();
                    resp.params = keyValues;

                    RuleUtil.t(TAG, " Load Page OK");

                } else {
                    resp.responseCode = response.code();
                    RuleUtil.e(TAG, "Load Page err:" + resp.responseCode);
                    resp.responseContent = response.body().string();

                    // On error statuses the body text is copied into exception, so callers can
                    // show the server's message.
                    resp.exception = resp.responseContent;

                }
            }
        } catch (Exception e){
            // Any thrown error, such as a malformed URL, serialization failure or I/O failure, is
            // treated as unreachable and reported as 599 with the exception message.
            singleton.setNetworkUnreachable(true);
            e.printStackTrace();
            resp.responseCode = APIConnect.CONNECT_ERROR;
            RuleUtil.e(TAG, "Load page exception");
            Log.e("EXCEPTION ISSUE",String.valueOf(e.getMessage()));
            resp.exception =e.getMessage();
        }
        return resp;
    }

    /**
     * Every request gets JSON content headers and the X-Requested-By marker. When a jwtToken is
     * stored, its raw value is sent as the authorization header, with nothing prepended. A
     * non-null body makes the request a POST; otherwise the builder's default GET is used.
     */
    private Request httpRequest(URL url, RequestBody body){
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .header("X-Requested-By", "JsonAPIRequest")
                .build();
        if (singleton.securePreferences.getString("jwtToken") != null) {
            request = request.newBuilder()
                    .header("authorization", singleton.securePreferences.getString("jwtToken"))
                    .build();
        }

        if(body != null) {
            request = request.newBuilder()
                    .post(body)
                    .build();
        }
        return request;
    }

    private Object getPage(String urlString, String type, String queryStrings, String returnType){
        Object resp;
        resp = getPageByHttpsURLConnection(urlString, type, queryStrings, returnType);

        return resp;
    }

    /**
     * GET path. On status 200 the returnType selects the parsing: "array" reads a JSON array,
     * "string" keeps the body text, and any other value, such as "dictionary", reads a JSON object
     * into a HashMap. A null returnType throws inside the switch, and the outer catch turns that
     * into a 599 with the unreachable flag set.
     */
    private Object getPageByHttpsURLConnection(String urlString, String type, String queryStrings,String returnType){
        APIConnectResponseObject resp = new APIConnectResponseObject();

        String urlRequestString = getUrlRequestString(urlString, queryStrings);

        try {
            OkHttpClient client = new OkHttpClient();
            URL url = new URL(urlRequestString);
            RuleUtil.e("LogsDebug:","request: "+urlString+" --- get query:"+queryStrings);
            Request request = httpRequest(url, null);
            Response response = client.newCall(request).execute();

            if (response.code() == 200) {
                singleton.setNetworkUnreachable(false);

                resp.responseCode = response.code();
                switch (returnType) {
                    case "array":
                        try {
                            resp.responseObject = new ObjectMapper().readValue(response.body().byteStream(), ArrayList.class);
                        } catch (Exception e) {
                            resp.exception = APIConnect.CANNOT_PARSE_DATA;
                        }
                        break;
                    case "string":
                        try {
                            resp.responseObject = response.body().string();
                        } catch (Exception e) {
                            resp.exception = APIConnect.CANNOT_PARSE_DATA;
                        }
                        break;
                    default:
                        try {
                            resp.responseObject = new ObjectMapper().readValue(response.body().byteStream(), HashMap.class);
                        } catch (Exception e) {
                            resp.exception = APIConnect.CANNOT_PARSE_DATA;
                        }
                        break;
                }
            } else if (response.code() == 401) { /* HTTP_UNAUTHORIZED 401*/
                // A 401 sets the unreachable flag and sends the local broadcast
                // account.UNAUTHORIZED, so receivers registered with LocalBroadcastManager in this
                // app can react to the lost authorization.
                singleton.setNetworkUnreachable(true);
                RuleUtil.e(TAG," http GET exception" );
                resp.responseCode = 401;
                resp.exception = "Not authorized";
                Intent intent = new Intent("account.UNAUTHORIZED");
                LocalBroadcastManager broadcastManager= LocalBroadcastManager.getInstance(myApplication.getApplicationContext());
                broadcastManager.sendBroadcast(intent);
            } else {
                resp.responseCode = response.code();
                // A 400 body is first tried as a JSON object so callers can read field errors, and
                // kept as text if that fails. Every other status keeps the body text in
                // responseObject.
                if (resp.responseCode == 400) { /* HTTP_BAD_REQUEST */
                    try {
                        resp.responseObject = new ObjectMapper().readValue(response.body().byteStream(), HashMap.class);
                    } catch (Exception e) {
                        resp.responseObject = response.body().string();
                    }
                } else {
                    resp.responseObject = response.body().string();
                }
                RuleUtil.e(TAG," http GET error:"+resp.responseCode );
            }
        } catch (Exception e) {
            // Unlike the POST path, the exception field holds only the message, and the code is
            // written as the literal 599.
            singleton.setNetworkUnreachable(true);

            RuleUtil.e(TAG," http GET exception" );
            e.printStackTrace();
            resp.responseCode = 599;
            resp.exception = e.getMessage();
        }
        return resp;
    }
}
