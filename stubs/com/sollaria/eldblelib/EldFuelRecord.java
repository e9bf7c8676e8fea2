package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's fuel record (the library is not
 * published). Line: "Fuel: ...". No caller reads its fields, so it carries only its type.
 */
public class EldFuelRecord extends EldBroadcast {
    EldFuelRecord() {
    }

    EldFuelRecord(String broadcastData) {
        super(broadcastData);
    }
}
