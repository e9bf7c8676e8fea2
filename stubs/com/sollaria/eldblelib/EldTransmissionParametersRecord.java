package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's transmission parameters record (the library is not
 * published). Line: "Transmission: ...". No caller reads its fields, so it carries only its type.
 */
public class EldTransmissionParametersRecord extends EldBroadcast {
    EldTransmissionParametersRecord() {
    }

    EldTransmissionParametersRecord(String broadcastData) {
        super(broadcastData);
    }
}
