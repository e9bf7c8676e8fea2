package com.jalriren.hawk_android;

import static org.robolectric.Shadows.shadowOf;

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
import android.os.Looper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.ScanFilter;

/**
 * A BLE ELD played through Robolectric's Bluetooth shadows, for the app's scan in progress: it
 * advertises the name scanned for, takes the app's connection with a notifying characteristic, and
 * notifies its record lines as a stream in numbered packets of up to 19 characters.
 */
class PlayedEld {
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic data;

    /** Answers the scan, which reports its batch after 5 s. */
    PlayedEld(BluetoothAdapter adapter) throws Exception {
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().get(0).scanCallback();
        byte[] name = scannedName(scan).getBytes(StandardCharsets.UTF_8);
        byte[] advertised = new byte[name.length + 2];
        advertised[0] = (byte) (name.length + 1);
        advertised[1] = 0x09;                 // complete local name
        System.arraycopy(name, 0, advertised, 2, name.length);
        device = adapter.getRemoteDevice("C0:FF:EE:00:00:01");
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(device, ScanRecord.parseFromBytes(advertised), -60, System.nanoTime()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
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

    /** Connected: the app finds the notifying characteristic and subscribes to it. */
    void connect() {
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(device.getAddress());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Record lines, each ending with CR LF, sent as one stream: a packet may end one line and
     * start the next.
     */
    void send(String lines) {
        byte seq = 1;
        byte[] bytes = lines.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i += 19, seq++) {
            byte[] packet = new byte[Math.min(19, bytes.length - i) + 1];
            packet[0] = seq;
            System.arraycopy(bytes, i, packet, 1, packet.length - 1);
            data.setValue(packet);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
