package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's periodic cached record (the library is not
 * published): a cached record taken at a time. Line: "Periodic: engineHours,unixTime" (seconds);
 * -1 is unknown.
 */
public class EldCachedPeriodicRecord extends EldCachedDataRecord {
    static final String HEADER = "Periodic: ";

    private long unixTime;

    public long getUnixTime() {
        return unixTime;
    }

    EldCachedPeriodicRecord(String broadcastData) {
        super(broadcastData);
        if (this.getRecType() == EldBroadcastTypes.ELD_CACHED_RECORD) {
            unixTime = longField(fieldsOf(broadcastData), 1);
        }
    }
}
