package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's data callback (the library is not published): each
 * record of a subscribed type, as it arrives.
 */
public abstract class EldBleDataCallback {
    public void OnDataRecord(EldBroadcast dataRec, EldBroadcastTypes recordType) { }
}
