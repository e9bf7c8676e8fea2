package com.jalriren.controls.ELD.malFunc;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.singleton.LocationTimedData;
import com.jalriren.routes.RouteLocation;
import com.jalriren.rules.TimeUtl;

/**
 * 60 min threshold inside the 24 h window.
 */
public class PositioningCompliance extends ComplianceMonitor {
    LocationTimedData locationTimedData = new LocationTimedData();

    PositioningCompliance() {
        super(EventEnum.ELDMalFunctionCode.MAL_FUNC_POSITIONING_COMPLIANCE,
                EventEnum.ELDDiagnosticEventCode.POSITIONING_COMPLIANCE_DIAGNOSTIC_EVENT,
                DEF_CHK_PERIOD_SEC,
                60*60,
                "Posit");
    }

    /*
     * A location fix is required at least every 5 miles of driving,
     * and never less often than every 5 minutes.
     */
    @Override
    protected boolean isCompliance() {
        boolean ret = true;
        // last loc ..
        singletonDataStore.obtainCurrentLocData(locationTimedData);

        int speed = singletonDataStore.speedKmHrX10Getter();
        final int max_dist = RouteLocation.mileToMeter(5);
        final int max_time_interval = 5*60; // 5 min.
        int time_interval_sec = max_time_interval; //5min by default.

        // Speed is in tenths of km/h. At 1 or below, the 5 min default is kept, which also avoids
        // a divide by zero.
        if (speed > 1) { // more than 0.1km/hr
            // Metres * 36 / (km/h * 10) gives seconds, since 1 km/h is 1/3.6 m/s.
            time_interval_sec = max_dist * 36 / speed; // speed is x10 of kmHr, 36 if dist in meter.
        }

        if (time_interval_sec >= max_time_interval) {
            time_interval_sec = max_time_interval; // not more than 5 min
        }

        if (!TimeUtl.isRecentTimeWithinRange(locationTimedData.ts, time_interval_sec * 1000)) {
            ret = false;
        }
        return ret;
    }

    /* positioning is checked all the time */
    @Override
    protected boolean isToChkMalFunc() {
        return true;
    }
}
