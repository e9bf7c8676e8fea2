/*
 * Follows the account screen, opened from the main screen's grid, through the ways a driver signs
 * out and a co-driver signs in. With all logs uploaded, the sign-out button acts at once. After a
 * status change leaves logs to upload, it asks first: No keeps the driver signed in and Yes signs
 * out anyway. The driver's account screen then signs a co-driver in, who becomes active while the
 * first driver stays the main driver. For that team, with the active driver off duty while moving,
 * the ACCOUNT cell asks about edit mode.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.Event.ELDEventLog;
import com.jalriren.controls.singleton.OBDTimedData;
import com.jalriren.controls.status.StatusEnum;
import com.jalriren.rules.TimeUtl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountActivityTest extends AppWithServerTest {

    MainScreenActivity main;

    /** The account cell of the main screen's grid opens the account for result 419. */
    AccountActivity openAccount() {
        FeatureGrid.click(main, "ACCOUNT");
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AccountActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(419, opened.requestCode);
        return Robolectric.buildActivity(AccountActivity.class, opened.intent).setup().get();
    }

    /**
     * A full sign-out means no registered user, no token, no active person, and the screen closing
     * with RESULT_OK.
     */
    void assertSignedOut(AccountActivity account) {
        assertFalse(singleton.isRegUser());
        assertNull(singleton.getSecurePreferences().getString("jwtToken"));
        assertNull(singleton.singletonDataStore.getActivePersonId());
        assertTrue(account.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
    }

    /**
     * A manual On Duty change leaves logs waiting for upload, and the sign-out question depends on
     * that.
     */
    void changeStatus() {
        singleton.singletonCoordinator.addNewStatusByCodeStr(StatusEnum.CODE.ON_DUTY.toString(), "manual");
        assertTrue(singleton.singletonCoordinator.needsToUploadLogs());
    }

    /**
     * Clicks sign-out and returns the confirmation dialog, failing if the latest one is not titled
     * "Sign Out?".
     */
    AlertDialog signOutAsked(AccountActivity account) {
        account.findViewById(R.id.signOutButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign Out?", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void theDriverSignsOutAtOnceWithTheLogsUploadedAndIsAskedFirstWithoutAndSignsACoDriverIn() throws Exception {
        signIn(PASSWORD);
        main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // Runs the start-up work posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(singleton.singletonCoordinator.needsToUploadLogs());

        AccountActivity account = openAccount();
        assertEquals("driver", ((TextView) account.findViewById(R.id.accountName)).getText().toString());
        assertEquals(EMAIL, ((TextView) account.findViewById(R.id.accountEmail)).getText().toString());
        account.findViewById(R.id.signOutButton).performClick();
        // No dialog at all: with nothing to upload, the sign-out happens on the click.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertSignedOut(account);
        // The logout event is written on the recorder's own thread, so the test waits for it.
        awaitEldEvent(EventEnum.ERCode.DRIVER_LOGOUT);

        // logs not uploaded: No keeps the driver signed in and the log to send
        signIn(PASSWORD);
        changeStatus();
        account = openAccount();
        signOutAsked(account).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(singleton.isRegUser());
        assertTrue(singleton.singletonCoordinator.needsToUploadLogs());
        assertFalse(account.isFinishing());

        // back on the account later, Yes signs out without them
        account.finish();
        account = openAccount();
        signOutAsked(account).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSignedOut(account);

        // a co-driver signs in from the driver's account screen (here with a new account)
        signIn(PASSWORD);
        // Kept to check later that the first driver stays the main driver once the co-driver is
        // in.
        String driver = singleton.singletonDataStore.getActivePersonId();
        account = openAccount();
        account.findViewById(R.id.coDriverSignInButton).performClick();
        Intent opened = shadowOf(account).getNextStartedActivity();
        assertEquals(AccountSignInActivity.class.getName(), opened.getComponent().getClassName());
        AccountSignInActivity screen = Robolectric.buildActivity(AccountSignInActivity.class, opened).setup().get();
        ((EditText) screen.findViewById(R.id.emailInput)).setText("codriver@fleet.test");
        ((EditText) screen.findViewById(R.id.passwordInput)).setText(PASSWORD);
        // The email is new to the server, so the create-account path is what signs the co-driver
        // in; drain() runs its request and posts the result.
        screen.findViewById(R.id.createAccountButton).performClick();
        drain();
        assertTrue(screen.isFinishing());
        final String coDriver = singleton.getSecurePreferences().getString("personID");
        assertEquals(driver, singleton.singletonDataStore.getMaDriverPersonId());
        assertTrue(singleton.isCoDriverActive());

        // a team: with the co-driver (active now) off duty while the truck moves, ACCOUNT offers the
        // edit mode
        singleton.singletonCoordinator.addNewStatusByCodeStr(StatusEnum.CODE.OFF_DUTY.toString(), "manual");
        OBDTimedData obd = new OBDTimedData(TimeUtl.getUTCTimeMSec());
        // 800 tenths of a km/h is 80 km/h, so the truck is moving.
        obd.speedKmHrX10 = 800;
        singleton.singletonDataStore.updateOBDData(obd);
        FeatureGrid.click(main, "ACCOUNT");
        assertEquals("Do you want to enter edit mode?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // and the ELD login puts the co-driver in the day's user list
        final ELDEventLog today = singleton.getEventRecorder().getEldEventLogByTimestamp(0);
        // The day's user list is filled on the recorder's thread, so this polls until the
        // co-driver has a position in it.
        await("the co-driver in the day's user list", () -> today.orderNumberUsr(coDriver) > 0);
    }
}
