/*
 * Lazily builds one shared instance that holds the application context, and reports whether the
 * active network is connected.
 */
package com.jalriren.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class NetworkHelper {
    private static NetworkHelper instance;
    private Context context;

    private NetworkHelper(Context context) {
        // Storing the application context keeps the long-lived singleton from holding on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads cannot create two instances. The context passed on later
     * calls is ignored.
     */
    public static synchronized NetworkHelper getInstance(Context context) {
        if (instance == null)
            instance = new NetworkHelper(context);
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
