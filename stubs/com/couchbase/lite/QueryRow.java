// Stands in for Couchbase Lite 1.x (com.couchbase.lite.QueryRow): one row of a query result, with
// its key and the id of the document it came from.
package com.couchbase.lite;

public class QueryRow {

    private final Database database;
    private final String documentId;
    private final Object key;

    QueryRow(Database database, String documentId, Object key) {
        this.database = database;
        this.documentId = documentId;
        this.key = key;
    }

    /**
     * Package-private in this stub; Couchbase Lite makes QueryRow.getKey() public.
     */
    Object getKey() {
        return key;
    }

    public String getDocumentId() {
        return documentId;
    }

    /**
     * The document the row came from, as it stands now.
     */
    public Document getDocument() {
        return database.getDocument(documentId);
    }
}
