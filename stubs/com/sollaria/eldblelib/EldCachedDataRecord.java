package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's cached record, one the device kept in its buffer (the
 * library is not published). Line: "Cached: engineHours"; -1.0 is unknown.
 */
public class EldCachedDataRecord extends EldBroadcast {
    private double engineHours;

    public double getEngineHours() {
        return engineHours;
    }

    EldCachedDataRecord() {
        engineHours = -1.0;
    }

    EldCachedDataRecord(String broadcastData) {
        super(broadcastData);
        if (this.getRecType() == EldBroadcastTypes.ELD_CACHED_RECORD) {
            engineHours = doubleField(fieldsOf(broadcastData), 0);
        }
    }
}
