// Stands in for Couchbase Lite 1.x (com.couchbase.lite.CouchbaseLiteException): a failed database
// operation with its status (404 missing, 409 revision conflict, 400 bad input, 500 I/O).
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {

    private final Status status;

    public CouchbaseLiteException(String message, Status status) {
        super(message + " (" + status + ")");
        this.status = status;
    }

    public CouchbaseLiteException(String message, Throwable cause, Status status) {
        super(message + " (" + status + ")", cause);
        this.status = status;
    }

    public Status getCBLStatus() {
        return status;
    }
}
