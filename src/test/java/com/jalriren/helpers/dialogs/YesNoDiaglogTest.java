/*
 * Checks that an UploadLogsDialog built with the app singleton and a null activity never puts up
 * an alert dialog, through either show overload.
 */
package com.jalriren.helpers.dialogs;

import static org.junit.Assert.assertNull;

import com.jalriren.hawk_android.Singleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class YesNoDiaglogTest {

    /** A dialog without an activity (as UploadLogsDialog allows) is never built, nor shown again. */
    @Test
    public void withoutAnActivityNothingShowsOnEveryCall() {
        UploadLogsDialog dialog = new UploadLogsDialog(Singleton.getInstance(), null);
        dialog.show();
        dialog.show("Sign Out?", null);
        // Robolectric records the last AlertDialog shown in this test, so null means neither call
        // showed one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
