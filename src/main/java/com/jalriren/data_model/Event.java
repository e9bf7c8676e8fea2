/*
 * Holds one logged status event: its name and optional sub-state, timestamp, fuel details, GPS
 * position, odometer, speed, rpm and free-text comment and location, plus the comparisons and
 * display labels built from them. The ordering and elapsed-time methods read date through
 * getTimeUTCMilliSec, so date must be set before they run. Serialization is routed through the
 * nested proxy: writeReplace swaps the event for an EventProxy holding the same field values, and
 * the proxy's readResolve builds a fresh Event from them. Comment and location text are stored
 * upper-cased by their setters and read back as empty text when unset, while edit permission and
 * time formatting read settings from the shared data store.
 */
package com.jalriren.data_model;

import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.controls.status.StatusEnum;
import com.jalriren.local.Terms;
import com.jalriren.rules.TimeUtl;

import java.io.Serializable;
import java.util.Date;

public class Event implements Serializable {
    private static final long serialVersionUID = 9070673153174275363L;

    public String name;
    public String subStateName;
    public String code;
    public Date date;
    /**
     * Fixed by the first setDate call or set directly by setCreationDate; while it is null,
     * getCreationDate falls back to date.
     */
    private Date creationDate;
    public String fuelType;
    public Integer fuelAmount;
    public String fuelUnit;
    public double latitude;
    public double longitude;
    public long odo;
    public int spd;
    public int rpm;
    public double distanceUnit = 0;
    public double engineHour = 0;
    public String wifiStatus;

    public int distVaCo = 0;

    public String getWifiStatus() {
        return wifiStatus;
    }

