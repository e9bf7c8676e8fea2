package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.ScanFilter;

/**
 * The diagnostic record screen as the feature grid's "DIAGNOSTIC RECORD" opens it (a driver signed
 * in through the server's stand-in, the fleet having set up an ELD device for the account), with
 * an ELD answering through Robolectric's Bluetooth shadows.
 */
public class DiagnosticRecordActivityTest extends AppWithServerTest {

    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @Test
    public void theEldsRecordsShowOnTheScreen() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server.setEldDevice(EMAIL, "eld_sollaria");
        signIn(PASSWORD);

        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FeaturesAdapter features = new FeaturesAdapter(home, new ArrayList<>(Arrays.asList("DIAGNOSTIC RECORD")),
                new int[]{R.drawable.logs}, home);
        features.getView(0, null, new GridView(home)).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DiagnosticRecordActivity.class.getName(), intent.getComponent().getClassName());
        DiagnosticRecordActivity screen = Robolectric.buildActivity(DiagnosticRecordActivity.class, intent).setup().get();

        // the ELD advertises the name scanned for; the scan reports its batch after 5 s
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().get(0).scanCallback();
        byte[] name = scannedName(scan).getBytes(StandardCharsets.UTF_8);
        byte[] advertised = new byte[name.length + 2];
        advertised[0] = (byte) (name.length + 1);
        advertised[1] = 0x09;                 // complete local name
        System.arraycopy(name, 0, advertised, 2, name.length);
        BluetoothDevice eld = adapter.getRemoteDevice("C0:FF:EE:00:00:01");
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(eld, ScanRecord.parseFromBytes(advertised), -60, System.nanoTime()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // connected: its notifying characteristic is found and subscribed to
        BluetoothGatt gatt = shadowOf(eld).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(eld.getAddress());
        shadowOf(Looper.getMainLooper()).idle();

        // a fuel record and a data record, each line notified in numbered packets of up to 19 characters
        String lines = "Fuel: 512.5,3.2\r\n"
                + "Data: " + System.currentTimeMillis() / 1000
                + ",49.2827,-123.1207,1FUJGLDR5CLBP8834,1,1200,88.5,123456.7,12.3,4321.5,13.8,2.1.0\r\n";
        byte seq = 1;
        for (String line : lines.split("(?<=\r\n)")) {
            byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < bytes.length; i += 19, seq++) {
                byte[] packet = new byte[Math.min(19, bytes.length - i) + 1];
                packet[0] = seq;
                System.arraycopy(bytes, i, packet, 1, packet.length - 1);
                data.setValue(packet);
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.eld_connected), text(screen, R.id.eldStatus));
        assertEquals("1. ELD_FUEL_RECORD\n2. ELD_DATA_RECORD\n", text(screen, R.id.eldData));
        assertEquals("VIN: 1FUJGLDR5CLBP8834", text(screen, R.id.eldVin));
        assertEquals("Latitude: 49.2827", text(screen, R.id.eldLat));
        assertEquals("Speed: 88.5", text(screen, R.id.eldSpeed));
        assertEquals("Odometer: 123456.7", text(screen, R.id.eldOdometer));
        assertEquals("Engine hours: 4321.5", text(screen, R.id.eldEngineHour));
        assertEquals("Engine state: 1", text(screen, R.id.eldState));
    }

    /** The device name the app scans for (the scan library filters by name itself). */
    @SuppressWarnings("unchecked")
    static String scannedName(ScanCallback platformCallback) throws Exception {
        Field outer = platformCallback.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        Object wrapper = outer.get(platformCallback);
        Field filters = wrapper.getClass().getSuperclass().getDeclaredField("filters");
        filters.setAccessible(true);
        return ((List<ScanFilter>) filters.get(wrapper)).get(0).getDeviceName();
    }

    static String text(DiagnosticRecordActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
