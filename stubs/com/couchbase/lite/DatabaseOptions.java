// Stands in for Couchbase Lite 1.x (com.couchbase.lite.DatabaseOptions): whether openDatabase may
// create the database (the storage type asked for makes no difference).
package com.couchbase.lite;

public class DatabaseOptions {

    boolean create;

    public void setCreate(boolean create) {
        this.create = create;
    }

    /**
     * "SQLite" or "ForestDB". The stand-in keeps every database as JSON files, so both give the
     * same storage.
     */
    public void setStorageType(String storageType) {
    }
}
