/*
 * Stores and looks up Couchbase Lite documents in the database held by Singleton, and tags each
 * inserted document with a "type" property. Inserts, updates and the all-documents query run under
 * this instance's lock. Lookups run the full query and then filter the rows in memory by type,
 * ignoring case, and by exact property values. The equipment helpers use that filter to load
 * Equipment objects. They can also update the first document with a matching equipmentId, or
 * insert a new one when there is none.
 */
package com.jalriren.database;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.jalriren.controls.intf.DatabaseHelperIntf;
import com.jalriren.data_model.Equipment;
import com.jalriren.hawk_android.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper implements DatabaseHelperIntf {

    Singleton singleton;
    /**
     * The lock belongs to each instance, so separately created helpers do not serialize against
     * each other.
     */
    private final Object lock = new Object();

    public DatabaseHelper(Singleton _singleton) {
        singleton = _singleton;
    }

    /**
     * The caller's map is changed in place: "__v" is removed and "type" is set, so the map must be
     * mutable. A save failure is only printed, and the caller is not told.
     */
    @Override
    public void insertNewDocument(String documentType, Map<String, Object> documentDictionary) {

        synchronized (lock) {

            Document document = singleton.database.createDocument();

            // __v is dropped before the new document is saved
            try {

                if(documentDictionary.containsKey("__v")){
                    documentDictionary.remove("__v");
                }
                documentDictionary.put("type", documentType);
                document.putProperties(documentDictionary);
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like insertNewDocument but returns the saved document, or null when saving threw.
     */
    public Document getDocAfterInsertNewDocument(String documentType, Map<String, Object> documentDictionary) {

        Document document = null;

        synchronized (lock) {

            document = singleton.database.createDocument();

            // __v is dropped before the new document is saved
            try {

                if (documentDictionary.containsKey("__v")) {
                    documentDictionary.remove("__v");
                }
                documentDictionary.put("type", documentType);
                document.putProperties(documentDictionary);
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                document = null;
            }
        }

        return document;
    }

    public Boolean updateDocument(Document doc, final Map docData) {

        // Null inputs are reported on standard output and return before any lock or database
        // access.
        if (docData == null) {
            System.out.println("BUGGGYYYY, docData is null!!!");
            return false;
        }else if(doc == null){
            System.out.println("BUGGGYYYY, doc is null!!!");
            return false;
        }

        synchronized (lock) {

            try {
                // The updater copies the current user properties and puts every docData entry over
                // them. Keys absent from docData keep their stored values, and keys present in it
                // are overwritten. Returning true asks Couchbase to save the new revision.
                doc.update(new com.couchbase.lite.Document.DocumentUpdater() {
                    @Override
                    public boolean update(UnsavedRevision newRevision) {

                        Map<String, Object> properties = newRevision.getUserProperties();
                        properties.putAll(docData);

                        newRevision.setUserProperties(properties);
                        return true;
                    }
                });
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the first document of the type whose "uuid" equals the given string. It returns null
     * when none matches or the query failed.
     */
    public Document getDocumentWithUUID(String doc_type, String uuid) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        ArrayList<Document> docs = findDocumentsWithParams(doc_type, params);
        return (docs == null || docs.isEmpty()) ? null : docs.get(0);
    }


    /**
     * Returns the properties of the first matching document, or null when nothing matches or the
     * query failed.
     */
    @Override
    public Map<String, Object> getDocProperties(String documentType, Map<String, Object> params) {
        Map<String, Object> docProp = null;
        ArrayList docs = findDocumentsWithParams(documentType, params);
        if (docs != null && docs.size() > 0) {
            Document foundDocument = (Document) docs.get(0);
            docProp = foundDocument.getProperties();
        }
        return docProp;
    }

    /**
     * Scans every document and keeps those whose "type" equals documentType, ignoring case, and
     * that match every entry of params. An empty params map matches every document of the type.
     * Returns null if the query threw; otherwise returns a list, possibly empty.
     */
    @Override
    public ArrayList findDocumentsWithParams(String documentType, Map<String, Object> params) {
        ArrayList<Document> results = new ArrayList<>();
        QueryEnumerator queryResult = null;

        synchronized (lock) {
            Query query = singleton.database.createAllDocumentsQuery();
            try {
                queryResult = query.run();

            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        }

        // Only running the query is under the lock; the rows are iterated outside it.
        if (queryResult == null) {
            results = null;

        } else {
            for (QueryRow row : queryResult) {
                Document e = row.getDocument();
                // Each row is read through its current revision, and that revision's document is
                // what gets returned.
                Document foundDocument = e.getCurrentRevision().getDocument();
                Map<String, Object> foundProperties = foundDocument.getProperties();
                String type = (String) foundProperties.get("type");

                if (type != null && type.equalsIgnoreCase(documentType)) {

                    Integer paramsMatched = 0;
                    if (params.size() > 0) {
                        for (Map.Entry<String, Object> pair : params.entrySet()) {
                            String key = pair.getKey();
                            Object obj = pair.getValue();

                            // A key must be present to count. A stored null matches only a null
                            // param, and other values use equals, which depends on type: a stored
                            // Integer 5 does not match a Long 5.
                            if (foundProperties.containsKey(key)) {

                                // If properties has the key but the value is null and object is also null, then count it as a match
                                if (foundProperties.get(key) == null) {
                                    if (obj == null) {
                                        paramsMatched++;
                                    }
                                } else if (foundProperties.get(key).equals(obj)) {
                                    paramsMatched++;
                                }
                            }
                        }
                    }

                    // Example: params {uuid: "a"} and a document whose uuid is "a" give one match
                    // for one param, so the document is kept.
                    if (params.size() == 0 || paramsMatched == params.size()) {
                        results.add(foundDocument);
                    }
                }
            }
        }

        return results;
    }

    /**
     * Loads equipment documents of the given type in query order. It returns the first one whose
     * component number passes sameInComponentNum, or null. If the query failed, results is null
     * and results.size() throws NullPointerException.
     */
    @Override
    public Equipment getEquipByTypeNum(String equipType, String num){

        Equipment equipItem = null;

        Map<String, Object> searchMap  = new HashMap<>();
        searchMap.put("equipmentType", equipType);
        ArrayList results = findDocumentsWithParams("equipment", searchMap);

        for (int i=0; i < results.size(); i++) {

            Document equipmentDoc = (Document) results.get(i);

            equipItem = new Equipment().initialize();
            equipItem.loadEquipmentFromHashMap(equipmentDoc.getProperties());

            if (equipItem.sameInComponentNum(num)) {
                return equipItem;
            }
        }
        return null;
    }

    /**
     * Matches on equipmentId. The first matching equipment document is updated by merging the
     * equipment's map into it; with no match, a new "equipment" document is inserted. Both writes
     * go through a second DatabaseHelper on the same Singleton, whose lock is separate from this
     * one's.
     */
    @Override
    public void upsertEquipment(Equipment equip){

        DatabaseHelper dbHelp = new DatabaseHelper(singleton);
        Map<String, Object> searchMap  = new HashMap<>();
        searchMap.put("equipmentId", equip.equipmentId);
        ArrayList results = findDocumentsWithParams("equipment", searchMap);

        if(results.size() > 0){
            Document foundDoc = (Document) results.get(0);
            dbHelp.updateDocument(foundDoc, equip.getEquipmentAsHashMap());
        } else {
            dbHelp.insertNewDocument("equipment", equip.getEquipmentAsHashMap());

        }
    }

    /**
     * Returns null when the database is not open; an unknown id gives a new, unsaved document.
     */
    public Document getDocById(String docId) {
        Document doc = null;
        if (singleton.database != null) {
            doc = singleton.database.getDocument(docId);
            if(doc != null && doc.getCurrentRevision() != null) {
                // prefer the document of the current revision
                Document doc_cur = doc.getCurrentRevision().getDocument();
                if (doc_cur != null) doc = doc_cur;
            }
        }
        return doc;
    }

    @Override
    public Map<String, String> getRouteById(String route_id){

        // Delegates to the route database held by Singleton; the document database is not touched
        // here.
        return singleton.routeDatabase.getRouteById(route_id);
    }

    /**
     * Builds one Equipment per equipment document of the type, in query order. The list is empty
     * when nothing matches.
     */
    @Override
    public ArrayList<Equipment> getEquipListByType(String equip_type){

        ArrayList<Equipment> equip_list = new ArrayList<>();

        Map<String, Object> searchMap = new HashMap<>();
        searchMap.put("equipmentType", equip_type);
        ArrayList results = findDocumentsWithParams("equipment", searchMap);

        for (int i=0; i < results.size(); i++) {

            Document equipmentDoc = (Document) results.get(i);
            Equipment equipmentItem = new Equipment().initialize();
            equipmentItem.loadEquipmentFromHashMap(equipmentDoc.getProperties());
            equip_list.add(equipmentItem);
        }

        return equip_list;
    }
}
