/*
 * Base class for the app tests that need the server: one FleetServer per test class, started
 * before and stopped after, with four system properties set so the app's host settings reach it.
 * Before each test, AsyncTasks are rerouted to a paused executor so nothing runs until drain(),
 * and await() polls conditions that other threads make true. A subclass calls signIn(), then
 * drives the screens and uses awaitEldEvent, broadcasts and notifications to observe the results.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.Event.ELDEvent;
import com.jalriren.controls.ELD.Event.ELDEventLog;
import com.jalriren.server.FleetServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app and its server: MyApplication as the manifest starts it, the fleet server's stand-in on
 * 127.0.0.1 with the app's host settings pointed at it, and the calls the app's timers make.
 * The app's core is one per process, as on a device, so each test class (one JVM, see the pom)
 * holds one test. AsyncTasks queue on Robolectric's paused executor; drain() runs them and posts
 * their results to the main looper. signIn() signs the driver in as the sign-in screen does (the
 * screen itself is AccountSignInActivityTest's).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppWithServerTest {
    static final String EMAIL = "driver@fleet.test", PASSWORD = "s3cret";
    static FleetServer server;
    static String serverURL;

    MyApplication app;
    Singleton singleton;
    APISync apiSync;
    /**
     * Holds every AsyncTask background job until runAll(); there is one executor per test
     * instance.
     */
    PausedExecutorService background = new PausedExecutorService();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new FleetServer(EMAIL, PASSWORD);
        serverURL = server.start(0);
        System.setProperty("fleet.server.url", serverURL);
        System.setProperty("fleet.websocket.url", server.webSocketURL());
        System.setProperty("photos.upload.url", serverURL.substring(0, serverURL.length() - 1));
        System.setProperty("photos.delivery.url", serverURL + "photos/");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void setUp() {
        // Set first, before the test can start any AsyncTask.
        ShadowPausedAsyncTask.overrideExecutor(background);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        singleton = app.getSingleton();
        apiSync = new APISync().initialize(app);
    }

    /**
     * Results posted to the main looper can start new tasks, so it keeps running background work
     * and idling the looper until nothing is queued.
     */
    void drain() {
        do {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.hasQueuedTasks());
    }

    /**
     * Uses the wall clock, not the Robolectric one, because the awaited work runs on real threads.
     * It idles the main looper on each 50 ms poll so their posted results land, and fails after 90
     * s.
     */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    APIConnect.APIConnectResponseObject signIn(String password) throws Exception {
        APIConnect.APIConnectResponseObject response = new APIConnect().signIn(EMAIL, password);
        // Only a 200 reply's body is parsed and handed to the singleton; any other response is
        // just returned to the caller.
        if (response.responseCode == 200) {
            singleton.signIn(new ObjectMapper().readValue(response.responseContent, Map.class));
        }
        return response;
    }

    /** The recorder writes the ELD events on its own timer thread (every 5 s). */
    ELDEvent awaitEldEvent(final EventEnum.ERCode code) throws Exception {
        final ELDEventLog today = singleton.getEventRecorder().getEldEventLogByTimestamp(0);
        final ELDEvent[] found = new ELDEvent[1];
        await("the ELD event " + code, new Callable<Boolean>() {
            public Boolean call() {
                // Scans events until eventGetter gives null and keeps the last one with the code.
                for (int i = 0; today.eventGetter(i) != null; i++) {
                    if (today.eventGetter(i).code == code)
                        found[0] = today.eventGetter(i);
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    List<String> broadcasts(String... actions) {
        // A copy-on-write list, so it can be read while the receiver adds to it.
        final List<String> received = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter);
        return received;
    }

    /**
     * The system's notification manager, for tests to inspect what the app posted.
     */
    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
