/*
 * Opens the driving-rules settings from the feature grid, turns the cycle wheel to another cycle
 * and saves. It then waits for the singleton to swap in a new RuleChecker built with that cycle.
 * The fields capture the location, cycle and daily work hours the shared singleton held
 * beforehand, plus today's log values. @After puts them all back and renews the rule checker, so
 * other tests see the rules unchanged.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.rules.RuleChecker;
import com.jalriren.rules.RuleCountryCfg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import kankan.wheel.widget.WheelView;

/**
 * The driving-rules settings, opened as the feature grid's "SETTINGS" opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class DrivingRulesDialogFragmentTest {

    Singleton singleton = Singleton.getInstance();
    SingletonCoordinator coordinator = singleton.singletonCoordinator;
    DrivingLog today = singleton.getLogForToday();
    String location = coordinator.getLocation();
    int cycleDays = singleton.singletonDataStore.cycleLengthGetter();
    int workHourPerDay = coordinator.getWorkHourPerDay();
    /**
     * Boxed, so a null in today's log is restored as null.
     */
    Integer logCycle = today.cycle2, logWorkHourPerDay = today.workHourPerDay;

    @After
    public void restoreRules() {
        coordinator.setRuleCheckKeys(location, cycleDays, workHourPerDay);
        today.location = location;
        today.cycle2 = logCycle;
        today.workHourPerDay = logWorkHourPerDay;
        // Saved so the stored copy of today's log also returns to its original values.
        coordinator.saveDrivingLog(today);
        coordinator.renewRuleChecker(-1, null);
    }

    @Test
    public void choosingAnotherCycleRebuildsTheRuleCheckerWithIt() throws Exception {
        AppCompatActivity home = FeatureGrid.tap("SETTINGS", R.drawable.rules);
        shadowOf(Looper.getMainLooper()).idle();
        DrivingRulesDialogFragment settings = (DrivingRulesDialogFragment)
                home.getSupportFragmentManager().findFragmentByTag("DrivingRulesDialogFragment");
        // The support AlertDialog the fragment shows; its wheel and buttons are used below.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) settings.getDialog();

        RuleChecker before = singleton.getRuleChecker();
        RuleCountryCfg cfg = before.getCountryCfgs();
        int country = before.getCountryIdx(location);
        // Picks whichever of the first two cycle indexes is not current: 0 becomes 1 and anything
        // else becomes 0, so the choice always differs.
        int cycle = before.getCycleIdx(cycleDays, workHourPerDay) == 0 ? 1 : 0;
        ((WheelView) dialog.findViewById(R.id.cycle)).setCurrentItem(cycle);

        // closing the settings asks whether to keep them
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to save current settings?", shadowOf(save).getTitle());
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the rules load 1.5 s later, after the progress dialog shows
        long deadline = System.currentTimeMillis() + 60000;
        while (singleton.getRuleChecker() == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the deadline passed first.
        assertNotSame(before, singleton.getRuleChecker());
        // The expected day count comes from the country config for the location's country and the
        // chosen cycle. The data store, the new checker and today's log must all agree with it.
        int days = cfg.getCycleDay(country, cycle);
        assertEquals(days, singleton.singletonDataStore.cycleLengthGetter());
        assertEquals(cycle, singleton.getRuleChecker().getCycleIdx(days, singleton.getRuleChecker().getWorkHourPerDay()));
        assertEquals(days, (int) singleton.getLogForToday().cycle2);
    }
}
