/*
 * Holds a time-zone offset as a whole number of minutes. It formats that offset either as a
 * two-digit hour count or as GMT identifier strings. Each constructor fills the inherited value,
 * and every formatting method derives hours and minutes from that value each time it is called.
 */
package com.jalriren.controls.ELD.DataDictionary;

import java.util.TimeZone;

public class TimeZoneOffset extends DataElementNumber {
    String timeZoneId = null;

    /**
     * Uses the default zone's raw offset, which leaves out daylight saving; for example, -18000000
     * ms divided by 60000 gives -300 minutes.
     */
    public TimeZoneOffset() {
        timeZoneId = TimeZone.getDefault().getID();
        value = TimeZone.getDefault().getRawOffset() / 60000L;
    }

    public TimeZoneOffset(int offset) {
        // For example, -5 becomes -300, while 330 stays 330.
        value = Math.abs(offset) < 30 ? offset*60 : offset;  // given hour we convert it to minutes
    }

    @Override
    public String toString() {
        // The sign is dropped, so an offset of -300 prints as "05".
        return String.format("%02d", Math.abs(hourVal()));// - number of hours
    }

    /**
     * Integer division truncates toward zero, so -90 gives -1 hour and minVal gives 30.
     */
    private int hourVal() {
        return value.intValue() / 60;
    }
    private int minVal() {
        return Math.abs(value.intValue()) % 60;
    }

    public String gmtIdGetter() {
        int hour = hourVal();
        int min = minVal();
        String ret_str;
        if(hour > 0) {
            ret_str = String.format("GMT+%02d:%02d", hour, min);
        }else {
            // Covers hours that are not positive, so -300 gives "GMT-05:00".
            ret_str = String.format("GMT-%02d:%02d", -hour, min);
        }
        return ret_str;
    }

    public String idGetter() {
        int hour = hourVal();
        String ret_str;
        if (hour > 0) {
            ret_str = "GMT+" + hour;
        }else {
            ret_str = "GMT" + hour;
        }
        return ret_str;
    }

}
