package com.sollaria.eldblelib;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the BLE ELD device library's scan result (the library is not published): a device
 * found, ordered by signal strength (RSSI).
 */
public class EldScanObject implements Comparable<EldScanObject> {
    private String deviceId;
    private int rssi;
    private BluetoothDevice device;

    EldScanObject(String deviceId, int rssi, BluetoothDevice device) {
        this.deviceId = deviceId;
        this.rssi = rssi;
        this.device = device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public int compareTo(EldScanObject another) {
        return Integer.compare(rssi, another.rssi);
    }
}
