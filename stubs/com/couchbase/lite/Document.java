// Stands in for Couchbase Lite 1.x (com.couchbase.lite.Document): a document of a Database, read
// through its current revision. getDocument(id) gives a document that may not be saved yet: until
// its first save (and again once deleted) getCurrentRevision() and getProperties() are null.
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

public class Document {

    /**
     * Changes a new revision in place; returning false cancels the update.
     */
    public interface DocumentUpdater {
        boolean update(UnsavedRevision newRevision);
    }

    private final Database database;
    private final String documentId;

    Document(Database database, String documentId) {
        this.database = database;
        this.documentId = documentId;
    }

    public String getId() {
        return documentId;
    }

    public SavedRevision getCurrentRevision() {
        Map<String, Object> properties = database.getLiveProperties(documentId);
        return properties == null ? null : new SavedRevision(this, properties);
    }

    /**
     * The current revision's properties, _id and _rev included (read-only); null if the document
     * was never saved or is deleted.
     */
    public Map<String, Object> getProperties() {
        SavedRevision revision = getCurrentRevision();
        return revision == null ? null : revision.getProperties();
    }

    public Object getProperty(String key) {
        SavedRevision revision = getCurrentRevision();
        return revision == null ? null : revision.getProperty(key);
    }

    public boolean isDeleted() {
        return database.isDeleted(documentId);
    }

    /**
     * Saves properties as a new revision. A document already saved needs its current "_rev" in
     * properties (as getProperties() gives it), else 409.
     */
    public SavedRevision putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        Map<String, Object> body = new HashMap<>(properties);
        String prevRevId = (String) body.remove("_rev");
        body.remove("_id");
        return database.putRevision(this, prevRevId, body, false);
    }

    /**
     * Hands the updater a copy of the current revision (empty if none) and saves what it leaves,
     * calling it again on a fresh copy if another save came first. Returns null if the updater
     * cancels.
     */
    public SavedRevision update(DocumentUpdater updater) throws CouchbaseLiteException {
        while (true) {
            UnsavedRevision newRevision = new UnsavedRevision(this, getCurrentRevision());
            if (!updater.update(newRevision)) {
                return null;
            }
            try {
                return newRevision.save();
            } catch (CouchbaseLiteException e) {
                if (e.getCBLStatus().getCode() != Status.CONFLICT) {
                    throw e;
                }
            }
        }
    }

    /**
     * Replaces the current revision with a tombstone; 404 if the document is not saved or
     * already deleted.
     */
    public void delete() throws CouchbaseLiteException {
        SavedRevision revision = getCurrentRevision();
        if (revision == null) {
            throw new CouchbaseLiteException("Document " + documentId + " is missing or deleted", new Status(Status.NOT_FOUND));
        }
        database.putRevision(this, revision.getId(), null, true);
    }

    Database getDatabase() {
        return database;
    }
}
