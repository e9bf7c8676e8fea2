/*
 * Builds the inspector screen straight from Robolectric, without an intent, and checks what it
 * shows for today's log in one pass. It reads the date label, the certify button's visibility and
 * the HTML handed to the web view, then opens the transfer-method dialog from the transfer button.
 * Once that dialog is dismissed, a single Back must finish the activity.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The inspector's view of the logs (the grid's "INSPECTOR" starts this screen once signed in).
 */
@RunWith(RobolectricTestRunner.class)
public class InspectorLogsActivityTest {

    @Test
    public void todaysRecordShowsAndTheEldFileTransferOpensFromIt() {
        InspectorLogsActivity inspector = Robolectric.buildActivity(InspectorLogsActivity.class).setup().get();
        // Runs the work queued on the main looper while the screen started, so the views are
        // filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Singleton.getInstance().getLogForToday().labelYMD,
                ((TextView) inspector.findViewById(R.id.logDate)).getText().toString());
        assertEquals(View.GONE, inspector.findViewById(R.id.certifyButton).getVisibility());
        // The WebView shadow keeps the HTML last passed to loadDataWithBaseURL, so the report is
        // checked by its text; the record is the assertion message if the check fails.
        String record = shadowOf((WebView) inspector.findViewById(R.id.logInspectorView)).getLastLoadDataWithBaseURL().data;
        assertTrue(record, record.contains("Driver Vehicle Inspection Report"));

        inspector.findViewById(R.id.transferButton).performClick();
        assertEquals("Please choose transfer method:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // one Back leaves the screen
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Called directly, without a key event; isFinishing proves this one call ended the screen.
        inspector.onBackPressed();
        assertTrue(inspector.isFinishing());
    }
}
