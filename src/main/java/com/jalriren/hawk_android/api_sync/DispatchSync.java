/*
 * Pushes locally changed container documents to the server and pulls the server's dispatched
 * containers into the local Couchbase Lite database. initialize must run first: it stores the
 * listener and fills the app field and the static singleton field that both later steps read.
 * sendDispatches and getDispatches each hand a task to BackgroundMultiTaskHelper. The send task
 * clears needsToSync on local documents whose uuid came back in a 200 response, then tells the
 * listener. The get task deletes aged documents, updates or inserts containers, starts route
 * fetches through RouteSync and broadcasts how many changed.
 */
package com.jalriren.hawk_android.api_sync;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.jalriren.controls.singleton.HawkEyeJSON;
import com.jalriren.data_model.Container;
import com.jalriren.database.DatabaseHelper;
import com.jalriren.hawk_android.APIConnect;
import com.jalriren.hawk_android.BackgroundMultiTaskHelper;
import com.jalriren.hawk_android.MyApplication;
import com.jalriren.hawk_android.SecurePreferences;
import com.jalriren.hawk_android.Singleton;
import com.jalriren.rules.RuleUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The Class DispatchSync.
 */
public class DispatchSync {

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
    /**
     * Static like singleton and assigned in initialize, so every instance shares the value from
     * the most recent initialize call.
     */
    private static HawkEyeJSON hawkJSON;

    /**
     * The send task calls sendDispatchesCompleted on this listener from onPostExecute, so it must
     * be set before a send finishes.
     */
    public void setListener(final Listener l) {
        mListener = l;
    }

    /**
     * Initialize.
     *
     * @param listener the listener
     * @return the dispatch sync
     */
    public DispatchSync initialize(final Listener listener) {
        setListener(listener);

        // sendDispatches and getDispatches read app and singleton for preferences and the
        // database, so these must be filled before either is called.
        app = MyApplication.get();
        singleton = Singleton.getInstance();
        hawkJSON = singleton.getHawkEyeJSON();

        return this;
    }

    /**
     * Send dispatches.
     */
    public void sendDispatches() {
        // The network call runs off the main thread; its result is handled in
        // doSendDispatch.onPostExecute on the main thread.
        BackgroundMultiTaskHelper.execute(new doSendDispatch());
    }

    /**
     * Gets the dispatches.
     */
    public void getDispatches() {
        // The personID key is taken as the sign-in marker: without it no fetch is started and only
        // a console line is printed.
        final SecurePreferences prefs = new SecurePreferences(app.getApplicationContext(), singleton.securePreferencesKey, singleton.securePreferencesValue, true);
        if (prefs.containsKey("personID")) {
            BackgroundMultiTaskHelper.execute(new doGetDispatches());
        } else {
            System.out.println("User not signed in - program did not enter getLogs method.");
        }
    }

    /**
     * Callback for dispatch sync events.
     */
    public interface Listener {

        /**
         * Send dispatches completed.
         */
        public void sendDispatchesCompleted();
    }

