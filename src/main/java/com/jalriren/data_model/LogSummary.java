/*
 * Holds shift and cycle duty totals in seconds, the hour limits they are measured against, and a
 * list of recap values, and turns them into "Xh MMm SSs" strings and 0 to 1 progress fractions.
 * Java serialization goes through a private proxy: writeReplace copies the fields into
 * LogSummaryProxy, and its readResolve builds a fresh LogSummary, so a stream holds the proxy's
 * layout. Maps are read back through restoreFromHashMap, and single fields are read out through
 * valueForKey; both reflect over the public fields. update copies another summary in place and
 * stamps the current time.
 */
package com.jalriren.data_model;

import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LogSummary implements Serializable {
    private static final long serialVersionUID = 8013145927920771100L;

    /**
     * Called by Java serialization instead of writing this object, so all state goes out as a
     * LogSummaryProxy.
     */
    private Object writeReplace() {
        return new LogSummaryProxy(this);
    }

    /**
     * Serialized form of LogSummary: its fields, not the outer class's, define what a stream
     * holds, so renaming or removing one breaks reading streams written before the change.
     */
    private static class LogSummaryProxy implements Serializable{
        /**
         * Fixed version id checked when a stream is read; a mismatch fails deserialization with
         * InvalidClassException.
         */
        static final long serialVersionUID = -123456789L;
        public int shiftDutySec;
        public int shiftDrivingSec;
        public int shiftRemainDrivingSec;
        public int shiftOnDutySec;
        public int shiftSleepingSec;
        public int shiftOffDutySleepingSec;
        public int shiftOffDutySec;
        public int shiftIntervalSec = 24 * 60 * 60;           // 24 hours

        public int cycleDutySec;
        public int cycleDrivingSec;
        public int prevCycleDutySec;
        public int shiftMaxDutyHours;
        public int shiftMaxDrivingHours;
        public int cycleDays;
        public int cycleMaxHours;
        public int cycleDrivingHours;
        public Date dateUpdated;
        public ArrayList<Integer> recaps;
        LogSummaryProxy() {}


        /**
         * Copies each persisted field by assignment, so recaps and dateUpdated refer to the same
         * objects as the source summary.
         */
        LogSummaryProxy(LogSummary logSummary) {
            this.shiftDutySec = logSummary.shiftDutySec;
            this.shiftDrivingSec = logSummary.shiftDrivingSec;
            this.shiftOnDutySec = logSummary.shiftOnDutySec;
            this.shiftSleepingSec = logSummary.shiftSleepingSec;
            this.shiftOffDutySleepingSec = logSummary.shiftOffDutySleepingSec;
            this.shiftOffDutySec = logSummary.shiftOffDutySec;
            this.shiftIntervalSec = logSummary.shiftIntervalSec;
            this.shiftMaxDutyHours = logSummary.shiftMaxDutyHours;
            this.shiftMaxDrivingHours = logSummary.shiftMaxDrivingHours;
            this.cycleDutySec = logSummary.cycleDutySec;
            this.cycleDrivingSec = logSummary.cycleDrivingSec;
            this.prevCycleDutySec = logSummary.prevCycleDutySec;
            this.cycleDays = logSummary.cycleDays;
            this.cycleMaxHours = logSummary.cycleMaxHours;
            this.cycleDrivingHours = logSummary.cycleDrivingHours;
            this.dateUpdated = logSummary.dateUpdated;
            this.recaps = logSummary.recaps;
        }

        /**
         * Runs after the proxy is deserialized; the returned LogSummary takes the proxy's place in
         * the object graph, so readers never see a LogSummaryProxy.
         */
        Object readResolve() {
            LogSummary logSummary = new LogSummary();
            logSummary.shiftDutySec =  this.shiftDutySec;
            logSummary.shiftDrivingSec = this.shiftDrivingSec;
            logSummary.shiftOnDutySec = this.shiftOnDutySec;
            logSummary.shiftSleepingSec = this.shiftSleepingSec;
            logSummary.shiftOffDutySleepingSec = this.shiftOffDutySleepingSec ;
            logSummary.shiftOffDutySec = this.shiftOffDutySec;
            logSummary.shiftIntervalSec = this.shiftIntervalSec ;
            logSummary.shiftMaxDutyHours = this.shiftMaxDutyHours;
            logSummary.shiftMaxDrivingHours = this.shiftMaxDrivingHours;
            logSummary.cycleDutySec = this.cycleDutySec;
            logSummary.cycleDrivingSec = this.cycleDrivingSec;
            logSummary.prevCycleDutySec = this.prevCycleDutySec;
            logSummary.cycleDays = this.cycleDays;
            logSummary.cycleMaxHours = this.cycleMaxHours;
            logSummary.cycleDrivingHours = this.cycleDrivingHours;
            logSummary.dateUpdated = this.dateUpdated;
            logSummary.recaps = this.recaps;
            return logSummary;
        }
    }    // end class LogSummaryProxy



    public int shiftDutySec;
    public int shiftDrivingSec;
    public int shiftOnDutySec;
    public int shiftSleepingSec;
    public int shiftOffDutySleepingSec;
    public int shiftOffDutySec;
    /**
     * Only field with a non-zero default; restoreFromHashMap keeps it when the map has no such
     * key.
     */
    public int shiftIntervalSec = 24 * 3600;           // 24 hours

    public int cycleDutySec;
    public int cycleDrivingSec;
    public int prevCycleDutySec;
    public int cycleDays;
    public int cycleMaxHours;
    public int shiftMaxDutyHours;
    public int shiftMaxDrivingHours;
    public int cycleDrivingHours;
    public Date dateUpdated;
    /**
     * Recap values in insertion order; may stay null until addRecap, clearRecaps, cloneRecaps or a
     * restore sets it.
     */
    public ArrayList<Integer> recaps;

    /**
     * @return e.g. "3h 12m"
     */
    public static String strHMFromSec(int total_sec) {
        // Whole hours and minutes, with leftover seconds dropped: 11525 gives hour 3 and min 12,
        // so "3h 12m".
        int hour = total_sec / 3600;
        int min = (total_sec - hour * 3600) / 60;
        return String.format("%dh %02dm", hour, min);
    }

    /**
     * @return e.g. "3h 12m 05s"
     */
    public static String strHMSFromSec(int total_sec) {
        int hour = total_sec / 3600;
        int min = (total_sec - hour * 3600) / 60;
        // Seconds left after hours and minutes are taken out: 11525 - 10800 - 720 = 5, printed as
        // "05".
        int sec = total_sec - hour * 3600 - min * 60;
        return String.format("%dh %02dm %02ds", hour, min, sec);
    }

    // Formats the recaps as a comma-separated string; null or empty recaps are returned as is.
    public Object recapsJsonGetter() {
        Object o = null;
        if (recaps == null || recaps.isEmpty()) {
            return recaps;
        }

        String s = null;
        // The first pass turns null into an empty string, so no leading comma appears: [300, 600]
        // gives "300,600".
        for (Integer i : recaps) {
            s = s == null ? "" : s + ",";
            s += i;
            o = s;
        }
        return o;
    }

    /**
     * Reads a public field by name through reflection. An unknown name returns an empty string.
     * dateUpdated is returned as epoch milliseconds and recaps in its comma form; a null
     * dateUpdated is returned as null.
     */
    public Object valueForKey(String key) {
        Object o = "";
        try {
            // getField matches only public fields and is case-sensitive, so the ignore-case checks
            // below only see exact names; a private field name also ends in NoSuchFieldException.
            Field f = this.getClass().getField(key);
            if (f.getName().equalsIgnoreCase("dateUpdated") && dateUpdated != null) {
                return dateUpdated.getTime();
            }
            if (f.getName().equalsIgnoreCase("recaps")) {
                return recapsJsonGetter();
            }
            // The int fields come back boxed as Integer.
            o = f.get(this);
        } catch (NoSuchFieldException nf_e) {

        } catch (IllegalAccessException i_e) {

        }

        return o;
    }

    /**
     * Sets each public field whose exact name is a key in map and leaves the others unchanged; a
     * bad value only stops that field's step, because its exception is caught and the loop goes
     * on.
     */
    public void restoreFromHashMap(HashMap<String, Object> map) {
        Field[] fields = this.getClass().getFields();
        for (Field f : fields) {
            String f_name = f.getName();
            if (!map.containsKey(f_name)) {
                continue;
            }
            try {
                if (f_name.equalsIgnoreCase("dateUpdated")) {
                    RuleUtil.now("WWWWWWWWW" + map.get(f_name));
                    // The value must be an ISO 8601 string; a non-String value throws
                    // ClassCastException, which is caught below, and dateUpdated keeps its old
                    // value.
                    Date d = new Date(TimeUtl.getUTCTimeMSecFromISO8601((String) map.get(f_name), 0));
                    f.set(this, d);
                } else if (f_name.equalsIgnoreCase("recaps")) {
                    try {
                        // Generics are erased, so the cast checks only for an ArrayList and not
                        // its element types; a non-list value is dropped silently by the inner
                        // catch.
                        ArrayList<Integer> recaps = (ArrayList<Integer>) map.get("recaps");
                        f.set(this, recaps);
                    } catch (ClassCastException e) {
                    }
                } else if (map.containsKey(f_name)) {
                    // Every other public field is an int; a non-Integer value throws
                    // ClassCastException and a null value throws NullPointerException on unboxing,
                    // and both are caught below.
                    int value = (Integer) map.get(f_name);
                    f.setInt(this, value);
                }
            } catch (IllegalAccessException i_e) {
                RuleUtil.now("EEEEEEEE illgele " + i_e);
            } catch (ClassCastException c_c_e) {
                RuleUtil.now("EEEEEEE cast err:" + c_c_e);
            } catch (NullPointerException null_e) {
                RuleUtil.now("EEEEEEE cast err:" + null_e);
            }
        }
    }

    /**
     * Appends sec to the end of recaps and creates the list on first use.
     */
    public void addRecap(int sec, int index) {
        if (recaps == null) {
            recaps = new ArrayList<Integer>();
        }

        recaps.add(sec);
    }

    /**
     * Both branches leave recaps non-null and empty, which cloneRecaps relies on before it adds
     * elements.
     */
    public void clearRecaps() {
        if (recaps == null) {
            recaps = new ArrayList<Integer>();
        } else {
            recaps.clear();
        }
    }

    private boolean hasRecaps() {
        return !(recaps == null || recaps.isEmpty());
    }

    /**
     * Copies the elements into this summary's own list, so later changes to another.recaps do not
     * reach this one.
     */
    private void cloneRecaps(LogSummary another) {
        clearRecaps();
        if (another.hasRecaps()) {
            for (Integer recap : another.recaps) {
                recaps.add(recap);
            }
        }
    }

    /**
     * Copies every counter and limit from another, but sets dateUpdated to the current time rather
     * than another's date.
     */
    public void update(LogSummary another) {
        this.shiftDutySec = another.shiftDutySec;
        this.shiftDrivingSec = another.shiftDrivingSec;
        this.shiftOnDutySec = another.shiftOnDutySec;
        this.shiftSleepingSec = another.shiftSleepingSec;
        this.shiftOffDutySleepingSec = another.shiftOffDutySleepingSec;
        this.shiftOffDutySec = another.shiftOffDutySec;
        this.shiftIntervalSec = another.shiftIntervalSec;
        this.cycleDutySec = another.cycleDutySec;
        this.cycleDrivingSec = another.cycleDrivingSec;
        this.cycleDays = another.cycleDays;
        this.cycleMaxHours = another.cycleMaxHours;
        this.cycleDrivingHours = another.cycleDrivingHours;
        this.shiftMaxDrivingHours = another.shiftMaxDrivingHours;
        this.shiftMaxDutyHours = another.shiftMaxDutyHours;
        this.prevCycleDutySec = another.prevCycleDutySec;
        this.dateUpdated = new Date();
        this.cloneRecaps(another);
    }

    public String strHMSShiftDriving() {
        return strHMSFromSec(shiftDrivingSec);
    }

    public String strHMSShiftRemainDriving() {
        // Remaining drive time, clamped at zero: a limit of 11 h with 36000 s driven gives 39600 -
        // 36000 = 3600, shown as "1h 00m 00s".
        int secDriving = shiftMaxDrivingHours * 60 * 60 - shiftDrivingSec;
        if (secDriving <= 0) {
            secDriving = 0;
        }
        return strHMSFromSec(secDriving);
    }

    public String strHMSShiftRemainHours() {
        // remaining time of a fixed 14-hour duty window
        int secHour = 14 * 60 * 60 - shiftDutySec;
        // Duty past the window shows as "0h 00m 00s" instead of a negative time.
        if (secHour <= 0) {
            secHour = 0;
        }
        return strHMSFromSec(secHour);
    }

    /**
     * Formats the given seconds and ignores this summary's fields.
     */
    public String strHMSShiftDriving(int sec) {
        return strHMSFromSec(sec);
    }

    /**
     * Turns the integer percent into a 0 to 1 fraction and caps it at 1 once the percent passes
     * 100.
     */
    public float shiftDrivingProgressPert() {
        int duty = shiftDrivingHourProgress();
        if (duty <= shiftDrivingHourProgressMax()) {
            return ((float) duty) / ((float) shiftDrivingHourProgressMax());
        }
        return 1;
    }


    public int shiftDrivingHourProgressMax() {
        return 100;
    }

    public int shiftDrivingHourProgress() {
        // Percent of the driving limit used, truncated at each integer division: 19800 s against
        // 11 h gives 1980000 / 3600 = 550, then 550 / 11 = 50. shiftMaxDrivingHours must be
        // non-zero, or ArithmeticException is thrown.
        return ((shiftDrivingSec * shiftDrivingHourProgressMax()) / 3600) / shiftMaxDrivingHours;
    }

    public float shiftOnDutyProgressPert() {
        int duty = shifOnDutyHoursProgress();
        if (duty <= shiftOnDutyProgressMax()) {
            return ((float) duty) / ((float) shiftOnDutyProgressMax());
        }
        return 1;
    }

    public int shiftOnDutyProgressMax() {
        return 100;
    }

    public int shifOnDutyHoursProgress() {
        // Same calculation against shiftMaxDutyHours, which must be non-zero: 50400 s against 14 h
        // gives 5040000 / 3600 = 1400, then 1400 / 14 = 100.
        return ((shiftDutySec * shiftOnDutyProgressMax()) / 3600) / shiftMaxDutyHours;
    }

    public float cycleOnDutyProgressPert() {
        int cycle_duty = cycleOnDutyProress();
        if (cycle_duty <= cycleOnDutyProgressMax()) {
            return ((float) cycle_duty) / ((float) cycleOnDutyProgressMax());
        }
        return 1;
    }

    public int cycleOnDutyProgressMax() {
        return 100;
    }

    public int cycleOnDutyProress() {
        // Cycle percent: 126000 s against 70 h gives 12600000 / 3600 = 3500, then 3500 / 70 = 50;
        // cycleMaxHours must be non-zero.
        return ((cycleDutySec * cycleOnDutyProgressMax()) / 3600) / cycleMaxHours;
    }

    public String strHMSShiftOnDuty() {
        return strHMSFromSec(shiftDutySec);
    }

    public String strHMSCycleOnDuty() {
        return strHMSFromSec(cycleDutySec);
    }
}
