package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.Event.ELDEventLog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

public class AccountSignInActivityTest extends AppWithServerTest {

    AccountSignInActivity screen;

    void enter(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Clicks, runs the queued request and its result with drain(), and returns the message of the
     * latest dialog, which is the server's answer as shown.
     */
    String click(int id) {
        screen.findViewById(id).performClick();
        drain();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theDriverSignsInFromTheAccountCellAndARefusalKeepsNothing() throws Exception {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FeatureGrid.click(main, "ACCOUNT");
        // Started plainly, not for a result, unlike the account screen of a signed-in driver.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountSignInActivity.class.getName(), opened.getComponent().getClassName());
        screen = Robolectric.buildActivity(AccountSignInActivity.class, opened).setup().get();

        enter(R.id.emailInput, EMAIL);
        assertEquals("Password reset instructions sent", click(R.id.forgotPasswordButton));

        enter(R.id.passwordInput, "wrong");
        // Creating an account with an email that already has one is refused, whatever the
        // password.
        assertEquals("An account with that email exists", click(R.id.createAccountButton));
        assertEquals("Wrong email or password", click(R.id.signInButton));
        assertFalse(singleton.isRegUser());
        assertNull(singleton.getSecurePreferences().getString("jwtToken"));
        assertFalse(screen.isFinishing());

        enter(R.id.passwordInput, PASSWORD);
        screen.findViewById(R.id.signInButton).performClick();
        drain();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // the kept token is the one the server takes
        assertEquals(EMAIL, new APIConnect().getUser().get("email"));
        final String personID = singleton.getSecurePreferences().getString("personID");
        assertEquals(personID, singleton.singletonDataStore.getActivePersonId());
        assertEquals("true", singleton.getSecurePreferences().getString("fleetSubscribed"));
        awaitEldEvent(EventEnum.ERCode.DRIVER_LOGIN);
        // the recorder's thread puts the driver in the day's user list after it logs the event
        final ELDEventLog today = singleton.getEventRecorder().getEldEventLogByTimestamp(0);
        // The log entry and the user list both come from the recorder's thread, so both are
        // polled.
        await("the driver in the day's user list", new Callable<Boolean>() {
            public Boolean call() {
                return today.orderNumberUsr(personID) > 0;
            }
        });
    }
}