    /**
     * The Class doSendDispatch.
     */
    @SuppressWarnings("rawtypes")
    private class doSendDispatch extends AsyncTask<String, String, APIConnect.APIConnectResponseObject> {

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected APIConnect.APIConnectResponseObject doInBackground(String... args) {
            APIConnect apiConnect = new APIConnect();
            // The returned object carries the response code, content, any exception and a params
            // map, whose containers entry is read in onPostExecute.
            return apiConnect.sendDispatch();
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(APIConnect.APIConnectResponseObject apiResponse) {

            try {
                // A null response still calls the listener as finished, while a response carrying
                // an exception is only printed and the listener is not called.
                if (apiResponse == null) {
                    System.out.println("Null api");
                    mListener.sendDispatchesCompleted();
                } else if (apiResponse.exception != null) {
                    System.out.println("Stack trace exception: " + apiResponse.exception);
                } else {
                    int responseCode = apiResponse.responseCode;
                    String responseContent = apiResponse.responseContent;

                    // Each local document whose uuid matches a sent container is marked
                    // needsToSync=false, only when the response code is 200.
                    if (responseCode == 200 && apiResponse.params.containsKey("containers")) {
                        // Raw cast: each element is expected to be a map with a uuid entry,
                        // compared below against every local document.
                        ArrayList<Map<String, Object>> containers = (ArrayList) apiResponse.params.get("containers");

                        final Query query = singleton.database.createAllDocumentsQuery();
                        QueryEnumerator rows = null;
                        try {
                            rows = query.run();
                        } catch (CouchbaseLiteException e1) {
                            e1.printStackTrace();
                        }
                        // Every local document is checked against every container, so the work
                        // grows with documents times containers.
                        Iterator<QueryRow> it = rows;
                        while (it.hasNext()) {
                            QueryRow row = it.next();
                            final Document existingDoc = row.getDocument().getCurrentRevision().getDocument();
                            final Map<String, Object> properties = existingDoc.getProperties();
                            for (int i = 0; i < containers.size(); i++) {
                                Map<String, Object> container = containers.get(i);
                                // Documents lacking type or uuid are skipped; the container's uuid
                                // is the receiver of equals, so it must be present.
                                if (properties.get("type") != null && properties.get("uuid") != null && container.get("uuid").equals(properties.get("uuid"))) {
                                    boolean success = false;
                                    final Map<String, Object> updatedProps = new HashMap<>();
                                    // The update is built on a copy of the current properties,
                                    // with only needsToSync changed.
                                    updatedProps.putAll(existingDoc.getProperties());
                                    updatedProps.put("needsToSync", false);
                                    // 409 is a revision conflict: it retries with the map rebuilt
                                    // from the latest revision. Any other error stops the loop.
                                    do {
                                        try {
                                            existingDoc.putProperties(updatedProps);
                                            success = true;
                                            com.couchbase.lite.util.Log.e("DISPATCH_UPDATED", "set a container of " + existingDoc.getId() + " to not need to sync again");
                                        } catch (CouchbaseLiteException e) {
                                            if (e.getCBLStatus().getCode() != 409) {
                                                e.printStackTrace();
                                                success = true;
                                            } else {
                                                updatedProps.clear();
                                                updatedProps.putAll(existingDoc.getProperties());
                                                updatedProps.put("needsToSync", false);
                                            }
                                        }
                                    } while (!success);
                                }
                            }
                        }
                    }

                    // Only a 200 response calls the listener; any other code just prints the
                    // response, so the caller gets no completion signal.
                    if (responseCode == 200) {
                        System.out.println("Got HTTP response " + responseCode + " with content: " + responseContent);
                        mListener.sendDispatchesCompleted();
                    } else {
                        System.out.println("Got HTTP response " + responseCode + " with content: " + responseContent);
                    }
                }
            } catch (Exception e) {
                // An exception thrown anywhere above is printed here, and the listener is not
                // called in that case.
                e.printStackTrace();
            }
        }
    }

