// Stands in for Couchbase Lite 1.x (com.couchbase.lite.Manager): opens the app's databases. Each
// database is a folder "<name>.cblite2" under the files folder AndroidContext gives, holding one
// JSON file per document.
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Manager {

    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    private static final Pattern LEGAL_NAME = Pattern.compile("^[a-z][a-z0-9_$()+/-]*$");

    private final File directory;
    private final Map<String, Database> databases = new HashMap<>();

    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
        directory = context.getFilesDir();
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Unable to create directory for: " + directory);
        }
    }

    /**
     * Sets the least level (android.util.Log constants) logged under tag.
     */
    public static void enableLogging(String tag, int logLevel) {
        Log.enableLogging(tag, logLevel);
    }

    /**
     * Returns the open database of that name, loading it from its folder; a missing database is
     * made only when options allow creating it.
     */
    public synchronized Database openDatabase(String name, DatabaseOptions options) throws CouchbaseLiteException {
        if (name == null || !LEGAL_NAME.matcher(name).matches()) {
            throw new CouchbaseLiteException("Invalid database name: " + name, new Status(Status.BAD_REQUEST));
        }
        Database database = databases.get(name);
        if (database == null) {
            File folder = new File(directory, name + ".cblite2");
            if (!folder.isDirectory()) {
                if (!options.create) {
                    throw new CouchbaseLiteException("Database not found: " + name, new Status(Status.NOT_FOUND));
                }
                if (!folder.mkdirs()) {
                    throw new CouchbaseLiteException("Unable to create database folder " + folder, new Status(Status.INTERNAL_SERVER_ERROR));
                }
            }
            database = new Database(folder);
            databases.put(name, database);
        }
        return database;
    }
}
