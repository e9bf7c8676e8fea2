/*
 * Runs the app's server exchanges as background tasks through APIConnect and writes the results
 * into the Couchbase Lite database and the route database held by the Singleton. initialize must
 * run first, because every task reads the app and the static singleton it sets. Each public method
 * hands one AsyncTask subclass to BackgroundMultiTaskHelper; the network work happens in
 * doInBackground and the local updates mostly in onPostExecute. A sync check can go on to fetch
 * dispatches and the user, and fetching dispatches can go on to fetch any route not yet stored.
 * Listener callbacks report when equipment, the logo or dispatch sending has finished.
 */
package com.jalriren.hawk_android;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.util.Log;
import com.jalriren.controls.singleton.HawkEyeJSON;
import com.jalriren.data_model.Container;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class APISync {
    /**
     * Holds the fully qualified class name; logDebug puts it straight in front of the message with
     * no separator.
     */
    static final String TAG = APISync.class.getName();
    /**
     * Set by initialize and used for the application context that SecurePreferences and
     * LocalBroadcastManager need.
     */
    protected MyApplication app;
    /**
     * Stays null until setListener or initialize runs; doGetLogo and doGetEquipment skip their
     * callback when it is null.
     */
    Listener mListener = null;
    /**
     * Static, so all APISync instances share it, and each call to initialize replaces it with
     * Singleton.getInstance().
     */
    private static Singleton singleton;

    HawkEyeJSON hawkEyeJSON;
    /*
    utility functions
     */
    static void logDebug(String info){
        System.out.println(APISync.TAG + info);
        System.out.flush();

    }
    public void setListener(Listener l) {
        mListener = l;
    }
    /**
     * getEquipmentCompleted is called from updateEquipment inside doInBackground, so it runs on
     * the background thread, while getLogoCompleted and sendDispatchesCompleted are called from
     * onPostExecute.
     */
    public interface Listener {
        void getEquipmentCompleted();
        void 	getLogoCompleted();
        void sendDispatchesCompleted();
    }

    /**
     * Call this before any other method, because every task reads app and singleton; it returns
     * this so a call can follow in the same expression.
     */
    public APISync initialize(Listener listener) {
        setListener(listener);
        app = MyApplication.get();
        singleton = Singleton.getInstance();
        hawkEyeJSON = singleton.getHawkEyeJSON();
        return this;
    }

    public void sendDispatches() {
        BackgroundMultiTaskHelper.execute(new doSendDispatch());
    }
    public void sendLogsAndLocations() {
        RuleUtil.now("Start the task to send logs to the server");
        BackgroundMultiTaskHelper.execute(new sendLogsAndLocations());
    }
    public void getEquipment() {
        BackgroundMultiTaskHelper.execute(new doGetEquipment());
    }
    public void 	getLogo(){
        BackgroundMultiTaskHelper.execute(new doGetLogo());
    }
    /**
     * The task keeps this same list and reads it again after the upload to find which documents to
     * mark synced, so each element must be a map with a "uuid" string.
     */
    public void sendPhotos(ArrayList photosToSend) {
        BackgroundMultiTaskHelper.execute(new doSendPhotos(photosToSend));
    }

    /**
     * The task starts only when the secure preferences hold a "personID", meaning a user is signed
     * in; otherwise the method only prints a message.
     */
    public void getDispatches() {
        SecurePreferences hashPrefs = new SecurePreferences(
                this.app.getApplicationContext(), singleton.securePreferencesKey,
                singleton.securePreferencesValue, true);
        if (hashPrefs.containsKey("personID")){
            BackgroundMultiTaskHelper.execute(new doGetDispatches());
        }
        else{
            System.out.println("User not signed in - program did not enter getLogs method.");
        }
    }
    /**
     * Uses the same sign-in check; routeID is passed as the task's single parameter and read back
     * as routeIds[0].
     */
    public void getRouteFromServerById(String routeID) {
        SecurePreferences hashPrefs = new SecurePreferences(
                this.app.getApplicationContext(), singleton.securePreferencesKey,
                singleton.securePreferencesValue, true);
        if (hashPrefs.containsKey("personID")){
            BackgroundMultiTaskHelper.execute(new doGetRoute(), routeID);
        }
        else{
            System.out.println("User not signed in - program did not enter getLogs method.");
        }
    }


    private boolean isValidFilename(String file_name){
        return singleton.singletonDataStore.isValidUploadFileName(file_name);
    }


    /**
     * Gated on "personID" like getDispatches, so no sync check runs while signed out.
     */
    public void syncCheck() {
        //only run when a user is signed in
        SecurePreferences hashPrefs = new SecurePreferences(
                app.getApplicationContext(), singleton.securePreferencesKey,
                singleton.securePreferencesValue, true);
        if (hashPrefs.containsKey("personID")) {
            BackgroundMultiTaskHelper.execute(new syncCheckTask());
        } else {
            System.out.println("User not signed in - program did not enter getUser method."); }
    }
    /**
     * Finds the newest lastEditDate among stored documents and sends it with
     * singleton.accountLastUpdated; the reply decides whether dispatches and the user are fetched
     * again.
     */
    private class syncCheckTask extends AsyncTask<String, Void, APIConnect.APIConnectResponseObject> {

        protected APIConnect.APIConnectResponseObject doInBackground(String... urls) {
            APIConnect apiConnect = new APIConnect();
            APIConnect.APIConnectResponseObject object;
            try {
                // Scans every document in the database, not just dispatches.
                Query query = singleton.database.createAllDocumentsQuery();
                QueryEnumerator queryResult = null;
                try {
                    queryResult = query.run();
                } catch (CouchbaseLiteException e) {
                    e.printStackTrace();
                }
                // Stays null when no matching document has a lastEditDate, and is then passed to
                // syncCheck as null.
                Date lastDispatchUpdatedDate = null;
                // If query.run failed, queryResult is null and the loop throws; the outer catch
                // turns that into a null result.
                for (Iterator<QueryRow> it = queryResult; it.hasNext(); ) {
                    QueryRow row = it.next();
                    Document foundDocument = row.getDocument().getCurrentRevision().getDocument();
                    Map<String, Object> foundProperties = foundDocument.getProperties();
                    if (foundProperties.get("type") != null && foundProperties.get("uuid") != null) {
                        if(foundProperties.containsKey("lastEditDate")) {
                            // The value must be stored as a Long in epoch milliseconds; any other
                            // type fails the cast and ends in the outer catch. Example: documents
                            // with 1000 and 3000 leave 3000.
                            Long lastEditDate = (Long) foundProperties.get("lastEditDate");
                            if(lastDispatchUpdatedDate == null) {
                                lastDispatchUpdatedDate = new Date(lastEditDate);
                            }else{
                                if(lastEditDate > lastDispatchUpdatedDate.getTime()) {
                                    lastDispatchUpdatedDate = new Date(lastEditDate);
                                }
                            }
                        }
                    }
                }
                // Any exception, whether from the scan or the request, makes the result null, so
                // onPostExecute does nothing.
                object = apiConnect.syncCheck(singleton.accountLastUpdated, lastDispatchUpdatedDate);
            } catch (Exception e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        /**
         * A non-200 reply whose "code" is SYNC_ID_MISMATCH is broadcast as
         * account.NOT_PRIMARY_SYNCED_DEVICE; a 200 reply is read for its update flags.
         */
        protected void onPostExecute(APIConnect.APIConnectResponseObject result) {
            if (result != null) {
                HashMap response = null;
                if (result.responseObject != null) {
                    try{
                        // If the body is not a HashMap the error is logged and response stays
                        // null, so neither branch below acts.
                        response = (HashMap<String, Object>) result.responseObject;}
                    catch (Exception e){
                        Log.v("SYNC-CHECK-ERROR", e.getLocalizedMessage());
                    }
                }
                if (result.responseCode != 200) {
                    if (response != null) {
                        if(response.containsKey("code")){
                            if(response.get("code").equals("SYNC_ID_MISMATCH")){
                                Intent intent = new Intent("account.NOT_PRIMARY_SYNCED_DEVICE");
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(app.getApplicationContext());
                                localBroadcastManager.sendBroadcast(intent);
                            }
                        }
                    }
                } else {
                    if (response != null) {
                        // A missing flag counts as false, so the related refresh is skipped.
                        Boolean hasDispatchUpdate = false;
                        if (response.containsKey("hasDispatchUpdate")) {
                            hasDispatchUpdate = (Boolean) response.get("hasDispatchUpdate");
                        }
                        Boolean hasPersonUpdate = false;
                        if (response.containsKey("hasPersonUpdate")) {
                            hasPersonUpdate = (Boolean) response.get("hasPersonUpdate");
                        }
                        if (hasDispatchUpdate) {
                            // getDispatches checks sign-in again and starts its own task.
                            getDispatches();
                        }
                        if (hasPersonUpdate) {
                            singleton.getUser(app.getApplicationContext());
                        }
                    }
                }
            }
        }
    }

    /*
    Send photos to server
     */
    private class doSendPhotos extends AsyncTask<String, String, APIConnect.APIConnectResponseObject> {
                   /**
                    * Holds the caller's list itself; onPostExecute casts each element to
                    * HashMap<String,Object>.
                    */
                   ArrayList photosToSend;
                public doSendPhotos( ArrayList incomingPhotosToSend){
                    photosToSend = incomingPhotosToSend;
                }

        protected APIConnect.APIConnectResponseObject doInBackground(String... args) {
            APIConnect apiConnect = new APIConnect();
            return apiConnect.sendPhotos(photosToSend);
        }
        /**
         * A null response does nothing and an exception is only printed; on 200 the document of
         * each sent photo is marked synced.
         */
        protected void onPostExecute(APIConnect.APIConnectResponseObject apiResponse) {
        try {
            if(apiResponse == null){

            } else if(apiResponse.exception != null){
                System.out.println("Stack trace exception: " + apiResponse.exception);
            } else {
                int responseCode = apiResponse.responseCode;
                String responseContent = apiResponse.responseContent;
                if (responseCode == 200) {
                    System.out.println("PHOTOS SEND Got HTTP response " + responseCode + " with content: " + responseContent);
                    // Runs a full all-documents query for every photo, so the work is photos times
                    // documents; 3 photos and 500 documents visit 1,500 rows.
                    for (Object obj : photosToSend) {
                        HashMap<String,Object> photoDict = (HashMap<String,Object>)obj;
                        String foundUUID = (String)photoDict.get("uuid");
                        Query query = singleton.database.createAllDocumentsQuery();
                        QueryEnumerator queryResult = null;
                        try {
                            queryResult = query.run();
                        } catch (CouchbaseLiteException e) {
                            e.printStackTrace();
                        }
                        for (Iterator<QueryRow> it = queryResult; it.hasNext();) {
                            QueryRow row = it.next();
                            Document foundDocument = row.getDocument().getCurrentRevision().getDocument();
                            Map <String, Object> foundProperties = foundDocument.getProperties();
                            if (foundProperties.get("type") != null && foundProperties.get("uuid") != null) {
                                String type = (String)foundProperties.get("type");
                                String uuid = (String)foundProperties.get("uuid");
                                // Both type and uuid are compared ignoring case.
                                if (type.equalsIgnoreCase("photo") && uuid.equalsIgnoreCase(foundUUID)) {
                                    Map<String, Object> newProperties = new HashMap<String, Object>();
                                    // Copying the current properties keeps the document's other
                                    // fields and the revision they were read from when "synced" is
                                    // written back.
                                    newProperties.putAll(foundDocument.getProperties());
                                    newProperties.put("synced", true);

                                    // retry on update conflict (409), give up on any other error
                                    boolean done = false;
                                    // Only update conflicts (409) are retried, each time with the
                                    // property map rebuilt from the current revision.
                                    // Any other error stops the loop so it cannot spin forever.
                                    do {
                                        try {
                                            foundDocument.putProperties(newProperties);
                                            done = true;
                                        } catch (CouchbaseLiteException e) {
                                            if(e.getCBLStatus().getCode() != 409) {
                                                e.printStackTrace();
                                                done = true;
                                            } else {
                                                newProperties.clear();
                                                newProperties.putAll(foundDocument.getProperties());
                                                newProperties.put("synced", true);
                                            }
                                        }
                                    } while (done == false);
                                }
                            }

                        }
                    }
                } else {
                    System.out.println("PHOTOS SEND Got HTTP response " + responseCode + " with content: " + responseContent);
                }
            }
        } catch (Exception e) {
            // Catches anything from the loop above, such as a failed cast of a photo entry, and
            // only prints it.
            e.printStackTrace();
            }
        }
    }

    /*
    Download logo from backend
    */
    public class doGetLogo extends AsyncTask<String, String, String>{
        /**
         * Only notifies the listener and returns true.
         */
        private Boolean updateLogo(Map equipment) {
            if (mListener != null) {
                mListener.getLogoCompleted();
            }
            return true;
        }

        @Override
        protected String doInBackground(String... routeIds) {

            APIConnect apiConnect = new APIConnect();
            String logo_data = null;
            try {
                // Any exception leaves logo_data null, and that null is what onPostExecute logs.
                logo_data = apiConnect.getLogo();
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return logo_data;
        }
        /**
         * Logs the result, with null shown as "null", and notifies the listener whether or not the
         * download worked.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.e("GOT Logo....!",""+result);
            updateLogo(null);
        }
    }

    public class doGetEquipment extends AsyncTask<String, String, Map>{
        /**
         * When the coordinator returns false the listener is not told, so a rejected update
         * reports no completion.
         */
        private Boolean updateEquipment(Map equipment) {
            boolean ret = singleton.singletonCoordinator.updateEquipment(equipment);
            if (!ret) {
                return false;
            }
            if (mListener != null) {
                mListener.getEquipmentCompleted();
            }
            return true;
        }
        @Override
        protected Map doInBackground(String... routeIds) {
            APIConnect apiConnect = new APIConnect();
            Map equipmentData = null;
            //TODO save the address data inside the equipment data
            try {
                    // updateEquipment is called here on the background thread; if getEquipment
                    // throws, equipmentData stays null and no update or callback happens.
                    equipmentData = apiConnect.getEquipment();
                    updateEquipment(equipmentData);
                }
                catch(UnsupportedEncodingException e){
                    e.printStackTrace();
                }catch (RuntimeException r_e){
                    r_e.printStackTrace();
                }
            return equipmentData;
        }
        @Override
        protected void onPostExecute(Map result) {
            // Only logs; all equipment handling has already run in doInBackground.
            Log.e("GOT EQUIPMENT DATA!",""+result);
        }

    }

    /**
     * Fetches one route by id and stores it in the route database under that id.
     */
    private class doGetRoute extends AsyncTask<String, String, Map> {

        String routeId = null;
    @Override
    protected Map doInBackground(String... routeIds) {
        APIConnect apiConnect = new APIConnect();
        // The local variable and the field hold the same id; the field keeps it on the task
        // object.
        String routeId = routeIds[0];
        this.routeId = routeId;
        //Insert Route to the Database
            Map routeData = apiConnect.getRoute(routeId);
            singleton.routeDatabase.insertRoute(routeData,routeId);
        return routeData;
    }

    /**
     * Nothing is done on completion.
     */
    @Override
    protected void onPostExecute(Map result) {
    }

}


    /**
     * Downloads the dispatch list, merges it into the route database by uuid, fetches routes that
     * are not stored, and announces dispatches whose status is new.
     */
    private class doGetDispatches extends AsyncTask<String, Void, Boolean> {
        /**
         * Reset to zero at the start of updateContainers and increased by createNewDispatchMap.
         */
        private int numberIntermodalUpdates;

        //convert to dispatch_map
        private Container createNewDispatchMap(Map container_in) {

            // Example: status "Delivered" is seen with no count, "pending" is left as loaded with
            // no count, and "en route" is unseen and adds one.
            Container toContainer = new Container().initialize();
            toContainer.loadContainerFromHashMap(container_in);
            // Status "delivered" or "picked up" is marked already seen. Any status other than these
            // and "pending" is marked unseen and counted as an update for the notification. A null
            // status throws, but updateContainers only calls this when "status" is present.
            if (toContainer.status.equalsIgnoreCase("delivered") || toContainer.status.equalsIgnoreCase("picked up")) {
                toContainer.hasBeenSeen = true;
            } else if (!toContainer.status.equals("pending")) { // if it is something other than pending.
                toContainer.hasBeenSeen = false;
                numberIntermodalUpdates++;

            }
            return toContainer;
        }

        /**
         * Returns false only when the download gave no list; otherwise each entry is inserted,
         * replaced or left, and true is returned.
         */
        private Boolean updateContainers(List containers) {
            if (containers == null) {
                return false; // the dispatches did not save
            }
            String uuid = null;
            // Taken once, so every entry is aged against the same moment.
            Date nowDate = Calendar.getInstance().getTime();
            numberIntermodalUpdates = 0;
            String route_id = null;
            ArrayList<String> route_ids = new ArrayList<String>();
            for (int i =0; i < containers.size(); i++){
                // Each element must be a HashMap, or the cast throws.
                Map container =(HashMap) containers.get(i);
                uuid = (String)container.get("uuid");
                route_id = (String)container.get("route");
                boolean deleted = false;
                // Entries without a status or uuid are not stored, but their route is still
                // collected because deleted stays false.
                if (container.get("status") != null && uuid != null){
                    Map dispatchMap = singleton.routeDatabase.getDispatchById(uuid);
                    boolean add_container = true;
                    // An existing dispatch is kept unless it is too old or the incoming copy is
                    // newer.
                    if(dispatchMap != null){
                        add_container = false;
                        // The stored lastEditDate must be a Long; a missing value throws when
                        // compared below.
                        Long existantLastEditDate = (Long)dispatchMap.get("lastEditDate");
                        // drop dispatches last edited more than 10 days ago
                        if(existantLastEditDate < nowDate.getTime() - (1000 * 60 * 60 * 24 * 10)){
                            // Ten days is 1000*60*60*24*10 = 864,000,000 ms, which fits in an int
                            // before it is subtracted from the long time.
                            Log.v(TAG, "Delete dispatch with uuid: " + uuid);
                            singleton.routeDatabase.deleteDispatchMap(uuid);
                            deleted = true;
                        }
                        // A newer incoming copy is deleted and inserted again. Example: stored
                        // 1,000 and incoming 2,000 recreates it, while equal dates keep the stored
                        // one.
                        Date incomingLastEditDate =
                                TimeUtl.getDateFromHashValueByKey(container, "lastEditDate");
                        if(existantLastEditDate < incomingLastEditDate.getTime()){
                            // need to recreate the container
                            singleton.routeDatabase.deleteDispatchMap(uuid);
                            add_container = true;
                        }
                    }
                    if (add_container) {
                        Container toContainer = createNewDispatchMap(container);
                        singleton.routeDatabase.insertDispatch(toContainer.getContainerAsHashMap(singleton.getDatabaseHelper()),uuid);
                        // A dispatch deleted for age but then re-added from a newer copy counts as
                        // present again, so its route is still collected.
                        deleted=false;
                    }
                }
                //check if we have the route if he doesn't have it grab it.
                if (route_id != null && (!deleted)){
                    route_ids.add(route_id);
                }
            }
            for (String route_id_str:route_ids){
                if (singleton.routeDatabase.getRouteById(route_id_str) == null) {
                    // Each missing route starts a separate task; two entries sharing a missing
                    // route can start two fetches, since neither is stored yet.
                    getRouteFromServerById(route_id_str);
                }
            }
            // The broadcast and notification fire only when at least one inserted dispatch has a
            // status other than delivered, picked up or pending.
            if (numberIntermodalUpdates > 0) {
                Intent intent = new Intent("log.UPDATED");
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(app.getApplicationContext());
                localBroadcastManager.sendBroadcast(intent);
                singleton.dispatchNotify(numberIntermodalUpdates);
            }
            // Logged even when the count is zero.
            logDebug("number of log to update " + numberIntermodalUpdates);

            // True even when some entries were skipped or not changed.
            return true; // the command to save the dispatch containers worked.

        }


        @Override
        protected Boolean doInBackground(String... urls) {
            APIConnect apiConnect = new APIConnect();
            try {
                // A null list from getDispatches makes updateContainers return false.
                List list = apiConnect.getDispatches();
                return updateContainers(list);
            }
            catch(UnsupportedEncodingException e){
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

        }
    }

    /**
     * Uploads pending driving logs and formatted locations together, and clears the local copies
     * only after a 200 reply.
     */
    private class sendLogsAndLocations extends AsyncTask<String, String, APIConnect.APIConnectResponseObject>{
        @Override
        protected APIConnect.APIConnectResponseObject doInBackground(String... args) {
            ArrayList<DrivingLog> drivingLogs = singleton.singletonDataStore.getDrivingLogsToUpload();
            ArrayList<Map<String, Object>> formattedlocations = new ArrayList<Map<String, Object>>();
            // Fills the given list in place with the locations to send.
            singleton.updateFormattedLocations(formattedlocations);
            RuleUtil.t(TAG, "location data:"+formattedlocations.size());
            APIConnect.APIConnectResponseObject  object = null;
            // When there are no logs and no locations nothing is sent and the result stays null.
            if ( (drivingLogs != null && drivingLogs.size()>0) ||
                    (formattedlocations != null && formattedlocations.size()>0) ) {
                // Records the last on-duty time before each upload.
                setLastTimeOnDuty();
                APIConnect apiConnect = new APIConnect();
                try {
                    RuleUtil.now("EEEEEE to send drivinglosgs to server:"+(drivingLogs==null ? "null:":drivingLogs.size()));
                    object = apiConnect.sendLogsAndLocations(drivingLogs, formattedlocations);
                } catch (Exception e) {
                    // A failed request leaves object null, which onPostExecute reports as a null
                    // response.
                    RuleUtil.exception(TAG, "SendLogsAndLocations", e);
                }
            }

            return object;
        }

        private void setLastTimeOnDuty(){
            // Copies the rule checker's millisecond time of the cycle's last on-duty period into
            // the singleton.
            long last_duty_time = singleton.getRuleChecker().getMilliSecCycleLastOnDuty();
            singleton.lastTimeOnDuty = last_duty_time;
        }
        /**
         * A 200 clears the stored GPS, the upload list and the log preferences; a 401 does
         * nothing; other codes keep the data so a later run sends it again.
         */
        protected void onPostExecute(APIConnect.APIConnectResponseObject apiResponse) {
            try {
                if(apiResponse == null){
                    System.out.println("API Response was null from sendLogsAndLocations");
                } else if(apiResponse.exception != null){
                    System.out.println("Stack trace exception: " + apiResponse.exception);
                } else {
                    int responseCode = apiResponse.responseCode;
                    String responseContent = apiResponse.responseContent;
                    if (responseCode == 200) { // OK
                        singleton.clearGPSLocPref();
                        singleton.singletonDataStore.clearUploadList();
                        singleton.clearLogPref();
                        singleton.sendLogGPSViaSMS(false);
                        RuleUtil.now("Send LOG OK,.... LogGPS: on PostExecute, clear editors Got HTTP response " + responseCode + " with content: " + responseContent);
                    } else if(responseCode == 401) {
                    } else {
                        System.out.println("LogGPS: Got HTTP response " + responseCode + " with content: " + responseContent);
                        singleton.sendLogGPSViaSMS(false);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

        /**
         * Sends dispatches through APIConnect and then clears needsToSync on the stored documents
         * of the containers that were sent.
         */
        private class doSendDispatch extends AsyncTask<String, String, APIConnect.APIConnectResponseObject> {

        protected APIConnect.APIConnectResponseObject doInBackground(String... args) {
            APIConnect apiConnect = new APIConnect();
            return apiConnect.sendDispatch();
        }
        /**
         * A null response calls sendDispatchesCompleted; an exception is only printed and no
         * callback is made.
         */
        protected void onPostExecute(APIConnect.APIConnectResponseObject apiResponse) {
            try {
                if(apiResponse == null){
                    mListener.sendDispatchesCompleted();
                } else if(apiResponse.exception != null){
                    System.out.println("Stack trace exception: " + apiResponse.exception);
                } else {
                    int responseCode = apiResponse.responseCode;
                    String responseContent = apiResponse.responseContent;
                    // the code below handles setting which dispatches need to be synced
                    if (apiResponse.params.containsKey("containers")){
                        ArrayList<Map<String, Object>> containers = (ArrayList<Map<String, Object>>)apiResponse.params.get("containers");
                        // go through couchbase and set each container that is in the field to sync = false

                        Query query = singleton.database.createAllDocumentsQuery();
                        QueryEnumerator queryResult = null;
                        try {
                            queryResult = query.run();
                        } catch (CouchbaseLiteException e) {
                            e.printStackTrace();
                        }
                        for (Iterator<QueryRow> it = queryResult; it.hasNext();) {
                            QueryRow row = it.next();
                            Document foundDocument = row.getDocument().getCurrentRevision().getDocument();
                            Map <String, Object> foundProperties = foundDocument.getProperties();
                            // Every document is compared with every sent container, and each
                            // container's "uuid" must be non-null for the equals call.
                            for (int i = 0; i < containers.size(); i++) {
                                Map <String, Object> container = containers.get(i);
                                if (foundProperties.get("type") != null && foundProperties.get("uuid") != null) {
                                    if (container.get("uuid").equals(foundProperties.get("uuid"))) {
                                        HashMap<String, Object> newProperties = new HashMap<String, Object>();
                                        newProperties.putAll(foundDocument.getProperties());
                                        newProperties.put("needsToSync", false);

                                        // retry on update conflict (409), give up on any other error
                                        boolean done = false;
                                        // Same loop as for photos: a 409 rebuilds the map from the
                                        // current properties and tries again, and any other error
                                        // ends it.
                                        do {
                                            try {
                                                foundDocument.putProperties(newProperties);
                                                done = true;
                                                Log.e("DISPATCH_UPDATED", "set a container of " + foundDocument.getId() + " to not need to sync again");
                                            } catch (CouchbaseLiteException e) {
                                                if(e.getCBLStatus().getCode() != 409) {
                                                    e.printStackTrace();
                                                    done = true;
                                                } else {
                                                    newProperties.clear();
                                                    newProperties.putAll(foundDocument.getProperties());
                                                    newProperties.put("needsToSync", false);
                                                }
                                            }
                                        } while (done == false);
                                    }
                                }
                            }
                        }
                    }
                    // The listener hears of completion only on a 200 reply.
                    if (responseCode == 200) {
                        System.out.println("Got HTTP response " + responseCode + " with content: " + responseContent);
                        mListener.sendDispatchesCompleted();
                    } else {
                        System.out.println("Got HTTP response " + responseCode + " with content: " + responseContent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
