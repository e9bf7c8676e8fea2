/*
 * Fetches one route from the server in the background once a user is signed in, and reports
 * completion to an optional listener. initialize must be called first, since it fills app and the
 * static singleton that getRoute reads for the preferences check. getRoute passes the route id to
 * a doGetRoute task, whose doInBackground calls APIConnect.getRoute and whose onPostExecute logs
 * the returned map and calls getRouteCompleted.
 */
package com.jalriren.hawk_android.api_sync;

import android.os.AsyncTask;
import android.util.Log;

import com.jalriren.controls.singleton.HawkEyeJSON;
import com.jalriren.hawk_android.APIConnect;
import com.jalriren.hawk_android.BackgroundMultiTaskHelper;
import com.jalriren.hawk_android.MyApplication;
import com.jalriren.hawk_android.SecurePreferences;
import com.jalriren.hawk_android.Singleton;

import java.util.Map;

/**
 * The Class RouteSync.
 */
public class RouteSync {

    /**
     * The m listener.
     */
    Listener mListener = null;

    /**
     * The app.
     */
    protected MyApplication app;

    /**
     * The singleton.
     */
    private static Singleton singleton;
    private static HawkEyeJSON hawkJSON;

    public void setListener(final Listener l) {
        mListener = l;
    }

    /**
     * Initialize.
     *
     * @param listener the listener
     * @return the route sync
     */
    public RouteSync initialize(final Listener listener) {
        setListener(listener);

        app = MyApplication.get();
        singleton = Singleton.getInstance();
        hawkJSON = singleton.getHawkEyeJSON();

        return this;
    }

    /**
     * Gets the route.
     *
     * @param routeID the route ID
     */
    public void getRoute(final String routeID) {
        // Same personID check as DispatchSync.getDispatches; when the key is missing no request is
        // made and the listener is never called.
        final SecurePreferences prefs = new SecurePreferences(app.getApplicationContext(), singleton.securePreferencesKey, singleton.securePreferencesValue, true);
        if (prefs.containsKey("personID")) {
            BackgroundMultiTaskHelper.execute(new doGetRoute(), new String[]{routeID});
        } else {
            System.out.println("User not signed in - program did not enter getLogs method.");
        }
    }

    /**
     * Callback for route sync events.
     */
    public interface Listener {

        /**
         * Get route completed.
         */
        public void getRouteCompleted();
    }


    /**
     * The Class doGetRoute.
     */
    @SuppressWarnings("rawtypes")
    private class doGetRoute extends AsyncTask<String, String, Map> {

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Map doInBackground(String... routeID) {
            final APIConnect apiConnect = new APIConnect();

            // Only the first argument is used; getRoute always passes exactly one id, and
            // DispatchSync may pass a null route.
            final String id = routeID[0];
            Map routeData = apiConnect.getRoute(id);

            return routeData;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(final Map result) {

            Log.e("GET ROUTE result: ", result + "");
            // The listener is optional; DispatchSync builds RouteSync with null, so its fetches
            // only produce the log line.
            if (mListener != null) {
                mListener.getRouteCompleted();
            }
        }
    }
}
