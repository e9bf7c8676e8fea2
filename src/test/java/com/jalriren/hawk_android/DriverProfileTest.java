/*
 * Puts a driver profile on the account on the server, signs in, and checks two places it ends up:
 * the ELD output file's header and the name of the file sent from the inspector screen. The header
 * is written on the recorder's thread, so the test waits for it. The transfer is then driven
 * through the method list (item 3), its OK, and the comment dialog and its OK. The send intent's
 * stream URI gives the file.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.jalriren.controls.ELD.EventRecorder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Map;

/**
 * The driver profile the fleet keeps for the account, as its sign-in reply carries it: the driver
 * and the carrier in the ELD output file, and the name of the file the inspector is sent.
 */
public class DriverProfileTest extends AppWithServerTest {

    /**
     * Position of Bluetooth in the transfer dialog's list of methods.
     */
    static final int BLUETOOTH = 3;

    @Test
    public void theProfileNamesTheDriverAndCarrierInTheOutputFileAndItsName() throws Exception {
        server.setDriverProfile(EMAIL, Map.of("ELDUserName", "jmiller", "licenseNumber", "D1234567",
                "dlState", "IL", "carrierName", "Prairie Freight", "usdot", "1234567"));
        signIn(PASSWORD);

        // the header's user and carrier, written after the driver's login on the recorder's thread
        final EventRecorder recorder = singleton.getEventRecorder();
        await("the driver and carrier in the output file", () -> {
            String file = recorder.getEldEventLogByTimestamp(0).eldReportGetter();
            // The driver's fields appear as user name, licence state, then licence number. The
            // carrier line follows a carriage return and starts with the USDOT number, then the
            // name.
            return file.contains(",jmiller,IL,D1234567,") && file.contains("\r1234567,Prairie Freight,");
        });

        // sent by Bluetooth from the inspector's screen
        InspectorLogsActivity inspector = Robolectric.buildActivity(InspectorLogsActivity.class).setup().get();
        inspector.findViewById(R.id.transferButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(BLUETOOTH);
        // Clicking the item only selects it; the positive button confirms the choice.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Output File Comment", shadowOf(comment).getTitle());
        ((EditText) shadowOf(comment).getView()).setText("Roadside inspection");
        comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent send = shadowOf(inspector).getNextStartedActivity();
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The sent file's name must equal the name the recorder lists for this export.
        assertEquals(recorder.getEncryptCfgList(0, 1).get(0).filename, file.getName());
        // the licence's last two characters and the sum of its digits follow the last name
        assertTrue(file.getName(), file.getName().matches(".{5}6728\\d{6}-\\d{9}\\.csv"));
    }
}
