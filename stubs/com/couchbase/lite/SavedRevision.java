// Stands in for Couchbase Lite 1.x (com.couchbase.lite.SavedRevision): a stored revision of a
// document; its properties include _id and _rev and cannot be changed.
package com.couchbase.lite;

import java.util.Map;

public class SavedRevision {

    private final Document document;
    private final Map<String, Object> properties;

    SavedRevision(Document document, Map<String, Object> properties) {
        this.document = document;
        this.properties = properties;
    }

    public Document getDocument() {
        return document;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    /**
     * Package-private in this stub; in Couchbase Lite getId() is public and gives the revision id.
     */
    String getId() {
        return (String) properties.get("_rev");
    }
}
