/*
 * Robolectric test of the ELD setting screen. It saves a transfer method through the Singleton's
 * coordinator and opens the screen, which shows a list dialog during setup. It picks another item
 * in that dialog and checks that the choice reaches the coordinator and that cancelling the dialog
 * finishes the activity.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalriren.controls.singleton.SingletonCoordinator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The ELD setting screen as the grid's "ELD SETTING" opens it (FeaturesAdapter's intent; its click
 * needs a signed-in driver, and that sets the app's sync timers calling its servers).
 */
@RunWith(RobolectricTestRunner.class)
public class EldSettingActivityTest {

    /**
     * These serve both as item positions in the screen's list dialog and as the index the
     * coordinator stores. The test depends on the two matching.
     */
    static final int WEB_SERVICE = 1, USB = 2;

    @Test
    public void theMethodChosenIsSavedAndCancellingClosesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        SingletonCoordinator coordinator = Singleton.getInstance().getSingletonCoordinator();
        // WEB_SERVICE is seeded first, so the later assertion passes only if the click on USB
        // changed the saved value.
        coordinator.saveEldTransferMethod(WEB_SERVICE);

        EldSettingActivity activity = Robolectric.buildActivity(EldSettingActivity.class,
                new Intent(app, EldSettingActivity.class)).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        shadowOf(dialog).clickOnItem(USB);

        assertEquals(USB, coordinator.eldTranferMethodIdxGetter());

        dialog.cancel();
        // Runs what the cancel posted to the main looper, so the activity's finish has happened
        // before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
