package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.status.StatusEnum;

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

    void assertSignedOut(AccountActivity account) {
        assertFalse(singleton.isRegUser());
        assertNull(singleton.getSecurePreferences().getString("jwtToken"));
        assertNull(singleton.singletonDataStore.getActivePersonId());
        assertTrue(account.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
    }

    void changeStatus() {
        singleton.singletonCoordinator.addNewStatusByCodeStr(StatusEnum.CODE.ON_DUTY.toString(), "manual");
        assertTrue(singleton.singletonCoordinator.needsToUploadLogs());
    }

    AlertDialog signOutAsked(AccountActivity account) {
        account.findViewById(R.id.signOutButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign Out?", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void theDriverSignsOutAtOnceWithTheLogsUploadedAndIsAskedFirstWithout() throws Exception {
        signIn(PASSWORD);
        main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(singleton.singletonCoordinator.needsToUploadLogs());

        AccountActivity account = openAccount();
        assertEquals("driver", ((TextView) account.findViewById(R.id.accountName)).getText().toString());
        assertEquals(EMAIL, ((TextView) account.findViewById(R.id.accountEmail)).getText().toString());
        account.findViewById(R.id.signOutButton).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertSignedOut(account);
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
    }
}