    /**
     * The Class doGetDispatches.
     */
    @SuppressWarnings("rawtypes")
    private class doGetDispatches extends AsyncTask<String, Void, Boolean> {
        /**
         * Update containers.
         *
         * @param containers the containers
         * @return the boolean
         */
        private Boolean updateContainers(List containers) {
            // Returns false only for a null list; otherwise true, even when the database query or
            // a save failed and was only printed.
            Boolean result;

            if (containers == null) {
                result = false;
            } else {
                int numberIntermodalUpdates = 0;
                // Taken once so every document in this run is aged against the same instant.
                final Date nowDate = Calendar.getInstance().getTime();
                // Get current stored documents
                final Query query = singleton.database.createAllDocumentsQuery();

                try {
                    // One enumerator is walked once per incoming container and reset after each
                    // pass, so each container sees every local row.
                    QueryEnumerator rows = query.run();


                    /*
                     * For each incoming container data, find a matching local
					 * container. If there is not currently a container, make a
					 * new one. If there is that container, update it.
					 */
                    for (int i = 0; i < containers.size(); i++) {
                        // Containers without status or uuid are ignored entirely: neither matched,
                        // updated nor inserted.
                        Map container = (HashMap) containers.get(i);
                        if (container.get("status") != null && container.get("uuid") != null) {
                            Boolean updated = false;
                            Iterator<QueryRow> it = rows;
                            while (it.hasNext()) {
                                QueryRow row = it.next();
                                // Rows whose document has no current revision, such as deleted
                                // ones, are skipped.
                                if (row.getDocument().getCurrentRevision() == null) {
                                    continue;
                                }
                                Document existingDoc = row.getDocument().getCurrentRevision().getDocument();
                                Map<String, Object> properties = existingDoc.getProperties();
                                if (properties.get("uuid").equals(container.get("uuid"))) {
                                    // The flag is set on any uuid match before the age and date
                                    // checks, so a matching document that is deleted for age, or
                                    // is not older, still prevents inserting a new one.
                                    updated = true;
                                }

                                // Every local document is expected to hold a Long lastEditDate in
                                // epoch milliseconds.
                                final Long existantLastEditDate = (Long) properties.get("lastEditDate");

                                // Documents older than ten days are removed
                                if (existantLastEditDate < nowDate.getTime() - 10 * 86400000) {
                                    // 10 * 86400000 is 864,000,000 ms; with now at
                                    // 1,700,000,000,000 the cutoff is 1,699,136,000,000, and any
                                    // document edited before it is deleted, whatever its uuid or
                                    // type.
                                    try {
                                        existingDoc.delete();
                                    } catch (CouchbaseLiteException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Only documents of type container are updated; other types
                                    // are still subject to the age deletion above.
                                    if (properties.get("type").equals("container")) {
                                        // The update needs a strictly newer incoming lastEditDate
                                        // and a uuid match; an equal date leaves the document
                                        // unchanged.
                                        final Long incomingLastEditDate = (Long) container.get("lastEditDate");

                                        // Only update if incomingLastEditDate is
                                        // newer
                                        if (existantLastEditDate < incomingLastEditDate && properties.get("uuid").equals(container.get("uuid"))) {
                                            // Set hasBeenSeen
                                            if (container.get("status").equals("delivered")) {
                                                // delivered marks it seen, pending keeps whatever
                                                // hasBeenSeen the incoming map holds, and any other
                                                // status marks it unseen.
                                                container.put("hasBeenSeen", true);
                                            } else if (!container.get("status").equals("pending")) {
                                                container.put("hasBeenSeen", false);
                                            }

                                            // Get the route
                                            final RouteSync mRouteSync = new RouteSync().initialize(null);
                                            // The route fetch starts before the null check below,
                                            // so it runs even when the container has no route.
                                            mRouteSync.getRoute((String) container.get("route"));
                                            if (container.get("route") != null) {
                                                // Changed a route
                                                singleton.mRouteControl.updateRouteContainer(container);
                                            }

                                            // Re-reads the current revision so the merge starts
                                            // from the latest stored properties.
                                            final Document doc = row.getDocument().getCurrentRevision().getDocument();
                                            updateExistingContainer(doc, container);
                                            // Updated containers are counted whatever their
                                            // status.
                                            numberIntermodalUpdates++;
                                        }
                                    }
                                }
                            }
                            // Without this reset the next incoming container would find the
                            // enumerator exhausted, match nothing and be inserted as new.
                            rows.reset();

                            if (!updated) {
                                // No local document shared this uuid, so a new one is built from
                                // the incoming map.
                                final Container toContainer = (new Container()).initialize();
                                // Use helper to make a container
                                toContainer.loadContainerFromHashMap(container);
                                if (toContainer.status.equals("delivered")) {
                                    toContainer.hasBeenSeen = true;
                                } else if (!toContainer.status.equals("pending")) {
                                    toContainer.hasBeenSeen = false;
                                    // New containers are counted only when their status is neither
                                    // delivered nor pending, unlike updated ones above.
                                    numberIntermodalUpdates++;
                                }

                                DatabaseHelper databaseHelper = new DatabaseHelper(singleton);

                                // Create a new document in a Couchbase Lite
                                // database

                                databaseHelper.insertNewDocument("container", toContainer.getContainerAsHashMap(singleton.getDatabaseHelper()));
                                // Unlike the update path, a new container starts a route fetch
                                // only when a non-null route is present.
                                if (container.containsKey("route") && container.get("route") != null) {
                                    final RouteSync mRouteSync = new RouteSync().initialize(null);
                                    mRouteSync.getRoute((String) container.get("route"));
                                }

                            }
                        }
                    }
                    /*
                     * If there were some intermodal updates, send a broadcast.
                     */
                    if (numberIntermodalUpdates > 0) {
                        // Sent through LocalBroadcastManager, so only receivers in this app
                        // registered for log.UPDATED get it; dispatchNotify gets the total, e.g.
                        // two updates plus one new in-transit container give 3.
                        Intent intent = new Intent("log.UPDATED");
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(app.getApplicationContext());
                        localBroadcastManager.sendBroadcast(intent);
                        singleton.dispatchNotify(numberIntermodalUpdates);
                    }
                } catch (CouchbaseLiteException e) {
                    // A failed query skips the rest, including the broadcast, yet the method still
                    // returns true.
                    e.printStackTrace();
                }

                result = true;

            }
            return result;
        }

        /**
         * Update existing container.
         *
         * @param existingDoc     the existing doc
         * @param inContainer the container
         */
        private void updateExistingContainer(Document existingDoc, Map<String, Object> inContainer) {

            // Convert our external containers to internal containers
			final Container toContainer = (new Container()).initialize();
            // Incoming data goes through Container so updated documents get the same field layout
            // as inserted ones, which also use getContainerAsHashMap.
            toContainer.loadContainerFromHashMap(inContainer);
            if (existingDoc != null) {
                Map<String, Object> curProperties = existingDoc.getProperties();
                Map<String, Object> newProperties = new HashMap<>();
                newProperties.putAll(curProperties);
                // Current properties go in first and the container's map overwrites them, so keys
                // only in the old document survive while shared keys take the incoming values.
                newProperties.putAll(toContainer.getContainerAsHashMap(singleton.getDatabaseHelper()));
                try {
                    existingDoc.putProperties(newProperties);
                    // This fetch runs only after a successful save with a non-null route;
                    // updateContainers has already started one for the same route, so two can run.
                    if (inContainer.containsKey("route") && inContainer.get("route") != null) {
                        final RouteSync mRouteSync = new RouteSync().initialize(null);
                        mRouteSync.getRoute((String) inContainer.get("route"));
                    }
                } catch (Exception e) {
                    // Any save failure, a revision conflict included, is reported through RuleUtil
                    // with no retry, leaving the document as it was.
                    RuleUtil.exception("DispatchSync", "DispatchSync", e);
                }

            }
        }

        @Override
        protected Boolean doInBackground(String... urls) {

            // Get the containers
            final APIConnect apiConnect = new APIConnect();

            Boolean result;
            try {
                // The list is fetched and merged on this same background thread.
                final List containers = apiConnect.getDispatches();
                result = updateContainers(containers);
            } catch (UnsupportedEncodingException e) {
                // An encoding failure from getDispatches is logged and still reported as a true
                // result.
                e.printStackTrace();
                try {
                    Log.e("CALLING GET DIS", "");
                    result = true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    result = false;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // The result is only logged; no listener is told that a fetch finished.
            Log.e("GET DISPATCH result: ", result + "");
        }
    }
}
