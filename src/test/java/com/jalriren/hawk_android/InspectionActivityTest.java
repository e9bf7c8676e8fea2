/*
 * Robolectric tests of the DVIR screen, run against the shared log for today. Each test gives that
 * log a fresh Inspection. It adds defects through the add-defect list, answers the component or
 * repair questions by clicking buttons, and leaves with back. It then checks the Inspection stored
 * on the log. The Singleton and its log last for the whole sandbox, so each test puts back a fresh
 * Inspection, and removes any trailer it added, before it ends.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalriren.data_model.Defect;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.Inspection;
import com.jalriren.data_model.TruckTrailerComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The DVIR screen as the grid opens it, on today's log with one trailer hooked.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionActivityTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapRow(ListView list, int position) {
        // performItemClick needs the row view, position and id; getChildAt sees only rows already
        // laid out.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The component buttons: the truck first, then the trailers. */
    static RadioButton componentButton(InspectionActivity activity, int index) {
        // Button 0 is the truck and button 1 the first trailer, which in the first test is the
        // trailer it adds to today's log.
        return ((ToggleButtonGroupTableLayout) activity.findViewById(R.id.componentsTableLayout)).radioButtons.get(index);
    }

    @Test
    public void trailerDefectStaysOnTheTrailerWhenReopenedAndItsRepairKeepsItsSignature() {
        DrivingLog today = Singleton.getInstance().getLogForToday();
        // A fresh Inspection, so countDefect starts at 0 whatever earlier tests left.
        today.inspection = new Inspection().initialize();
        TruckTrailerComponent trailer = new TruckTrailerComponent().initialize();
        trailer.componentNumber = "TRL98765";
        today.trailers.add(trailer);

        ActivityController<InspectionActivity> controller = Robolectric.buildActivity(InspectionActivity.class).setup();
        InspectionActivity activity = controller.get();
        activity.findViewById(R.id.addDefectButton).performClick();
        idle();
        tapRow((ListView) activity.findViewById(R.id.ListView_AddDefect), 0);
        // Picks the trailer as the new defect's component before back saves the defect.
        componentButton(activity, 1).performClick();
        activity.onBackPressed();
        idle();
        assertEquals(1, today.inspection.countDefect());
        Defect defect = today.inspection.defectByIndex(0);
        // The stored component is the label "Trailer: " followed by the trailer's number.
        assertEquals("Trailer: TRL98765", defect.component);
        // The first screen is destroyed and a second one is built. This shows that the defect is
        // read back from the log and not from screen state.
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(InspectionActivity.class).setup();
        activity = controller.get();
        ListView defects = (ListView) activity.findViewById(R.id.defectsListView);
        assertTrue(((TextView) defects.getChildAt(0)).getText().toString().contains("Trailer: TRL98765"));
        tapRow(defects, 0);
        assertTrue(componentButton(activity, 1).isChecked());
        activity.onBackPressed();
        idle();
        assertEquals(1, today.inspection.countDefect());
        // The stored componentIndex stays 0 while the trailer's button is index 1. The two
        // numberings differ by the truck's button, and reopening and saving must not shift the
        // index.
        assertEquals(0, defect.componentIndex);
        assertEquals("Trailer: TRL98765", defect.component);
        controller.pause().stop().destroy();

        // the mechanic signs the repair: the signature outlives the log's serialization (its file's)
        defect.repaired = true;
        defect.addSignature("<svg/>".getBytes());
        Defect readBack = Singleton.getInstance().cloneLogForToday().inspection.defectByIndex(0);
        // The base64 kept on the live defect must equal what the cloned log's defect gives back
        // through getSignatureString.
        assertEquals(defect.signatureBase64, readBack.getSignatureString());

        // today's log outlives the test
        today.trailers.remove(trailer);
        today.inspection = new Inspection().initialize();
    }

    @Test
    public void onlyARepairedDefectGetsARepairDate() {
        DrivingLog today = Singleton.getInstance().getLogForToday();
        today.inspection = new Inspection().initialize();
        InspectionActivity activity = Robolectric.buildActivity(InspectionActivity.class).setup().get();

        // one defect left as it is but safe to drive, one repaired
        int[][] answers = {{R.id.repairedNoButton, R.id.safeToDriveYesButton}, {R.id.repairedYesButton}};
        // Each pass adds one defect the same way, so defect 0 gets the first answer set and defect
        // 1 the second.
        for (int[] answer : answers) {
            activity.findViewById(R.id.addDefectButton).performClick();
            idle();
            tapRow((ListView) activity.findViewById(R.id.ListView_AddDefect), 0);
            for (int button : answer) activity.findViewById(button).performClick();
            activity.onBackPressed();
            idle();
        }
        assertEquals(2, today.inspection.countDefect());
        // Defect 0 was answered "not repaired", so it has no repair date; defect 1, answered
        // "repaired", has one.
        assertNull(today.inspection.defectByIndex(0).repairedDate);
        assertNotNull(today.inspection.defectByIndex(1).repairedDate);

        // today's log outlives the test
        today.inspection = new Inspection().initialize();
    }
}
