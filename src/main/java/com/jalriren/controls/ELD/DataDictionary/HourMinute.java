/*
 * Hour and minute pair held by StartTime24HourPeriod, with a display form and a six-digit HHMMSS
 * form whose seconds are always zero.
 */
package com.jalriren.controls.ELD.DataDictionary;

import java.io.Serializable;

class HourMinute implements Serializable {
    public int hr;
    public int min;

    HourMinute(int hour, int minute) {
        hr = hour;
        min = minute;
    }

    HourMinute() { hr = 0; min = 0; }
    /**
     * 0:00 reads "MidNight", 12:00 "Noon", 9:00 "9AM" and 13:05 "1:05 PM".
     */
    public String userStringGetter() {
        return  hr == 0 && min == 0 ? "MidNight" :
                hr == 12 && min == 0 ? "Noon" :
                        min == 0 ?  hr < 12 ? hr + "AM" : (hr - 12) + "PM" :
                                hr < 12 ?  String.format("%d:%02d AM", hr, min) : String.format("%d:%02d PM", (hr - 12), min);
    }
    @Override
    public String toString() {
        // 7:05 becomes "070500".
        return String.format("%02d%02d00", hr, min);
    }
}
