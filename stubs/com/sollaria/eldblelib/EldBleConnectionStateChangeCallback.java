package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's connection callback (the library is not published):
 * newState is a BluetoothProfile state (STATE_CONNECTED, STATE_DISCONNECTED).
 */
public abstract class EldBleConnectionStateChangeCallback {
    public void onConnectionStateChange(int newState) { }
}
