/*
 * Holds a count of engine seconds and renders it as hours with one decimal in tenths of an hour,
 * dropping the decimal when it is zero.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class EngineHours extends DataElementNumber {
    public int engine_second;

    public EngineHours() {

        setValue(0);
    }

    public EngineHours(int engine_second) {

        setValue(engine_second);
        this.engine_second=engine_second;
    }

    @Override
    public String toString(){
        // Hours with one decimal in tenths of an hour (6 minute steps)
        int total_sec=value.intValue();
        total_sec=total_sec/60;
        int hour=total_sec/60;
        // Example: 5400 seconds gives 90 minutes, so hour is 1 and 30/6 is 5, giving "1.5"; 3700
        // seconds gives 61 minutes and 1/6 is 0, giving "1".
        int minute_6=(total_sec%60)/6;
        if(minute_6!=0)
            return String.format("%d.%d",hour,minute_6);
        else
            return String.format("%d",hour,minute_6);
    }

}
