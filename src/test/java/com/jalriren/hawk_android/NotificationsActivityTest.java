/*
 * Robolectric tests of the violations list. Each test opens the screen through the intent the
 * feature grid starts, then reads the ListView's adapter. Each adapter item is a HashMap keyed by
 * "type" and "checkResult", and a row's text is read from the view the adapter draws for it. The
 * Singleton is shared by the whole process, so the @After hook clears the location a test sets.
 * One test feeds Driving events into the logs and waits in real time for a red result. The others
 * set up the shadow LocationManager first, because they check the screen's reaction right after
 * setup().
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.rules.CheckResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Date;
import java.util.HashMap;

/**
 * The violations screen, opened as the feature grid's "VIOLATIONS" opens it, on a device in
 * Chinese (the app picks its terms by the device's language as it starts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class NotificationsActivityTest {

    /**
     * One hour in milliseconds, so 13 * H is 46,800,000 ms.
     */
    static final long H = 3600000L;

    /**
     * The coordinator takes whole seconds, so ts / 1000 drops the milliseconds: 5,999 ms becomes 5
     * s.
     */
    static void addEvent(DrivingLog log, String status, long ts) {
        Singleton.getInstance().singletonCoordinator.addNewEventByNameSubSecComment(status, null, ts / 1000, "", "", log);
    }

    @SuppressWarnings("unchecked")
    static CheckResult checkResult(ListView list, int row) {
        // A row without a "checkResult" key gives null here, which redRow skips.
        return (CheckResult) ((HashMap<String, Object>) list.getAdapter().getItem(row)).get("checkResult");
    }

    /**
     * Scans the rows in order and returns the first with RED severity, or -1 when there is none or
     * the list is empty.
     */
    static int redRow(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CheckResult result = checkResult(list, i);
            if (result != null && result.severity == CheckResult.Severity.RED)
                return i;
        }
        return -1;
    }

    /**
     * Every test instance gets the same process-wide object, so state set here outlives the test.
     */
    Singleton singleton = Singleton.getInstance();
    /**
     * The tests switch this manager's providers and last fix through its shadow.
     */
    LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

    @After
    public void forgetTheLocation() {
        // Without this, a fix set by one test would already be present when the next test opens
        // the screen.
        singleton.setCurrentLocation(null);
    }

    /**
     * The activity is built from the intent the home screen actually started, so it gets the
     * grid's extras; setup() runs it through to resumed.
     */
    static NotificationsActivity openViolations() {
        AppCompatActivity home = FeatureGrid.tap("VIOLATIONS", R.drawable.violations);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
    }

    /** The screen's first row of the type, or -1. */
    @SuppressWarnings("unchecked")
    static int row(ListView list, String type) {
        // Calls equals on type, so a row with no "type" entry doesn't throw, but type itself must
        // not be null.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (type.equals(((HashMap<String, Object>) list.getAdapter().getItem(i)).get("type")))
                return i;
        return -1;
    }

    /** The row's text as the screen draws it. */
    static String label(ListView list, int row) {
        // Asks the adapter for a fresh view with nothing to recycle, so the text is what getView
        // sets for the current item.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void aBrokenRuleShowsAsARedRowWithinASecond() throws Exception {
        SingletonCoordinator coordinator = singleton.singletonCoordinator;
        // The list is taken before any events exist, so the later check relies on the screen
        // refreshing this same adapter.
        ListView list = openViolations().findViewById(R.id.tableView);

        // driving on for 13 hours (the Canadian shift limit, the default rules) from a day's log
        // into today's, whose first event keeps the status the day started with
        DrivingLog today = singleton.getLogForToday();
        // Measured on the real clock, because the checker compares event times with real time.
        long drivingStart = System.currentTimeMillis() - 13 * H;
        addEvent(coordinator.getLogForDate(new Date(drivingStart)), "Driving", drivingStart);
        // If today's log starts after the driving began, the driving spans two logs, so today's
        // log also gets a Driving event one second after its start.
        if (today.date.getTime() > drivingStart)
            addEvent(today, "Driving", today.date.getTime() + 1000);
        // the checker reads the logs when it is built, as at the app's start
        coordinator.renewRuleChecker(-1, null);

        // the coordinator checks the rules every second and takes new results every 3 s
        long deadline = System.currentTimeMillis() + 60000;
        // Polls every 100 ms in real time, up to 60 s, because the checks run on their own
        // schedule and not on the paused main looper.
        while (coordinator.hasWarningToShow(null) <= 0 && System.currentTimeMillis() < deadline)
            Thread.sleep(100);
        // Fails here if the deadline passed before any warning arrived.
        assertTrue(coordinator.hasWarningToShow(null) > 0);

        // Runs one second of work posted to the main looper, which is how the screen takes the new
        // result within the second the test name promises.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int row = redRow(list);
        assertTrue(row >= 0);
        // The red row must show the result's getSpecDesc() exactly as drawn.
        assertEquals(checkResult(list, row).getSpecDesc(), label(list, row));
    }

    @Test
    public void withoutAnyLocationTheGpsWarningLeadsToTheLocationSettings() {
        singleton.setCurrentLocation(null);
        // With both providers off the app has no source of location at all.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        NotificationsActivity violations = openViolations();
        // the tracker finds GPS and network off and asks for them
        assertEquals("GPS/Network Disabled", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ListView list = violations.findViewById(R.id.tableView);
        // The warning row is found by its "type" entry, not by its position.
        int row = row(list, "gps_warning");
        assertTrue(row >= 0);
        // The text is in Chinese because of the class's zh-rCN qualifier.
        assertEquals("无法获取有效GPS定位数据", label(list, row));

        // Passes a freshly built row view, with the row index as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking the row opens a second dialog, titled with the gps_disabled string.
        assertEquals(violations.getString(R.string.gps_disabled), shadowOf(settings).getTitle());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's handler posts its work, so the looper must run before the started activity
        // can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(violations).getNextStartedActivity().getAction());
    }

    @Test
    public void aGpsFixReadOnTheScreenClearsTheGpsWarning() {
        singleton.setCurrentLocation(null);
        // Granting fine location lets the app read the provider's last known fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(49.28);
        fix.setLongitude(-123.12);
        fix.setTime(System.currentTimeMillis());
        // The fix is in place before the screen opens, so the screen finds it as it starts.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // High-accuracy mode makes the settings report location as on, matching the enabled
        // provider.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

        ListView list = openViolations().findViewById(R.id.tableView);

        // Opening the screen copied the fix into the singleton, and both its location and its
        // longitude field carry it.
        assertEquals(49.28, singleton.getCurrentLocation().getLatitude(), 1e-9);
        assertEquals(-123.12, singleton.longitude, 1e-9);
        // -1 means no gps_warning row: the warning is gone once a fix is known.
        assertEquals(-1, row(list, "gps_warning"));
    }
}
