// Stands in for Couchbase Lite 1.x (com.couchbase.lite.UnsavedRevision): a new revision being
// built on the current one (or on none, for a document not yet saved), handed to a
// Document.DocumentUpdater.
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

public class UnsavedRevision {

    private final Document document;
    private final String parentRevId;
    private Map<String, Object> userProperties = new HashMap<>();

    UnsavedRevision(Document document, SavedRevision parent) {
        this.document = document;
        this.parentRevId = parent == null ? null : parent.getId();
        if (parent != null) {
            setUserProperties(parent.getProperties());
        }
    }

    /**
     * A changeable copy of the properties without the "_" keys (_id, _rev); empty for a new
     * document.
     */
    public Map<String, Object> getUserProperties() {
        return new HashMap<>(userProperties);
    }

    /**
     * Replaces the revision's properties; "_" keys are ignored, as _id and _rev are kept.
     */
    public void setUserProperties(Map<String, Object> userProperties) {
        Map<String, Object> properties = new HashMap<>();
        for (Map.Entry<String, Object> entry : userProperties.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                properties.put(entry.getKey(), entry.getValue());
            }
        }
        this.userProperties = properties;
    }

    /**
     * Package-private here, unlike Couchbase Lite, whose UnsavedRevision.save() is public and can
     * be called by app code.
     */
    SavedRevision save() throws CouchbaseLiteException {
        return document.getDatabase().putRevision(document, parentRevId, userProperties, false);
    }
}
