package com.sollaria.eldblelib;

import java.util.ArrayList;

/**
 * Stand-in for the BLE ELD device library's scan callback (the library is not published). A list
 * scan reports the EldScanObject list, strongest first; a single scan reports "name address"; both
 * report null when nothing was found.
 */
public abstract class EldBleScanCallback {
    public void onScanResult(ArrayList deviceList) { }

    public void onScanResult(String deviceNameAndAddress) { }
}
