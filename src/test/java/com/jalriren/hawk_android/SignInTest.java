/*
 * One test that builds its state step by step against the server: a wrong password, then the right
 * one, then the older token form, then a sign-in from another device. broadcasts() fills received
 * with the actions of the listed broadcasts, which are checked after the main looper runs. Each
 * step depends on the sign-in state the one before left.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class SignInTest extends AppWithServerTest {

    @Test
    public void signInKeepsATokenTheServerTakesAndAWrongPasswordGetsNone() throws Exception {
        // Filled as matching broadcasts arrive; it is checked and cleared between steps.
        List<String> received = broadcasts("account.UNAUTHORIZED", "account.NOT_PRIMARY_SYNCED_DEVICE");

        APIConnect.APIConnectResponseObject wrong = signIn("wrong");
        assertEquals(401, wrong.responseCode);
        assertTrue(wrong.exception.contains("Wrong email or password"));
        // A failed sign-in leaves no registered user, and getUser() returns null.
        assertFalse(singleton.isRegUser());
        assertNull(new APIConnect().getUser());
        shadowOf(Looper.getMainLooper()).idle();
        // The wrong password sends exactly one UNAUTHORIZED broadcast.
        assertEquals("[account.UNAUTHORIZED]", received.toString());

        assertEquals(200, signIn(PASSWORD).responseCode);
        assertTrue(singleton.isRegUser());
        Map user = new APIConnect().getUser();
        assertEquals(EMAIL, user.get("email"));
        // The server's user id matches the personID the app saved at sign-in.
        assertEquals(singleton.getSecurePreferences().getString("personID"), user.get("_id"));

        // a token kept the older way (no JWT) goes with each request as access_token
        String token = singleton.getSecurePreferences().getString("jwtToken");
        singleton.getSecurePreferences().removeValue("jwtToken");
        singleton.getSecurePreferences().put("token", token);
        assertEquals(EMAIL, new APIConnect().getUser().get("email"));
        // There are no logs for the current date.
        assertEquals(0, new APIConnect().getLogs(new Date(), null).size());
        shadowOf(Looper.getMainLooper()).idle();
        // Still only the earlier broadcast, so the requests with the older token drew no new
        // UNAUTHORIZED.
        assertEquals("[account.UNAUTHORIZED]", received.toString());

        // the account signs in on another device: this one is no longer the synced one
        received.clear();
        // Kept so the app's real id can be put back after the other device's sign-in.
        String appId = app.getUniqueAppID();
        app.getAppPrefs().saveStringPreference("UNIQUE_APP_ID", "another-device");
        // Signing in under another app id makes the server treat that device as the synced one.
        assertEquals(200, new APIConnect().signIn(EMAIL, PASSWORD).responseCode);
        // Restored before syncCheck, so this device checks in with its own id.
        app.getAppPrefs().saveStringPreference("UNIQUE_APP_ID", appId);
        apiSync.syncCheck();
        // The sync runs as an app task, so draining it must come before reading the broadcasts.
        drain();
        assertEquals("[account.NOT_PRIMARY_SYNCED_DEVICE]", received.toString());
    }
}
