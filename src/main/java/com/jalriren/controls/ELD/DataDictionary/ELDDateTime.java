/*
 * Holds a point in time as epoch milliseconds plus calendar fields, a zone ID and a raw offset in
 * minutes. Constructors that take a timestamp resolve the zone through TimeUtl, set a Calendar to
 * that instant (0 meaning now) and copy its fields in. The getters format those fields as text,
 * and recalTimeStr repeats the whole resolution from the stored ts and tzId. The inherited number
 * value is never set here and stays at 0.
 */
package com.jalriren.controls.ELD.DataDictionary;

import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.util.Calendar;
import java.util.TimeZone;

/** ********************************************************************************
 * @file  ELDDateTime.java
 * @ingroup HawkEye_Eld
 * @brief This is class for a datetime reference of ELD.
 ***********************************************************************************/
public class ELDDateTime extends DataElementNumber {

    public long ts;
    public String tzId;
    public int tzOffsetMin;

    public int y,mon,day,hr,min,sec;

    /**
     * Sets only the calendar fields, so ts, tzId and tzOffsetMin keep their defaults of 0, null
     * and 0; a later recalTimeStr on such an instance resolves the current time.
     */
    public ELDDateTime(int y, int mon, int day, int hr, int min, int sec){
        this.y=y;
        this.mon=mon;
        this.day=day;
        this.hr=hr;
        this.min=min;
        this.sec=sec;
    }

    public String YMDGetter(){
        // The parts are joined with underscores and are not zero-padded, unlike the MDY and HMS
        // getters.
        return ""+y+"_"+mon+"_"+day;
    }

    private void timeSetter(int yyyy, int month, int day_of_month, int hour_of_day, int minute, int second, long timestamp){
        day=day_of_month;
        hr=hour_of_day;
        sec=second;
        y=yyyy;
        min=minute;
        mon=month;
        ts=timestamp;
    }

        private void timeSetter(long timestamp, int tz_offset_min){
            ts=timestamp;

        tzOffsetMin=tz_offset_min;
    }

    private void displayData(){
        RuleUtil.e("MyDebuggggg","timezoneId:"+tzId+" for MDY:"+MDYGetter());
    }

    public void timeSetter(Calendar cal){
        // Calendar months run from 0, hence the +1 that makes mon run from 1 to 12.
        timeSetter(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), cal.getTimeInMillis());
        // This is the raw offset, which leaves out daylight saving, divided by 60000 ms; for
        // example -21600000 ms gives -360 minutes.
        tzOffsetMin=cal.getTimeZone().getRawOffset()/(1000*60);
        // Overwrites the tzId set by the caller with the zone's ID.
        tzId=cal.getTimeZone().getID();
        displayData();
    }

    public String MDYGetter(){
        // Each part is two zero-padded digits, and the year keeps only its last two digits through
        // modulo 100, which gives six characters.
        return String.format("%02d%02d%02d",
                mon,day,y%100);
    }


    public String userHMSGetter(){
        return String.format("%02d:%02d:%02d",
                hr,min,sec);
    }

    public String HMSGetter(){
        // Uses the same fields as userHMSGetter without the colons, which gives six digits.
        return String.format("%02d%02d%02d",
                hr,min,sec);
    }
    private void timeSetter(long timestamp, String timezoneId){
        Calendar cal= Calendar.getInstance();

        // The constructors that take no zone pass a null ID here, which leaves the choice of zone
        // to TimeUtl.getTimeZone.
        TimeZone tz = TimeUtl.getTimeZone(timezoneId);

        // This value is short-lived: timeSetter(cal) below replaces it with getID, so a later
        // recalTimeStr passes an ID and not a display name.
        tzId=tz.getDisplayName();

        cal.setTimeZone(tz);
        // A timestamp of 0 is replaced by the current UTC time from TimeUtl.
        cal.setTimeInMillis(timestamp == 0 ? TimeUtl.getUTCTimeMSec() : timestamp);

        timeSetter(cal);
    }

    public void recalTimeStr(){
        // Rebuilds every field from the stored ts and tzId; a ts of 0 becomes the current time.
        timeSetter(ts,tzId);
    }

    public ELDDateTime(){
        timeSetter(0,(String)null);
    }

    public ELDDateTime(long timestamp){
        timeSetter(timestamp,(String)null);
    }

    /** ***********************************************************************************
     * @fn ELDDateTime(long timestamp, String tzID)
     *
     * @brief generate timezone aware string based on "CST" "PDT"

     * @param Long, timestamp, string tzID
     ***********************************************************************************/
    public ELDDateTime(long timestamp, String timezoneId){
        timeSetter(timestamp,timezoneId);
    }


    // Copy operator for ELDDateTime
    public void copy(final ELDDateTime anotherInstance) {
        // Copies all of this class's own fields, but not the inherited value, minSize or maxSize.
        this.ts = anotherInstance.ts;
        this.tzId = anotherInstance.tzId;
        this.y = anotherInstance.y;
        this.day = anotherInstance.day;
        this.mon = anotherInstance.mon;
        this.hr = anotherInstance.hr;
        this.min = anotherInstance.min;
        this.sec = anotherInstance.sec;
        this.tzOffsetMin = anotherInstance.tzOffsetMin;
    }

}