    public void setWifiStatus(String wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

    /**
     * Java serialization calls this when writing an event, so the stream holds an EventProxy
     * instead; the proxy takes the fields, including the private comment and locDesp, by
     * reference.
     */
    private Object writeReplace() {
        return new EventProxy(this);
    }

    public Date getDate() {
        return date;
    }

    /**
     * Only a call made while creationDate is still null fixes the creation time; later calls move
     * date but keep creationDate. Passing null while creationDate is null leaves both null.
     */
    public void setDate(Date newDate) {
        date = newDate;
        if (creationDate == null) {
            creationDate = date;
        }
    }

    /**
     * The multiplication is done in long, so the millisecond value does not wrap at the int range;
     * unlike setDate this leaves creationDate untouched.
     */
    public void setDateBySec(int utc_sec) {
        date = new Date(utc_sec * 1000L);
    }

    public Date getCreationDate() {
        return (creationDate != null) ? creationDate : date;
    }

    /**
     * Editable when the event is no older than the configured window. Example: a 30 minute window
     * gives 30*60*1000 = 1,800,000 ms, so an event stamped 20 minutes ago is not earlier than now
     * minus 1,800,000 and the result is true. The window product is computed in int before it is
     * subtracted from the long clock value.
     */
    public boolean isAllowEdit() {
        int allow_min = SingletonCoordinator.getSingletonCoordinator().getSingletonDataStore().getMinuteAllowEditLog();
        long ts_allow_edit = TimeUtl.getUTCTimeMSec() - allow_min * 60 * 1000;
        return !isEarlyThan(ts_allow_edit);
    }

    public void setCreationDate(Date newDate) {
        creationDate = newDate;
    }

    /**
     * Copies every field of another into this event; both dates become new Date objects, so later
     * changes to one event's dates do not reach the other. another.date must be non-null, and when
     * another has no creationDate this event keeps its own.
     */
    public void clone(Event another) {
        this.name = another.name;
        this.subStateName = another.subStateName;
        this.code = another.code;
        this.date = new Date(another.date.getTime());
        if (another.creationDate != null)
            this.creationDate = new Date(another.creationDate.getTime());
        this.comment = another.comment;
        this.fuelAmount = another.fuelAmount;
        this.fuelType = another.fuelType;
        this.fuelUnit = another.fuelUnit;
        this.locDesp = another.locDesp;
        this.latitude = another.latitude;
        this.longitude = another.longitude;
        this.odo = another.odo;
        this.spd = another.spd;
        this.rpm = another.rpm;
        this.engineHour = another.engineHour;
        this.distanceUnit = another.distanceUnit;
        this.distVaCo = another.distVaCo;
        this.wifiStatus = another.wifiStatus;
    }

    // convenient static proxy class to help serialization on Event
    private static class EventProxy implements Serializable {
        static final long serialVersionUID = -123456789L;

        /**
         * Mirrors Event's fields; date, creationDate, comment and locDesp are private here but are
         * still written, since serialization covers all non-transient fields regardless of access.
         */
        public String name;
        public String subStateName;
        public String code;
        public String fuelType;
        public Integer fuelAmount;
        public String fuelUnit;
        public double latitude;
        public double longitude;
        public long odo;
        public int spd;
        public int rpm;
        public double distanceUnit = 0;
        public double engineHour = 0;
        public int distVaCo = 0;
        public String wifiStatus;

        private Date date;
        private Date creationDate;
        private String comment;
        private String locDesp;

        EventProxy() {}
        EventProxy(Event event) {
            this.name = event.name;
            this.subStateName = event.subStateName;
            this.code = event.code;
            this.fuelType = event.fuelType;
            this.fuelAmount = event.fuelAmount;
            this.fuelUnit = event.fuelUnit;
            this.latitude = event.latitude;
            this.longitude = event.longitude;
            this.odo = event.odo;
            this.spd = event.spd;
            this.rpm = event.rpm;
            this.date = event.date;
            this.creationDate = event.creationDate;
            this.comment = event.comment;
            this.locDesp = event.locDesp;
            this.distanceUnit = event.distanceUnit;
            this.engineHour = event.engineHour;
            this.distVaCo = event.distVaCo;
            this.wifiStatus = event.wifiStatus;
        }

        /**
         * Runs after the proxy is read back, and the returned Event takes the proxy's place in the
         * deserialized result. Fields are assigned directly, bypassing setComment, setLocDesp and
         * setDate, so the text and both dates come back exactly as they were written.
         */
        Object readResolve() {
            Event event = new Event();
            event.name = this.name;
            event.subStateName = this.subStateName;
            event.code = this.code;
            event.fuelType = this.fuelType;
            event.fuelAmount = this.fuelAmount;
            event.fuelUnit = this.fuelUnit;
            event.latitude = this.latitude;
            event.longitude = this.longitude;
            event.odo = this.odo;
            event.spd = this.spd;
            event.rpm = this.rpm;
            event.date = this.date;
            event.creationDate = this.creationDate;
            event.comment = this.comment;
            event.locDesp = this.locDesp;
            event.distanceUnit = distanceUnit;
            event.engineHour = engineHour;
            event.distVaCo = distVaCo;
            event.wifiStatus = wifiStatus;
            return event;
        }
    }

    public long getTimeUTCMilliSec() {
        return date.getTime();
    }

    public String getName() {
        return name;
    }

    public String getSubStateName() {
        return subStateName;
    }

    public void odoSetter(long odo) {
        this.odo = odo;
    }

    public void speedSetter(int speed) {
        this.spd = speed;
    }

    public void rpmSetter(int rpm) {
        this.rpm = rpm;
    }

    public void latSetter(double lat) {
        this.latitude = lat;
    }

    public double latGetter() {
        return latitude;
    }

    public void lngSetter(double lng) {
        this.longitude = lng;
    }

    public double lngGetter() {
        return longitude;
    }

    /**
     * Stored upper-cased by setComment; may be null.
     */
    private String comment;

    /**
     * Returns empty text instead of null.
     */
    public String getComment() {
        return nullOrUpperCase(comment);
    }

    public void setComment(String comment) {
        if (comment != null) {
            this.comment = comment.toUpperCase();
        }else{
            this.comment = null;
        }
    }

    /**
     * Maps null to empty text and anything else to upper case; both text getters use it.
     */
    private String nullOrUpperCase(String str) {
        return (null == str) ? "" : str.toUpperCase();
    }

    private String locDesp;

    public String getLocDesp() {
        return nullOrUpperCase(locDesp);
    }

    public void setLocDesp(String locDesp) {
        if (locDesp != null) {
            this.locDesp = locDesp.toUpperCase();
        }else{
            this.locDesp = null;
        }
    }


    /**
     * Returns a field's value as text by key. Numbers go through string concatenation, so a null
     * fuelAmount yields "null", and "date" gives epoch milliseconds. "comment" returns the stored
     * value as is, possibly null, while "locDesp" is concatenated and yields "null" when unset. An
     * unknown key such as "foo" returns "N/A foo", and a null key throws NullPointerException, as
     * switching on a null String does.
     */
    public String valueForKey(String key) {
        String ret;
        switch (key){
            case "name":
                ret = name;
                break;
            case "comment":
                ret = comment;
                break;
            case "subStateName":
                ret = subStateName;
                break;
            case "fuelAmount":
                ret = "" + fuelAmount;
                break;
            case "fuelType":
                ret = fuelType;
                break;
            case "fuelUnit":
                ret = fuelUnit;
                break;
            case "odo":
                ret = "" + odo;
                break;
            case "spd":
                ret = "" + spd;
                break;
            case "rpm":
                ret = "" + rpm;
                break;
            case "lat":
                ret = "" + latitude;
                break;
            case "lng":
                ret = "" + longitude;
                break;
            case "date":
                ret = "" + getTimeUTCMilliSec();
                break;
            case "locDesp":
                ret = "" + locDesp;
                break;
            default:
                ret = "N/A " + key;
        }
        return ret;
    }

    /**
     * Builds a fuel description only for sub-states that StatusEnum treats as fuelling, and
     * returns null otherwise. Missing parts take defaults: fuelAmount 40 with no unit or type
     * gives "40 Liters Diesel".
     */
    private String fuelingLabelGetter() {
        String ret = null;
        if (subStateName != null && StatusEnum.isFuelling(subStateName)) {
            ret = ((Integer) (fuelAmount == null ? 0 : fuelAmount)) + " ";
            ret += (fuelUnit == null ? "Liters" : fuelUnit) + " ";
            ret += fuelType == null ? "Diesel" : fuelType;
        }

        return ret;
    }

    /**
     * Values of three or more characters are cut to their first two, while shorter values and null
     * pass through unchanged: "Diesel" becomes "Di" and "Di" stays "Di".
     */
    private String shortName(String full_name) {
        String ret = full_name;
        if (ret != null && ret.length() >= 3) {
            ret = ret.substring(0,2);
        }

        return ret;
    }

    /**
     * Two nulls match and a single null never does; otherwise the shortened forms are compared
     * ignoring case, so "Liters" matches "litres" and "DIESEL" matches "di".
     */
    private boolean shortNameEqual(String f_name1, String f_name2) {
        boolean ret = false;
        if (f_name1 != null && f_name2 != null) {
            ret = shortName(f_name1).equalsIgnoreCase(shortName(f_name2));
        }else if (f_name1 == null && f_name2 == null) {
            ret = true;
        }

        return ret;
    }

    public String strFuelAmount() {
        return "" + fuelAmount;
    }

    public boolean fuelTypeIs(String fuel_type) {
        return shortNameEqual(fuelType, fuel_type);
    }

    public boolean fuelUnitIs(String fuel_unit) {
        return shortNameEqual(fuelUnit, fuel_unit);
    }

    /**
     * Appends the sub-state in parentheses, so name "On Duty" with sub-state "Shift Start" gives
     * "On Duty(Shift Start)".
     */
    public String nameLabelGetter() {
        String ret = name;
        if (subStateName != null) {
            ret += "(" + subStateName + ")";
        }

        return ret;
    }

    /**
     * Prefers the sub-state and otherwise uses the displayed status text that Terms gives for
     * name.
     */
    private String stLabelGetter() {
        return (subStateName != null ? subStateName : Terms.getDisplayedStatus(name));
    }

    /**
     * Zero means the current time and any other value is seconds since the epoch; creationDate is
     * not touched.
     */
    public void dateSetByUTCSec(long ts_sec) {
        Date d;
        if (ts_sec != 0) {
            d = new Date(1000L * ts_sec);
        }else {
            d = new Date();
        }

        this.date = d;
    }

    /**
     * Truncates to whole seconds and narrows the result to int.
     */
    public int timeInSecGetter() {
        return (int) (getTimeUTCMilliSec() / 1000L);
    }

    /**
     * The absolute difference makes argument order irrelevant; another must be non-null.
     */
    public long elapsedTimeInMSecByDate(Date another) {
        long ts = getTimeUTCMilliSec();
        return Math.abs(ts - another.getTime());
    }

    public int elapsedTimeInSecByDate(Date another) {
        return (int)(elapsedTimeInMSecByDate(another) / 1000);
    }

    /**
     * Compares the whole-second values of both events; a null other event yields 0.
     */
    public int elapsedTimeInSecGetter(Event another) {
        int ret = 0;
        if (another != null) {
            ret = Math.abs(another.timeInSecGetter() - this.timeInSecGetter());
        }
        return ret;
    }

    /**
     * A ts of 0 stands for the current clock, so isEarlyThan(0) asks whether the event lies in the
     * past. The comparison is strict, so equal times return false.
     */
    public boolean isEarlyThan(long ts) {
        long ts_event = getTimeUTCMilliSec();
        return (ts_event < ((ts == 0) ? TimeUtl.getUTCTimeMSec() : ts));
    }

    public boolean isEarlyThanEvent(Event another) {
        return isEarlyThan(another.getTimeUTCMilliSec());
    }

    /**
     * Follows the same zero-means-now rule as isEarlyThan, strict in the other direction.
     */
    public boolean isLaterThan(long ts) {
        long ts_event = getTimeUTCMilliSec();
        return (ts_event > ((ts == 0) ? TimeUtl.getUTCTimeMSec() : ts));
    }

    public boolean isLaterThanEvent(Event another) {
        return isLaterThan(another.getTimeUTCMilliSec());
    }

    /**
     * Only events named "ignition" in any case can match, and is_on picks whether the sub-state
     * must be "on" or "off"; such events need a non-null subStateName.
     */
    public boolean isEngineOn(boolean is_on) {
        boolean ret = false;
        if (name != null && name.equalsIgnoreCase("ignition")) {
            ret = is_on ? subStateName.equalsIgnoreCase("on") : subStateName.equalsIgnoreCase("off");
        }

        return ret;
    }

    /**
     * This and the other duty checks expect name to be non-null.
     */
    public boolean isOffDutyNotSleeping() {
        return name.equalsIgnoreCase("Off Duty");
    }

    public boolean isSleeping() {
        return name.equalsIgnoreCase("Sleeping");
    }

    /**
     * Counts both plain off duty and sleeping.
     */
    public boolean isOffDuty() {
        return isOffDutyNotSleeping() || isSleeping();
    }

    public boolean isOnDutyNotDriving() {
        return name.equalsIgnoreCase("On Duty");
    }

    public String hmHomeGetter() {
        return SingletonCoordinator.getSingletonCoordinator().getSingletonDataStore().hhMMStrHomeTZGetter(getDate());
    }

    public String hmHomeLocalGetter() {
        return SingletonCoordinator.getSingletonCoordinator().getSingletonDataStore().hhMMStrHomeTZLocalTZGetter(getDate());
    }

    public boolean isStartShift() {
        return (name.equalsIgnoreCase("On Duty") && subStateName != null && subStateName.equalsIgnoreCase("shift start"));
    }

    /**
     * Any name that is not off duty, driving included, counts as on duty.
     */
    public boolean isOnDuty() {
        return !isOffDuty();
    }

    public boolean isDriving() {
        return name.equalsIgnoreCase("driving");
    }

    public boolean isStartBreak() {
        return (isOffDuty() && subStateName != null && subStateName.equalsIgnoreCase("Start Break"));
    }

    /**
     * Reports a change only for a non-null new text that differs from the stored one ignoring
     * case; unlike locDespChanged, it stores nothing.
     */
    public boolean isLocDespChanged(String new_desp) {
        return (new_desp != null && (locDesp == null || !locDesp.equalsIgnoreCase(new_desp)));
    }

    public String labelGetter(boolean is_li, boolean full_label) {
        String eventString = "";
        String loc;

        if (full_label) {
            String eventDateString = hmHomeLocalGetter();
            String str_format = "%s (%s)";
            if (is_li) {
                str_format = "<li>" + str_format;
            }
            eventString = String.format(str_format, stLabelGetter(), eventDateString);
        }

        String commentString = null;
        if (comment != null && comment.length() > 0) {
            commentString = String.format(" - %s", getComment());
        }
        if (commentString != null) {
            eventString = eventString.concat(commentString);
        }

        String fuelLabel = fuelingLabelGetter();
        if (fuelLabel != null) {
            eventString += fuelLabel;
        }

        loc = getLocDesp();
        if (loc != null) {
            eventString = eventString.concat(" @" + loc);
        }else {
            eventString = eventString.concat(" @ unknown");
        }

        if (is_li) {
            eventString = eventString.concat("</li>");
        }
        return eventString;
    }

    /**
     * Stores new_desp upper-cased and returns true when nothing is stored yet or the stored text
     * differs ignoring case. A null new_desp always counts as a change and clears the stored
     * value.
     */
    public boolean locDespChanged(String new_desp) {
        boolean ret = false;

        if (locDesp == null || !locDesp.equalsIgnoreCase(new_desp)) {
            setLocDesp(new_desp);
            ret = true;
        }

        return ret;
    }

    /**
     * Applies the same rule as locDespChanged to the comment.
     */
    public boolean commentChanged(String new_comment) {
        boolean ret = false;

        if (comment == null || !comment.equalsIgnoreCase(new_comment)) {
            setComment(new_comment);
            ret = true;
        }

        return ret;
    }

}
