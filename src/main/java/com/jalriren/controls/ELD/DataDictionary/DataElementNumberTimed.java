/*
 * Pairs a number value with a millisecond timestamp; the two are updated together when a new value
 * is copied in.
 */
package com.jalriren.controls.ELD.DataDictionary;

import com.jalriren.rules.TimeUtl;

public class DataElementNumberTimed extends DataElementNumber {

    public long timestamp;

    private void initTimestamp(long ts) {
        // A timestamp of 0 stands for now and is read from TimeUtl's UTC clock.
        timestamp = (ts == 0) ? TimeUtl.getUTCTimeMSec() : ts;
    }

    public DataElementNumberTimed() {

        initTimestamp(0);
    }

    public void updateValWithTimestamp(DataElementNumber new_val, long ts) {
        initTimestamp(ts);
        setValue(new_val.value);
    }
}
