/*
 * Checks what the account's ELD device switches on and off across two sign-ins, with one
 * MainScreenActivity kept open. With a device set on the server, the grid lists the ELD entries
 * and ELD SETTING starts EldSettingActivity. Today's inspector view names the ELD device, and the
 * output file header carries the maker's identifiers. After the server drops the device and the
 * driver signs out and back in, DIAGNOSTIC RECORD only shows an alert and the log falls back to
 * ELog.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalriren.controls.constant.ELD;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * What the account's ELD device (set up by the fleet, carried by the sign-in reply) opens: the
 * ELD entries of the feature grid and their screens, the ELD device in the driver's log and the
 * device maker's identifiers in the ELD output file.
 */
@Config(qualifiers = "w480dp-h1000dp")
public class EldDeviceAccountTest extends AppWithServerTest {

    MainScreenActivity main;

    String logDeviceName() {
        String html = singleton.singletonCoordinator.htmlLogInspectorViewWithHtml(singleton.getLogForToday(), false);
        // Takes the bold text in the cell after Device Name from the inspector HTML; (?s) lets .*
        // cross line breaks. With no match, replaceFirst returns the whole HTML, which fails the
        // equality checks.
        return html.replaceFirst("(?s).*Device Name</font></td><td><b>([^<]*)<.*", "$1");
    }

    @Test
    public void theEldDeviceOpensTheEldScreensAndWithoutOneTheDriverIsSentToTheAdministrator() throws Exception {
        server.setEldDevice(EMAIL, "eld_sollaria");
        signIn(PASSWORD);
        main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The labels double as the failure message, so a missing entry shows the whole grid.
        assertTrue(FeatureGrid.labels(main).toString(), FeatureGrid.labels(main).containsAll(List.of("DIAGNOSTIC RECORD", "SCAN ELD", "ELD SETTING")));
        FeatureGrid.click(main, "ELD SETTING");
        assertEquals(EldSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ELD Device", logDeviceName());
        // the output file's header (written at the driver's login, on the recorder's thread) has
        // the device maker's ELD registration and identifier
        await("the maker's ELD identifiers in the output file", () -> singleton.getEventRecorder()
                .getEldEventLogByTimestamp(0).eldReportGetter()
                .contains(ELD.SOLLARIA_ELDRegistrationID + "," + ELD.SOLLARIA_ELDIdentifer + ","));

        // the fleet takes the device off the account; the driver signs out as the sign-out prompt
        // does (the grid stays) and in again
        server.setEldDevice(EMAIL, null);
        // Clears the local database while main stays open; the next signIn gets a reply without
        // the device.
        singleton.signOutAndDestroyDatabase();
        signIn(PASSWORD);
        FeatureGrid.click(main, "DIAGNOSTIC RECORD");
        assertEquals("Please contact administrator to setup ELD.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is started; the alert is all the driver gets.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("ELog", logDeviceName());
    }
}
