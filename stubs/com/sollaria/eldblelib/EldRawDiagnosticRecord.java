package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's raw diagnostic (DTC) record (the library is not
 * published). Line: "DTC: ...". No caller reads its fields, so it carries only its type.
 */
public class EldRawDiagnosticRecord extends EldBroadcast {
    EldRawDiagnosticRecord() {
    }

    EldRawDiagnosticRecord(String broadcastData) {
        super(broadcastData);
    }
}
