/*
 * Start of the 24-hour period, kept as a DataElement holding an HourMinute and set to midnight by
 * default. toString gives HHMMSS, such as "063000" for 6:30, and userString gives the display
 * form.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class StartTime24HourPeriod extends DataElement<HourMinute> {

    private void initValue(int hour, int min) {
        HourMinute hm = new HourMinute(hour, min);
        setValue(hm);
    }
    public StartTime24HourPeriod(int start_hour, int start_min) {
        initValue(start_hour, start_min);
    }

    public StartTime24HourPeriod( ) { initValue(0,0); }

    public int minuteGetter() {
        return value.min;
    }
    public int hourGetter() {
        return value.hr;
    }

    public String toString() { return value.toString(); }
    /**
     * These setters change the held HourMinute in place instead of replacing it, so the new hour
     * or minute never passes through setValue.
     */
    public void hourSetter(int hour) { value.hr = hour; }
    public void minuteSetter(int minute) { value.min = minute; }

    public String userString() { return value.userStringGetter(); }
}
