/*
 * Static helpers that convert between epoch milliseconds, Calendar and Date values, formatted
 * strings and hour-minute-second counts. Two static fields are shared: gmtMilliSec caches the
 * latest clock reading for readUTCTimeMSec, and gmtMilliSecExisted is a settable override returned
 * by getExistedUTCTimeMSec. Most parsing helpers catch their failures and return 0 or null.
 * Calendar and SimpleDateFormat work in the default time zone, while getStrUTCDateTime renders in
 * UTC through Joda.
 */
package com.jalriren.rules;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TimeUtl {

    /**
     * Units are in milliseconds; DAY is 86,400,000 and still fits in an int.
     */
    public final static int DAY = 1000 * 3600 * 24;
    public final static int HOUR = 1000 * 3600;
    public final static int MINUTE = 1000 * 60;
    public final static int SECOND = 1000;

    static String TAG = TimeUtl.class.getName();
    /**
     * This shared Calendar is not changed by the helpers here; each call uses its own Calendar
     * instance.
     */
    static Calendar localCal = Calendar.getInstance();
    /**
     * Written by each clock read and by the year-based overload of getUTCTimeMSec, with no
     * synchronization.
     */
    static long gmtMilliSec = 0, gmtMilliSecExisted = 0;

    /**
     * Keeps the calendar date in the default zone and sets the time of day from offset_in_sec plus
     * ms. For example, 3725 splits into hour 1, minute 2 and second 5, giving 01:02:05. An offset
     * of 0 or below leaves midnight. An offset of a day or more sets HOUR_OF_DAY to 24 or higher,
     * which a lenient Calendar rolls into the next day. cal and localCal are the same object.
     */
    public static Calendar getCalenderStartOfDay(long time_stamp, int offset_in_sec, int ms) {
        Calendar localCal = Calendar.getInstance();
        RuleUtil.e("MyMyDebuggg", "cal timezone:" + localCal.getTimeZone());
        localCal.setTimeInMillis(time_stamp);
        RuleUtil.t(TAG, "RuleChecker original date is " + localCal.getTime());
        Calendar cal = localCal;
        int h_offset = 0;
        int m_offset = 0;
        int s_offset = 0;
        if (offset_in_sec >= 3600) {
            h_offset = offset_in_sec / 3600;
        }
        if (offset_in_sec >= 60) {

            m_offset = (offset_in_sec / 60) % 60;
        }
        if (offset_in_sec > 0) {
            s_offset = offset_in_sec % 60;
        }
        localCal.set(Calendar.HOUR_OF_DAY, h_offset);
        cal.set(Calendar.MINUTE, m_offset);
        cal.set(Calendar.SECOND, s_offset);
        int ms_offset = ms;
        cal.set(Calendar.MILLISECOND, ms_offset);
        RuleUtil.t(TAG, "RuleChecker convert date to " + cal.getTime());
        return cal;
    }

    public static long getTimeMilsStartOfDay(long time_stamp,
                                             int offset_in_sec, int ms) {
        Calendar cal = getCalenderStartOfDay(time_stamp, offset_in_sec, ms);
        return cal.getTimeInMillis();
    }

    public static Date getDateStartOfDay(long time_stamp, int offset_in_sec) {
        Calendar cal = getCalenderStartOfDay(time_stamp, offset_in_sec, 0);
        return cal.getTime();
    }

    /**
     * Reads at most three values, as hours, minutes and seconds, and ignores any extras. (1, 30)
     * gives 5400, and (1, 2, 3, 4) gives 3723.
     */
    public static int getSecondFromHMS(int... time_list) {
        int ret = 0;
        if (time_list.length == 0) {
            return ret;
        }
        final int[] second_map = {3600, 60, 1};
        int unit_index = 0;
        for (int time_item : time_list) {
            ret += time_item * second_map[unit_index];
            if (++unit_index >= second_map.length) {
                break;
            }
        }
        return ret;
    }

    // time list e.g. hours, minutes, seconds
    public static int getTimeDiff(int target_sec, int... hms_list) {
        // Positive when target_sec lies past the given time; getSecondLeft negates it, so
        // threshold (0, 10) with 420 elapsed leaves 180.
        return target_sec - getSecondFromHMS(hms_list);
    }

    public static int getSecondLeft(int time_elapsed_sec, int... threshold_hms) {
        return -getTimeDiff(time_elapsed_sec,
                threshold_hms);
    }

    //test whether ts_in is valid time stamp and return current time if not Valid
    public static long getUTCTimeMSec(long ts_in) {
        // Any value above 1000 counts as a real timestamp; 1000 or below, including 0 and
        // negatives, is replaced by the current time.
        return ts_in > 1000 ? ts_in : getUTCTimeMSec();
    }

    // 0 to get the current date
    public static Date getUTCDate(long ts) {
        long millis = ts == 0 ? getUTCTimeMSec() : ts;
        return new Date(millis);
    }

    // retrieve system time
    public static long getUTCTimeMSec() {
        gmtMilliSec = System.currentTimeMillis();
        return gmtMilliSec;
    }

    public static void setExistedUTCTimeMSec(long ts) {
        gmtMilliSecExisted = ts;
    }

    public static long getExistedUTCTimeMSec() {
        // Zero means no override is set, so the current clock reading is returned instead.
        return gmtMilliSecExisted != 0 ? gmtMilliSecExisted : getUTCTimeMSec();
    }

    public static long getUTCTimeMSec(int year, int month, int day, int hours, int minutes, int seconds) {
        // The deprecated Date constructor takes the year as an offset from 1900 and a zero-based
        // month, and interprets the fields in the default zone.
        Date date_now = new Date(year, month, day, hours, minutes, seconds);
        gmtMilliSec = date_now.getTime();
        return gmtMilliSec;
    }

    /**
     * Maps a character offset in a "yyyy-MM-ddTHH:mm:ss.SSS" string to the length of that unit in
     * milliseconds: day at 8, hour at 11, minute at 14, second at 17 and millisecond at 20. An
     * offset not in the table yields 0.
     */
    enum DATE_STR_BIT {
        DAY_BIT(8, DAY), HOUR_BIT(11, HOUR), MIN_BIT(14, MINUTE), SEC_BIT(17, SECOND), MS_BIT(20, 1);
        int bit, delta;

        private DATE_STR_BIT(int bit, int delta) {
            this.bit = bit;
            this.delta = delta;
        }

        static int getDeltaByBit(int bit) {
            int ret = 0;
            for (DATE_STR_BIT date_bit : DATE_STR_BIT.values()) {
                if (date_bit.bit == bit) {
                    ret = date_bit.delta;
                    break;
                }
            }
            return ret;
        }

    }

    public static int getDelta(int pos) {
        return DATE_STR_BIT.getDeltaByBit(pos);
    }

    // a field that fails to parse is replaced by "01" and its unit delta is subtracted from the result
    public static synchronized long getUTCTimeMSecFromISO8601(String date_str, int delta_in) {
        String date_format = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        String s;
        int Z_pos = date_str.indexOf('Z');
        if (Z_pos > 0) {
            s = date_str.replace("Z", "+0000");
        } else {
            s = date_str;
        }
        Date date;
        int total_delta = delta_in;
        try {
            date = new SimpleDateFormat(date_format).parse(s);
            if (date == null) {
                return 0;
            }
            long ts = date.getTime() - total_delta;
            return ts;
        } catch (ParseException p_e) {
            int err_offset = p_e.getErrorOffset();
            int delta = getDelta(err_offset);
            // Returns 0 instead of recursing when the offset leaves fewer than two characters or
            // the substitution changes nothing, which also ends a loop on the same offset.
            if (err_offset + 2 > s.length()) {
                return 0;
            }
            String new_s = s.substring(0, err_offset) + "01" + s.substring(err_offset + 2);
            if (new_s.equals(s)) {
                return 0;
            }
            total_delta += delta;
            return getUTCTimeMSecFromISO8601(new_s, total_delta);
        }
    }

    /**
     * Unless the format has a zone field, the string is read in the default zone; on failure the
     * error is printed and 0 is returned.
     */
    public static long getUTCTimeMSecFromDateStr(String date_str, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date parsed = null;
        try {
            parsed = dateFormat.parse(date_str);
            System.out.println(" 2. " + parsed.toString());

        } catch (ParseException e) {
            System.out.println("ERROR: Cannot parse \"" + date_str + "\"");
        }
        return parsed != null ? parsed.getTime() : 0;
    }

    public static Date getDateFromyyMMddHHmmssZ(String date_str) {
        // A parse failure returns 0, so the result is a Date at the epoch rather than null.
        long ts = getUTCTimeMSecFromDateStr(date_str, "yyMMddHHmmssZ");
        return new Date(ts);
    }

    public static long getUTCTimeMSecFromYMDhms(String date_str) {
        // e.g. 2015 12 12 12:34:56
        return getUTCTimeMSecFromDateStr(date_str, "yyyy MM dd HH:mm:ss");
    }

    public static long getUTCTimeMSecFromhms(String date_str) {
        // e.g. 12:34:56
        return getUTCTimeMSecFromDateStr("2015 01 01 " + date_str,
                "yyyy MM dd HH:mm:ss");
    }

    public static long readUTCTimeMSec() {
        // Returns the cached reading from the last clock read and reads the clock only if nothing
        // is cached yet.
        if (gmtMilliSec == 0) {
            getUTCTimeMSec();
        }
        return gmtMilliSec;
    }

    public static String millisToTwoValueString(long inTime) {
        long millis = inTime;
        // Only minutes within the hour and seconds within the minute are shown, so the hours are
        // dropped: 3,725,000 ms gives "02:05".
        String hms = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(millis)));
        return hms;
    }

    public static String millisToThreeValueString(long inTime) {
        long millis = inTime;
        // Hours do not wrap at a day: 90,000,000 ms gives "25:00:00".
        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(millis)));
        return hms;
    }

    public static String minuteToTwoValueString(long inTime) {
        long minute = inTime;
        // Takes minutes: 135 gives "02:15 hours".
        String hms = String.format("%02d:%02d hours",
                TimeUnit.MINUTES.toHours(minute),
                inTime - TimeUnit.HOURS.toMinutes(TimeUnit.MINUTES.toHours(minute)));
        return hms;
    }

    public static String minuteToHours(long minute) {
        long hours = TimeUnit.MINUTES.toHours(minute);
        String str;
        long left_min = minute - hours * 60L;
        if (left_min == 0) {
            str = String.format("%d", hours);
        } else {
            // The leftover minutes become one truncated decimal digit of an hour: 135 gives 2
            // hours and 15 × 10 / 60 = 2, so "2.2", while 120 gives "2".
            left_min = left_min * 10 / 60L;
            str = String.format("%d.%d", hours, left_min);
        }
        return str;
    }

    public static String millisToFourValueString(long inTime) {
        long millis = inTime;
        // Whole days are split off first, so 90,000,000 ms gives day 1 with 3,600,000 ms left,
        // which is "1 Day 01:00:00".
        long day = TimeUnit.MILLISECONDS.toDays(millis);
        String day_str = "";
        if (day != 0) {
            day_str = String.format("%d Day ", day);
        }
        millis -= day * DAY;
        String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(millis)));
        return day_str + millisToThreeValueString(millis);
    }


    public static long getUTCTimeSec() {
        return getUTCTimeMSec() / 1000;
    }

    public static boolean isGreaterThan(int target, int... time_list) {
        // True only when target is strictly greater than the seconds total.
        return target > getSecondFromHMS(time_list);
    }

    public static String getSimpleDateFormat(long ts_ms, String sdf_str) {
        // The Calendar takes the default zone, so the text shows local time for the given instant.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ts_ms);
        Date d = c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(sdf_str);
        return sdf.format(d);
    }


    public static String getSimpleDateFormat(Date d, String sdf_str) {
        SimpleDateFormat sdf = new SimpleDateFormat(sdf_str);
        return sdf.format(d);

    }

    public static String getDateStrFromUTCSec(long utcTimeSec) {
        // based on local time zone ,
        String cs = getSimpleDateFormat(utcTimeSec, "dd-MM-yyyy HH:mm:ss zzz");
        return cs;
    }

    public static String getDateYYYYMMDD(Date d) {
        Date d1;
        // A null date means the current date.
        if (d == null) {
            d1 = new Date();
        } else {
            d1 = d;
        }
        return getSimpleDateFormat(d1, "yyyy-MM-dd");
    }


    public static String getHMSStrFromUTCMSec(long utcTimeMsec) {
        return getSimpleDateFormat(utcTimeMsec, "HH:mm:ss");
    }


    public static String getYYYYMMDDFromUTCMSec(long utcTimeMsec) {
        String cs = getSimpleDateFormat(utcTimeMsec, "dd-MM-yyyy");
        return cs;
    }

    public static String getMMDDYYFromUTCMSec(long utcTimeMsec) {
        String cs = getSimpleDateFormat(utcTimeMsec, "MM-dd-yy");
        return cs;
    }

    public static String getLocalDateStrFromUTCSec(long utcTimeSec) {
        Calendar c = Calendar.getInstance();
        // Zero means now; the pattern is the default-locale pattern of a plain SimpleDateFormat.
        c.setTimeInMillis(utcTimeSec == 0 ? getUTCTimeMSec() : utcTimeSec);
        Date d = c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyLocalizedPattern(sdf.toLocalizedPattern());
        String cs = sdf.format(d);
        return cs;
    }

    public static boolean areTimestampsWithinRagne(long dest, long src, int range) {
        // Each timestamp of 1000 or below is first replaced by the current time, and the range
        // check is inclusive in milliseconds.
        long ts_dest = getUTCTimeMSec(dest);
        long ts_src = getUTCTimeMSec(src);
        if (Math.abs(ts_dest - ts_src) <= range) {
            return true;
        }
        return false;
    }

    public static boolean isRecentTimeWithinRange(long ts, int range) {
        boolean within = true;
        // A zero timestamp counts as within range; otherwise the check is inclusive against the
        // current time.
        if (ts != 0) {
            long ts_now = TimeUtl.getUTCTimeMSec();
            within = !(Math.abs(ts_now - ts) > range);
        }
        return within;
    }

    public static int getDefaultTZOffsetInMin() {
        // The raw offset leaves out daylight saving; a zone at UTC+5:30 gives 330.
        return TimeZone.getDefault().getRawOffset() / MINUTE;
    }

    public static TimeZone getTimeZone(String timezoneId) {
        return timezoneId != null ? TimeZone.getTimeZone(timezoneId) : TimeZone.getDefault();
    }

    /**
     * Joda parses the string, and any exception yields null.
     */
    public static Date getDateFromString(String date_str){
        Date date = null;
        try {
            DateTime dateTime = new DateTime(date_str);
            date = dateTime.toDate();
        } catch (Exception e) {

        }
        return date;
    }

    public static Date getDateFromNumber(Number date_num){
        Date date = null;
        try {
            DateTime dateTime = new DateTime(date_num);
            date = dateTime.toDate();
        } catch (Exception e) {

        }
        return date;
    }

    public static Date getDateFromHashValueByKey(Map<String, Object> hashMap, String key) {
        Date date = null;
        try {
            // A String is tried first and a Number second. Any other type, or a null map, throws
            // inside the outer try and yields null.
            if (hashMap.containsKey(key) && hashMap.get(key) != null) {
                Object obj = hashMap.get(key);
                try{
                    String date_str = (String) obj;
                    date = getDateFromString(date_str);
                } catch (ClassCastException ce){
                    Number date_num = (Number) obj;
                    date = getDateFromNumber(date_num);
                }
            }
        } catch (Exception e) {
        }
        return date;
    }

    public static Date getDateFromHashMap(Map<String, Object> hashMap) {
        final String DATE_KEY = "date";
        return getDateFromHashValueByKey(hashMap, DATE_KEY);
    }

    public static String getStrUTCDateTime(Date date){
        String UTC_dateStr = "";
        Calendar dispatchCal = Calendar.getInstance();
        dispatchCal.setTime(date);
        // Joda's toString renders ISO-8601 in UTC.
        DateTime dispatchDateTime = new DateTime(dispatchCal.getTime(), DateTimeZone.UTC);
        UTC_dateStr = dispatchDateTime.toString();
        return UTC_dateStr;
    }

    public static Date getDateByOffsetMin(int offset_min) {
        long ts = getUTCTimeMSec();
        // The multiplication is done in long to avoid int overflow; -90 gives a Date 90 minutes
        // before now.
        long min = offset_min * 1000L * 60L;
        ts += min;
        return new Date(ts);
    }


}
