/*
 * Stores routes, dispatches and the fleet service and fleet address records in the Couchbase Lite
 * database held by the Singleton, each as a property map under one document id. Reads and writes
 * run inside a shared lock, each through a new DatabaseHelper. Fleet records use their type name
 * as a fixed id, while routes and dispatches use their own unique id. Dispatch inserts, property
 * updates and successful deletes set a flag so that the next getNewDispatchNotifications call
 * rescans every document; until then that call returns the same cached notice object, which each
 * scan overwrites in place.
 */
package com.jalriren.database;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.jalriren.hawk_android.Singleton;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RouteDatabase {

    /**
     * Each of these names is used as a document type, as the fixed document id, and as the
     * property key that holds the stored string.
     */
    public static final String FLEET_SERVICE = "FleetService";
    public static final String FLEET_ADDRESS = "FleetCompanyAddress";
    static final String ROUTE_DOC_ID = "HawkEyeRoute";
    static final String DISPATCH_DOC_ID = "Dispatch";
    /**
     * Starts true so the first notification request always scans; cleared only at the end of a
     * full scan.
     */
    boolean needCheckNewDispatch = true;
    NewDispatchNotice notice = new NewDispatchNotice();

    Singleton singleton;
    /**
     * Guards database helper access and query execution for this instance.
     */
    private final Object lock = new Object();

    public RouteDatabase(Singleton singleton){
        this.singleton = singleton;
    }

    /**
     * Compared case-insensitively; for example getDocId("FleetService", "abc") gives
     * "FleetService", while getDocId("Dispatch", "u1") gives "u1", so routes and dispatches share
     * one id space.
     */
    public static String getDocId(String doc_type, String unique_id) {
        if (doc_type.equalsIgnoreCase(RouteDatabase.FLEET_SERVICE)
                || doc_type.equalsIgnoreCase(RouteDatabase.FLEET_ADDRESS))
            return doc_type;
        else
            return unique_id;
    }

    /**
     * Returns null when no document exists for the resolved id.
     */
    private Map getDocMapById(String doc_type, String unique_id) {
        Map docData =null;
        String docId = getDocId(doc_type, unique_id);
        synchronized(lock) {
            DatabaseHelper databadeHelper = new DatabaseHelper(this.singleton);
            Document doc = databadeHelper.getDocById(docId);
            if (doc != null) docData = doc.getProperties();
        }
        return docData;
    }

    public Map getDispatchById(String dispatchUUID) {
        return getDocMapById(DISPATCH_DOC_ID, dispatchUUID);
    }
    public Map getRouteById(String routeID) {
        return getDocMapById(ROUTE_DOC_ID, routeID);
    }

    /**
     * Null data is ignored, so nothing is written and nothing changes.
     */
    private void insertDocMap(Map docData, String docType, String uniqueID) {
        if (docData != null) {
            String docId = getDocId(docType, uniqueID);
            synchronized (lock) {
                DatabaseHelper databaseHelper = new DatabaseHelper(this.singleton);
                Document doc = databaseHelper.getDocById(docId);
                databaseHelper.updateDocument(doc, docData);
            }
        }
    }

    public void insertRoute(Map routeData, String routeID){
        insertDocMap(routeData, ROUTE_DOC_ID, routeID);
    }
    public void insertDispatch(Map dispatchData, String uuid){
        insertDocMap(dispatchData, DISPATCH_DOC_ID, uuid);
        // Marks the cached notice stale so the next check rescans.
        needCheckNewDispatch = true;
    }
    /**
     * Read-modify-write: copies the stored properties, overwrites one key, and writes the whole
     * map back through insertDispatch.
     */
    public <T> void updateDispatchProperty(String uuid, String property, T new_val){
        Map oldProperties = getDispatchById(uuid);
        Map<String, Object> newProperties = new HashMap<>();
        newProperties.putAll(oldProperties);
        newProperties.put(property, new_val);
        insertDispatch(newProperties, uuid);
        needCheckNewDispatch = true;
    }

    public void insertFleetService(Map fleet_service_data){
        // The unique id is unused here because getDocId resolves fleet records to their type name.
        insertDocMap(fleet_service_data, FLEET_SERVICE, "");
    }
    public String getFleetService() {
        Map fleetService = getDocMapById(FLEET_SERVICE, "");
        // The string is read from the property whose key equals the document id.
        return (fleetService != null) ? (String)fleetService.get(FLEET_SERVICE) : null;
    }
    public void insertFleetAddresses(Map fleet_addr_data){
        insertDocMap(fleet_addr_data, FLEET_ADDRESS, "");
    }
    public String getFleetAddress() {
        Map company_addrs = getDocMapById(FLEET_ADDRESS, "");
        return (company_addrs != null) ? (String) company_addrs.get(FLEET_ADDRESS) : null;
    }
    /**
     * Deletes the document and forces the next notification check to rescan. A failure is
     * printed and leaves the flag unchanged.
     */
    private void deleteDocMap(String docType, String uniqueId) {
        String docId = getDocId(docType, uniqueId);
        synchronized (lock){
            try {
                // The flag is set only after the delete succeeds.
                singleton.database.getDocument(docId).delete();
                needCheckNewDispatch = true;
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        }
    }
    public void deleteDispatchMap(String uuid) {
        deleteDocMap(DISPATCH_DOC_ID, uuid);
    }

    /**
     * One shared instance per database, overwritten by each scan rather than recreated.
     */
    public class NewDispatchNotice{
        public int numNew;
        public int numPreAssign;
        public long lastEditTime;
        public String lastUUID;
        public String getDocId(){
            return RouteDatabase.getDocId(DISPATCH_DOC_ID, lastUUID);
        }
    }
    public NewDispatchNotice getNewDispatchNotifications() {
        // this function queries database to find new unseen dispatches
        Query query = null;
        QueryEnumerator queryResult = null;
        synchronized ( lock ) {
            // Skips the scan when no dispatch write has happened since the last one.
            if (!needCheckNewDispatch) return notice;
            query  = singleton.database.createAllDocumentsQuery();
            try {
                queryResult = query.run();
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        }

        String last_unseen_uuid=null;
        long last_unseen_editTime=0;

        String last_uuid=null;
        long last_editTime=0;
        int numNotifications=0;
        int numPreAssign = 0;

        // Rows are iterated outside the lock, after the query has run.
        for (Iterator<QueryRow> it = queryResult; it.hasNext(); ) {

            QueryRow row = it.next();
            Document foundDocument = row.getDocument().getCurrentRevision().getDocument();
            Map<String, Object> foundProperties = foundDocument.getProperties();
            String status = (String) foundProperties.get("status");
            Boolean hasBeenSeen = (Boolean) foundProperties.get("hasBeenSeen");
            String type = (String) foundProperties.get("type");
            String uuid = (String) foundProperties.get("uuid");
            long editTime=0;
            // Counts only documents whose type is "container", which have a uuid, whose status
            // starts with "pre" in any case, which are not flagged isDeleted, and which have a
            // creationDate.
            if (type != null &&  type.equalsIgnoreCase("container") && uuid != null){
                if(status != null && status.toLowerCase().startsWith("pre")) {
                    if (Boolean.TRUE.equals(foundProperties.get("isDeleted")))
                        continue;
                    if (!foundProperties.containsKey("creationDate"))
                        continue;


                    numPreAssign++;
                    // creationDate serves as the edit time used to pick the newest document.
                    editTime = (long) foundProperties.get("creationDate");
                    // Only an explicit false counts as unseen; a missing hasBeenSeen is treated as
                    // seen. With creation dates 5 and 9 unseen and 7 missing, numNew becomes 2,
                    // the notice points at the 9 document, and 7 is tracked as newest seen.
                    if (hasBeenSeen != null && !hasBeenSeen) {
                        numNotifications++;
                        // The strict comparison keeps the first document found when creation dates
                        // tie.
                        if (last_unseen_editTime < editTime) {
                            last_unseen_editTime = editTime;
                            last_unseen_uuid = uuid;
                        }
                    } else { // most recent already seen pre-assigned dispatch
                        if (last_editTime < editTime) {
                            last_editTime = editTime;
                            last_uuid = uuid;
                        }
                    }
                }
            }
        }
        // Unseen dispatches take priority; otherwise the notice points at the newest seen one, or
        // is cleared when there is none.
        if ( numNotifications > 0) {
            notice.numNew = numNotifications;
            notice.lastUUID = last_unseen_uuid;
            notice.lastEditTime = last_unseen_editTime;
        } else {
            notice.numNew = 0;
            if (last_uuid != null){
                notice.numPreAssign = numPreAssign;
                notice.lastEditTime = last_editTime;
                notice.lastUUID = last_uuid;
            } else {
                notice.numPreAssign = numPreAssign;
                notice.lastEditTime = 0;
                notice.lastUUID = null;
            }
        }
        // Later calls return this notice unchanged until a dispatch is written or deleted.
        needCheckNewDispatch = false;

        return notice;
    }
    public void isThereNewDispatch() {}
}
