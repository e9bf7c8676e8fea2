// Stands in for Couchbase Lite 1.x (com.couchbase.lite.Query): a query over all documents (by
// document id) or over a View (by emitted key), ascending unless setDescending(true).
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {

    private final Database database;
    private final View view;
    private boolean descending;

    Query(Database database, View view) {
        this.database = database;
        this.view = view;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    /**
     * The rows as the documents stand now; 404 if the view has no map function.
     */
    public QueryEnumerator run() throws CouchbaseLiteException {
        List<QueryRow> rows;
        if (view != null) {
            rows = view.mapAll();
        } else {
            rows = new ArrayList<>();
            for (Map<String, Object> properties : database.getAllLiveProperties()) {
                String documentId = (String) properties.get("_id");
                rows.add(new QueryRow(database, documentId, documentId));
            }
        }
        if (descending) {
            Collections.reverse(rows);
        }
        return new QueryEnumerator(rows);
    }
}
