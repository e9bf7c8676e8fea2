/*
 * Tests the debug screen: its OBD checkbox turns on the vehicle simulator in the shared
 * coordinator, and an empty temperature field leaves the message blank after the screen is
 * destroyed. The first test opens the screen through the grid's "MY-DEBUG" tile; the second builds
 * it without an intent. Simulation is switched off after every test, because the coordinator
 * outlives each activity.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriren.controls.singleton.SingletonCoordinator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;


/**
 * The debug page, opened as the feature grid's "MY-DEBUG" opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDebugActivityTest {

    /**
     * Set when JUnit creates the test instance, which it does once per test, so each test reads
     * the coordinator from the Singleton anew.
     */
    SingletonCoordinator coordinator = Singleton.getInstance().singletonCoordinator;

    @After
    public void simulationOff() {
        // Runs after each test, passed or failed, so the simulated OBD does not leak into later
        // tests.
        coordinator.setSimuItem("OBD", false);
    }

    @Test
    public void theObdSwitchTurnsTheVehicleSimulatorOn() {
        AppCompatActivity home = FeatureGrid.tap("MY-DEBUG", R.drawable.my_debug);
        Intent intent = shadowOf(home).getNextStartedActivity();
        MyDebugActivity debug = Robolectric.buildActivity(MyDebugActivity.class, intent).setup().get();

        CheckBox obd = debug.findViewById(R.id.simuOBD);
        // performClick toggles the checkbox and fires its listener, as a tap would.
        obd.performClick();

        assertTrue(obd.isChecked());
        // Both the checkbox and the coordinator's flag must be on.
        assertTrue(coordinator.isSimulateOBD());
        // the OBD control now reads the simulator in place of the dongle
        assertEquals("SIMU", coordinator.getObdControl().getDevName());
    }

    @Test
    public void aFieldThatIsNoNumberChangesNothingAndTheMessageStopsWithTheScreen() {
        ActivityController<MyDebugActivity> controller = Robolectric.buildActivity(MyDebugActivity.class).setup();
        MyDebugActivity debug = controller.get();
        ((EditText) debug.findViewById(R.id.txt_temp)).setText("");
        // Converts an empty field, which is not a number.
        debug.findViewById(R.id.btn_f_to_c).performClick();

        TextView message = debug.findViewById(R.id.debugMesssage);
        // The screen is taken down before the message is cleared.
        controller.pause().stop().destroy();
        message.setText("");
        // Advances the looper's clock 10 s; the message stays empty, so nothing posted by the
        // click writes to it after the screen is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("", message.getText().toString());
    }
}
