/*
 * Base for timestamped records: ts is set only through TimeUtl.getUTCTimeMSec, cleared to 0 by
 * resetTimestamp, and compared with another time inside a window by happenedWithinRange.
 */
package com.jalriren.controls.singleton;

import com.jalriren.rules.TimeUtl;

import java.io.Serializable;

public class TimedData implements Serializable {
    public long ts;

    public TimedData(){
    }

    public TimedData(long ts){
        updateTimestamp(ts);
    }

    public void updateTimestamp(long ts){
        this.ts= TimeUtl.getUTCTimeMSec(ts);
    }

    public void resetTimestamp(){
        this.ts= 0;
    }

    public boolean happenedWithinRange(long ts_comp, int time_window_ms){
        return TimeUtl.areTimestampsWithinRagne(ts, ts_comp, time_window_ms);
    }
}
