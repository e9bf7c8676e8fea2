/*
 * Gives the app a native library folder before MyApplication starts.
 */
package com.jalriren.hawk_android;

/**
 * The app under Robolectric (which uses a class named Test + the Application's name in its
 * package): an installed app has a native library folder, Robolectric's package leaves it unset,
 * and Fresco's SoLoader reads it at start. Everything else is MyApplication itself.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        // Only fills it when unset, and must run before super.onCreate(), which reads it.
        if (getApplicationInfo().nativeLibraryDir == null)
            getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        super.onCreate();
    }
}
