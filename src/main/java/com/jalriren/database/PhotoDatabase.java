/*
 * Finds photo documents by their "uploaded" and "synced" flags in the Couchbase Lite database held
 * by Singleton, and updates documents by id. Both finders run the all-documents query under this
 * instance's lock. They then filter the rows in memory for a "type" of "photo", ignoring case.
 * updateDoc goes through DatabaseHelper, so its merge-and-save rules apply.
 */
package com.jalriren.database;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.jalriren.hawk_android.Singleton;

import java.util.ArrayList;
import java.util.Map;

public class PhotoDatabase {

    Singleton singleton;
    private final Object lock = new Object();

    public PhotoDatabase(Singleton _singleton) {
        singleton = _singleton;
    }

    /**
     * Later matches overwrite doc, so this returns the last photo in query order whose "uploaded"
     * is false. A photo with no "uploaded" flag is skipped. Returns null when none qualifies or
     * the query failed.
     */
    public Document getFirstPhotoToUpload(){

        Document doc = null;
        QueryEnumerator queryResult = null;

        synchronized (lock) {
            Query query = singleton.database.createAllDocumentsQuery();
            try {
                queryResult = query.run();

            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        }

        if (queryResult == null) {
            doc = null;

        } else {
            for (QueryRow row : queryResult) {
                Document e = row.getDocument();
                Document foundDocument = e.getCurrentRevision().getDocument();
                Map<String, Object> foundProperties = foundDocument.getProperties();
                // The casts throw ClassCastException if a document stores these properties with a
                // non-Boolean or non-String value.
                Boolean uploaded = (Boolean) foundProperties.get("uploaded");
                String type = (String) foundProperties.get("type");

                if (type != null && type.equalsIgnoreCase("photo")) {
                    if (uploaded != null && uploaded.equals(false)) {
                        doc = foundDocument;
                    }
                }
            }

        }
        return doc;
    }

    /**
     * Collects the property maps of photos whose "uploaded" is true and "synced" is false; both
     * flags must be present. Returns null both when the query failed and when no photo qualifies,
     * so the result is never an empty list.
     */
    public ArrayList photosToSync(){

        ArrayList<Map<String, Object>> photoDocsToSync = new ArrayList<>();
        QueryEnumerator queryResult = null;

        synchronized (lock) {
            Query query = singleton.database.createAllDocumentsQuery();
            try {
                queryResult = query.run();

            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        }

        if (queryResult == null) {
            photoDocsToSync = null;

        } else {
            for (QueryRow row : queryResult) {
                Document e = row.getDocument();
                Document foundDocument = e.getCurrentRevision().getDocument();
                Map<String, Object> foundProperties = foundDocument.getProperties();
                Boolean uploaded = (Boolean) foundProperties.get("uploaded");
                Boolean synced = (Boolean) foundProperties.get("synced");
                String type = (String) foundProperties.get("type");

                if (type != null && type.equalsIgnoreCase("photo")) {
                    if (uploaded != null && uploaded.equals(true)) {
                        if (synced != null && synced.equals(false)) {
                            photoDocsToSync.add(foundDocument.getProperties());
                        }
                    }
                }
            }

            if (photoDocsToSync.size() == 0) {
                photoDocsToSync = null;
            }
        }

        return photoDocsToSync;
    }

    /**
     * getDocById returns null only when the database is not open, and updateDocument then returns
     * without writing. An unknown id gives a new document that the merge is applied to.
     */
    public void updateDoc(Map docData, String docId){

        DatabaseHelper dbHelper = new DatabaseHelper(singleton);
        Document doc = dbHelper.getDocById(docId);
        dbHelper.updateDocument(doc, docData);

    }

    public Document getDocByUUID(String uuid) {

        return null;
    }
}
