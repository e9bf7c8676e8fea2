package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/**
 * The diagnostic record screen as the feature grid's "DIAGNOSTIC RECORD" opens it (a driver signed
 * in through the server's stand-in, the fleet having set up an ELD device for the account), with
 * an ELD answering through Robolectric's Bluetooth shadows.
 */
public class DiagnosticRecordActivityTest extends AppWithServerTest {

    @Test
    public void theEldsRecordsShowOnTheScreen() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server.setEldDevice(EMAIL, "eld_sollaria");
        signIn(PASSWORD);

        AppCompatActivity home = FeatureGrid.tap("DIAGNOSTIC RECORD", R.drawable.logs);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DiagnosticRecordActivity.class.getName(), intent.getComponent().getClassName());
        DiagnosticRecordActivity screen = Robolectric.buildActivity(DiagnosticRecordActivity.class, intent).setup().get();

        // the ELD answers the scan and the connection, then sends a fuel record and a data record;
        // the packet that ends the fuel record starts the data record
        PlayedEld eld = new PlayedEld(adapter);
        eld.connect();
        eld.send("Fuel: 512.5,3.2\r\n"
                + "Data: " + System.currentTimeMillis() / 1000
                + ",49.2827,-123.1207,1FUJGLDR5CLBP8834,1,1200,88.5,123456.7,12.3,4321.5,13.8,2.1.0\r\n");

        assertEquals(screen.getString(R.string.eld_connected), text(screen, R.id.eldStatus));
        assertEquals("1. ELD_FUEL_RECORD\n2. ELD_DATA_RECORD\n", text(screen, R.id.eldData));
        assertEquals("VIN: 1FUJGLDR5CLBP8834", text(screen, R.id.eldVin));
        assertEquals("Latitude: 49.2827", text(screen, R.id.eldLat));
        assertEquals("Speed: 88.5", text(screen, R.id.eldSpeed));
        assertEquals("Odometer: 123456.7", text(screen, R.id.eldOdometer));
        assertEquals("Engine hours: 4321.5", text(screen, R.id.eldEngineHour));
        assertEquals("Engine state: 1", text(screen, R.id.eldState));
    }

    static String text(DiagnosticRecordActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
