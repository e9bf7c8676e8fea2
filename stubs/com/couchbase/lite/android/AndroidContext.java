// Stands in for Couchbase Lite 1.x (com.couchbase.lite.android.AndroidContext): gives the Manager
// the app's files folder, under which the databases are kept.
package com.couchbase.lite.android;

import android.content.Context;

import java.io.File;

public class AndroidContext {

    private final Context wrappedContext;

    public AndroidContext(Context wrappedContext) {
        this.wrappedContext = wrappedContext;
    }

    public File getFilesDir() {
        return wrappedContext.getFilesDir();
    }
}
