package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.Event.ELDEvent;
import com.jalriren.controls.ELD.Event.ELDEventLog;
import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.data_model.DrivingLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The app as it starts (MyApplication from the manifest, then the launcher) and the main screen's
 * jobs. Robolectric keeps one sandbox for the run, so, as in one device process, the Singleton and
 * its coordinator are those the first start made; each test starts the launcher again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MainScreenActivityTest {

    static final long H = 3600000L;

    MainScreenActivity activity;
    Singleton singleton;
    SingletonCoordinator coordinator;

    @Before
    public void setUp() {
        singleton = Singleton.getInstance();
        coordinator = singleton.getSingletonCoordinator();
    }

    void start() {
        activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item of the latest list dialog (the status choice) by its text. */
    static void choose(String item) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(item));
        idle();
    }

    /** The recorder writes the ELD events on its own timer thread (every 5 s). */
    static ELDEvent lastEldStatusEvent(EventEnum.ERCode code) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        ELDEventLog today = Singleton.getInstance().getEventRecorder().getEldEventLogByTimestamp(0);
        while (System.currentTimeMillis() < deadline) {
            ELDEvent last = today.lastStatusEvent();
            if (last != null && last.code == code)
                return last;
            Thread.sleep(100);
        }
        return today.lastStatusEvent();
    }

    @Test
    public void theAppStartsOnTheFeatureGridFromWhichTheScreensOpen() {
        start();

        assertTrue(((MyApplication) RuntimeEnvironment.getApplication()).isInitFinished());
        assertNotNull(coordinator.getRuleChecker());
        assertEquals("Hawk Eye", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("JOBS", "DUTY STATUS", "DRIVER LOGS", "INSPECTOR", "DVIR", "EVENTS", "VIOLATIONS",
                "VEHICLES", "ACCOUNT", "PHOTO", "SETTINGS", "UPDATE", "RESTART"), FeatureGrid.labels(activity));

        FeatureGrid.click(activity, "VIOLATIONS");
        assertEquals(NotificationsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingADutyStatusRecordsItInTodaysLogAndAsAnEldEvent() throws Exception {
        start();

        FeatureGrid.click(activity, "DUTY STATUS");
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(choice).getTitle().toString().startsWith("Duty Status: "));
        choose("Sleeping");

        DrivingLog today = singleton.getLogForToday();
        assertEquals("Sleeping", today.lastEventGetter().name);
        assertEquals("Sleeping", coordinator.getMajorStateName());
        ELDEvent recorded = lastEldStatusEvent(EventEnum.ERCode.STATUS_SLEEP);
        assertEquals(EventEnum.ERCode.STATUS_SLEEP, recorded.code);
        assertEquals(EventEnum.EROrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER_PROFILE, recorded.origin);
    }

    /**
     * The past six days hold 13 hours on duty each (78 h, over the 70 h in 7 days of the Canadian
     * cycle the app starts with), entered as the log screens do, and the rule checker is rebuilt
     * from the logs as the settings do.
     */
    @Test
    public void aChangeThatBreaksARuleShowsTheCheckersWarningFirst() {
        long todayStart = singleton.getLogForToday().date.getTime();
        for (int day = 6; day >= 1; day--) {
            long dayStart = todayStart - day * 24 * H;
            DrivingLog log = coordinator.getDrivingLogForSec(dayStart / 1000 + 3600);
            coordinator.addNewEventByNameSubSecComment("On Duty", null, (dayStart + H) / 1000, null, null, log);
            coordinator.addNewEventByNameSubSecComment("Off Duty", null, (dayStart + 14 * H) / 1000, null, null, log);
        }
        singleton.reinitializeRuleChecker(-1);
        start();

        activity.changeState(false);
        choose("Driving");

        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning!", shadowOf(warning).getTitle());
        assertNotNull(shadowOf(warning).getMessage());
        assertNotEquals("Driving", coordinator.getMajorStateName());

        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Driving", coordinator.getMajorStateName());
        assertEquals("Driving", singleton.getLogForToday().lastEventGetter().name);
        // driving with no truck hooked: the vehicle is asked for
        assertEquals("Select Vehicle", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void aRefusedAccountSendsTheDriverToSignIn() {
        start();

        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("account.UNAUTHORIZED"));
        idle();

        assertEquals(AccountSignInActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLogThatCannotBeReadAsksTheDriverToSignOut() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -30);            // a day the app has not read since its start
        String name = coordinator.getSingletonDataStore().dayLogCfgGetter(day.getTime(), null).fileNameGetter();
        // in the folder of the app as it started (each test has an application of its own)
        Files.write(new File(singleton.app.getFilesDir(), name).toPath(), "not a log".getBytes());
        try {
            coordinator.getLogForDate(day.getTime());
            start();
            assertEquals("Please Sign Out", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        } finally {
            coordinator.setNeedSignOut(false);
        }
    }
}
