// Stands in for Couchbase Lite 1.x (com.couchbase.lite.Database): a document store kept as one
// JSON file per document in the database's folder, loaded when the database opens. Each saved
// document holds its _id and _rev ("<generation>-<hex>"); a deleted one stays as a tombstone with
// "_deleted": true. A save must name the current revision (a stale _rev gives a 409 conflict).
// Views are mapped when queried.
package com.couchbase.lite;

import com.couchbase.lite.util.Log;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Database {

    private static final ObjectMapper mapper = new ObjectMapper();

    private final File folder;
    // document id -> stored properties (_id, _rev, and _deleted for a tombstone), never changed
    // in place: a save replaces the map
    private final Map<String, Map<String, Object>> stored = new HashMap<>();
    private final Map<String, Document> documents = new HashMap<>();
    private final Map<String, View> views = new HashMap<>();

    Database(File folder) throws CouchbaseLiteException {
        this.folder = folder;
        File[] files = folder.listFiles();
        if (files == null) {
            throw new CouchbaseLiteException("Unable to read database folder " + folder, new Status(Status.INTERNAL_SERVER_ERROR));
        }
        for (File file : files) {
            if (!file.getName().endsWith(".json")) {
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> properties = Collections.unmodifiableMap(mapper.readValue(file, LinkedHashMap.class));
                stored.put((String) properties.get("_id"), properties);
            } catch (IOException e) {
                Log.e("Database", "Skipping unreadable document file " + file, e);
            }
        }
    }

    /**
     * A new document with a unique id; it is not stored until its first save.
     */
    public Document createDocument() {
        return getDocument(UUID.randomUUID().toString());
    }

    /**
     * Returns the document with that id, creating it (unsaved, with no current revision and null
     * properties) if it does not exist; null for a null or empty id. The same id gives the same
     * Document object.
     */
    public synchronized Document getDocument(String documentId) {
        if (documentId == null || documentId.isEmpty()) {
            return null;
        }
        Document document = documents.get(documentId);
        if (document == null) {
            document = new Document(this, documentId);
            documents.put(documentId, document);
        }
        return document;
    }

    /**
     * Returns the view of that name, creating it without a map function if absent.
     */
    public synchronized View getView(String viewName) {
        View view = views.get(viewName);
        if (view == null) {
            view = new View(this, viewName);
            views.put(viewName, view);
        }
        return view;
    }

    /**
     * Returns the view of that name, or null if it was never made or has been deleted.
     */
    public synchronized View getExistingView(String viewName) {
        return views.get(viewName);
    }

    /**
     * A query over every document not deleted, in document id order.
     */
    public Query createAllDocumentsQuery() {
        return new Query(this, null);
    }

    synchronized void removeView(View view) {
        if (views.get(view.getName()) == view) {
            views.remove(view.getName());
        }
    }

    /**
     * The properties of the document's current revision, or null if it was never saved or is
     * deleted.
     */
    synchronized Map<String, Object> getLiveProperties(String documentId) {
        Map<String, Object> properties = stored.get(documentId);
        return (properties == null || isTombstone(properties)) ? null : properties;
    }

    synchronized boolean isDeleted(String documentId) {
        Map<String, Object> properties = stored.get(documentId);
        return properties != null && isTombstone(properties);
    }

    /**
     * Every document not deleted, in document id order.
     */
    synchronized List<Map<String, Object>> getAllLiveProperties() {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> properties : new TreeMap<>(stored).values()) {
            if (!isTombstone(properties)) {
                all.add(properties);
            }
        }
        return all;
    }

    /**
     * Saves a new revision of the document after prevRevId: body as its properties, or a
     * tombstone when deletion is set. prevRevId must be the current revision of a live document;
     * a document never saved or deleted takes null (or its tombstone's revision). Otherwise the
     * save fails with 409.
     */
    synchronized SavedRevision putRevision(Document document, String prevRevId, Map<String, Object> body, boolean deletion) throws CouchbaseLiteException {
        String documentId = document.getId();
        Map<String, Object> current = stored.get(documentId);
        String currentRevId = current == null ? null : (String) current.get("_rev");
        boolean live = current != null && !isTombstone(current);
        if (live ? !currentRevId.equals(prevRevId) : (prevRevId != null && !prevRevId.equals(currentRevId))) {
            throw new CouchbaseLiteException("Conflict saving document " + documentId + " on revision " + prevRevId, new Status(Status.CONFLICT));
        }
        int generation = currentRevId == null ? 1 : Integer.parseInt(currentRevId.substring(0, currentRevId.indexOf('-'))) + 1;

        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("_id", documentId);
        // Couchbase Lite derives the part after the generation from a digest of the revision's
        // content, so the same content saved on the same parent gives the same revision id; this
        // stub uses a random UUID, so every save gives a new id.
        properties.put("_rev", generation + "-" + UUID.randomUUID().toString().replace("-", ""));
        if (deletion) {
            properties.put("_deleted", true);
        } else {
            properties.putAll(body);
        }
        byte[] json;
        try {
            json = mapper.writeValueAsBytes(properties);
        } catch (IOException e) {
            throw new CouchbaseLiteException("Properties of document " + documentId + " are not JSON", e, new Status(Status.BAD_REQUEST));
        }
        try {
            File file = new File(folder, URLEncoder.encode(documentId, "UTF-8") + ".json");
            File temp = new File(folder, file.getName() + ".tmp");
            OutputStream out = new FileOutputStream(temp);
            try {
                out.write(json);
            } finally {
                out.close();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("Unable to replace " + file);
            }
            properties = readMap(json);
        } catch (IOException e) {
            throw new CouchbaseLiteException("Unable to write document " + documentId, e, new Status(Status.INTERNAL_SERVER_ERROR));
        }
        stored.put(documentId, properties);
        return new SavedRevision(document, properties);
    }

    /**
     * Properties as read back from JSON (numbers as Integer, Long or Double), so a value looks the
     * same after a save as after reopening the database.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> readMap(byte[] json) throws IOException {
        return Collections.unmodifiableMap(mapper.readValue(json, LinkedHashMap.class));
    }

    private static boolean isTombstone(Map<String, Object> properties) {
        return Boolean.TRUE.equals(properties.get("_deleted"));
    }
}
