/*
 * Signs in two drivers, M1 as main and C1 as co-driver, and switches the main driver into edit
 * mode so M1 holds the device. Tapping ACCOUNT then raises an alert titled with the active
 * driver's name. Its positive button must make C1 active again and end edit mode. The @After step
 * signs both out and renews the rule checker, so later tests start without these drivers.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.jalriren.controls.singleton.SingletonDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * Team drivers: the feature grid's "ACCOUNT" in edit mode asks to leave it and hands the device
 * back to the other driver.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverEditDialogTest {

    /**
     * Singleton.getInstance is shared by every test in the run, which is why signOutTheDrivers
     * undoes this test's sign-ins.
     */
    Singleton singleton = Singleton.getInstance();
    SingletonDataStore dataStore = singleton.singletonDataStore;

    @After
    public void signOutTheDrivers() {
        dataStore.signOut();
        // Renews the checker for the signed-out state so no rules built for these drivers remain.
        singleton.singletonCoordinator.renewRuleChecker(-1, null);
    }

    @Test
    public void leavingEditModeMakesTheOtherDriverActive() {
        dataStore.addSignInPerson("M1", "Main Driver");
        dataStore.addSignInPerson("C1", "Co Driver");
        // the main driver took the device over from the co-driver to edit the logs
        singleton.switchDriverMainEdit(true, true);
        assertEquals("M1", dataStore.getActivePersonId());

        AppCompatActivity home = FeatureGrid.tap("ACCOUNT", R.drawable.account);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Main Driver", shadowOf(dialog).getTitle());
        assertEquals("Do you want to exit edit mode?", shadowOf(dialog).getMessage());
        // Accepting posts its work to the main looper. Idling lets the switch finish before the
        // checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("C1", dataStore.getActivePersonId());
        assertEquals("Co Driver", singleton.getActiveUserName());
        assertTrue(singleton.isCoDriverActive());
        // After the switch, C1 is active both as the data store's id and as the singleton's
        // co-driver, with edit mode off.
        assertFalse(singleton.isInEditMode());
    }
}
