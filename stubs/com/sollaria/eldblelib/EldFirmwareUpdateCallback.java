package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's firmware update callback (the library is not
 * published): status text of the update.
 */
public abstract class EldFirmwareUpdateCallback {
    public void onUpdateNotification(String status) { }
}
