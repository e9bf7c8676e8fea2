/*
 * Robolectric tests of the VEHICLES dialog, opened through FeatureGrid.tap on a bare activity and
 * found by its fragment tag. The first test adds a truck and a trailer through each list's add
 * dialog, toggles the trailer's hooked button, confirms, and checks today's log. The second seeds
 * a trailer in today's log, renumbers it through ComponentAddFragment, and checks that the new
 * number is kept. The helpers idle the main looper first, so that fragments and dialogs have
 * appeared before they are read.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.TruckTrailerComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * My truck and trailers, opened as the feature grid's "VEHICLES" opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTruckDialogFragmentTest {

    /**
     * The host activity from FeatureGrid.tap, set by openMyTruck; all fragment lookups go through
     * its fragment manager.
     */
    AppCompatActivity home;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    AlertDialog dialog(String tag) {
        idle();
        // Each dialog is reached through the DialogFragment found by its tag, so that fragment
        // must already have been added.
        return (AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The list's row that shows the unit, or its header (null). */
    static View row(RecyclerView list, String unit) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.truckName);
            // With null, the header matches, being the one row without a truckName view; otherwise
            // a row matches when its name text equals the unit.
            if (unit == null ? name == null : name != null && unit.contentEquals(name.getText()))
                return list.getChildAt(i);
        }
        return null;
    }

    /** Adds the unit through the list header's "add", then picks it. */
    void addAndChoose(RecyclerView list, String unit) {
        // A hidden add button means the list is collapsed to the vehicle chosen earlier. Row 1 is
        // that vehicle, and tapping it opens the full list.
        if (row(list, null).findViewById(R.id.addButton).getVisibility() != View.VISIBLE) {
            // the list shows the vehicle chosen before: a tap opens the full list
            list.getChildAt(1).performClick();
            idle();
        }
        row(list, null).findViewById(R.id.addButton).performClick();
        AlertDialog add = dialog("MyTruckAddDialogFragment");
        ((EditText) add.findViewById(R.id.truckUnitNumber)).setText(unit);
        ((EditText) add.findViewById(R.id.truckLicensePlate)).setText("PL-" + unit);
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The new unit must be among the laid-out rows once it is added, or row returns null.
        row(list, unit).performClick();
        idle();
    }

    AlertDialog openMyTruck() {
        home = FeatureGrid.tap("VEHICLES", R.drawable.my_truck);
        return dialog("MyTruckDialogFragment");
    }

    @Test
    public void theTruckChosenAndTheTrailerHookedAreSavedInTodaysLog() {
        AlertDialog myTruck = openMyTruck();

        addAndChoose((RecyclerView) myTruck.findViewById(R.id.recycler_view), "T100");
        myTruck.findViewById(R.id.addTrailerButton).performClick();
        idle();
        addAndChoose((RecyclerView) myTruck.findViewById(R.id.recycler_view_trailer), "TL7");

        // the trailer picked is hooked; its button unhooks and hooks it again
        TableLayout trailers = myTruck.findViewById(R.id.componentsTableLayout);
        // The last row is the trailer that was just added.
        TableRow trailer = (TableRow) trailers.getChildAt(trailers.getChildCount() - 1);
        Button hooked = (Button) trailer.getChildAt(1);
        assertEquals("Hooked", hooked.getText().toString());
        hooked.performClick();
        assertEquals("Unhooked", hooked.getText().toString());
        // A second click hooks the trailer again, so confirming saves it as hooked.
        hooked.performClick();

        myTruck.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        DrivingLog today = Singleton.getInstance().getLogForToday();
        assertEquals("T100", today.truckGetter());
        assertNotNull(today.truck);
        assertEquals("PL-T100", today.truck.licensePlate);
        assertEquals("TL7", today.hookedTrailerNumbersGetter());
    }

    @Test
    public void aTrailersRowOpensItToRenumber() {
        DrivingLog today = Singleton.getInstance().getLogForToday();
        // Trailers are cleared so that TL8 is the first row.
        today.trailers.clear();
        TruckTrailerComponent trailer = new TruckTrailerComponent().initialize();
        trailer.componentNumber = "TL8";
        today.trailers.add(trailer);
        AlertDialog myTruck = openMyTruck();

        TableLayout trailers = myTruck.findViewById(R.id.componentsTableLayout);
        ((TableRow) trailers.getChildAt(0)).getChildAt(0).performClick();
        idle();
        View edit = home.getSupportFragmentManager().findFragmentByTag("ComponentAddFragment").getView();
        ((EditText) edit.findViewById(R.id.unitNumber)).setText("TL9");
        edit.findViewById(R.id.doneButton).performClick();
        idle();

        assertNull(home.getSupportFragmentManager().findFragmentByTag("ComponentAddFragment"));
        Button description = (Button) ((TableRow) trailers.getChildAt(0)).getChildAt(0);
        // The description is "#", the 1-based position, a colon and the number: the first trailer
        // renumbered TL9 reads "#1: TL9".
        assertEquals("#1: TL9", description.getText().toString());
        myTruck.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("TL9", Singleton.getInstance().getLogForToday().hookedTrailerNumbersGetter());
    }
}
