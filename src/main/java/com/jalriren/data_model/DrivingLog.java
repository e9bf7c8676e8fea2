/*
 * Holds one driver's daily duty-status log: the day's events kept in date order, odometer
 * readings, truck and trailers, inspection, signature and summaries. Events enter through addEvent
 * or addNewEvent, which sort the list and regenerate the derived IGNITION entries in extraEvents
 * from each pair of neighbouring events. The time totals all go through totalSecForStatus, which
 * treats each event's status as lasting until the next event and the last one until endDate or
 * now. Location, cycle length, odometer unit and the edit window are read from the
 * SingletonCoordinator data store. Serialization writes a DrivingLogProxy in place of the log, and
 * its readResolve builds a new DrivingLog from it.
 */
package com.jalriren.data_model;

import android.util.Base64;

import com.jalriren.controls.AOBRD.DayLogCfg;
import com.jalriren.controls.constant.Cfg;
import com.jalriren.controls.constant.DataModel;
import com.jalriren.controls.intf.DatabaseHelperIntf;
import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.Summary;
import com.jalriren.rules.TimeUtl;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;

/**
 * Most fields are public and written directly by callers; only coDriver, locationStart and
 * locationEnd pass through setters that upper-case them, and their getters upper-case again on
 * read.
 */
public class DrivingLog implements Serializable
{
    /**
     * Result of comparing two neighbouring events; UNK means no ignition event is produced for
     * that pair.
     */
    enum IGNITION_STATUS
    {
        ON("ON", "Ignition On"),
        OFF("OFF", "Ignition Off"),
        UNK("UNK", "Uknown")
        ;
        /**
         * addIgniEvent reads this field as the sub-state text of the generated IGNITION event; for
         * ON and OFF it matches the constant's own name.
         */
        String name;
        String desc;

        IGNITION_STATUS(String name, String desc) {
            this.name = name;
            this.desc = desc;
        }
    }

    public String driver;
    /**
     * Private so reads and writes go through getCoDriver/setCoDriver, which turn null into an
     * empty string and upper-case the rest.
     */
    private String coDriver;
    public String coDriverELD;
    public String eldDeviceName;
    /**
     * Epoch milliseconds of the last certification; needCertification compares the start of the
     * trailing off-duty run against it.
     */
    public long signatureTimestamp;
    public boolean observeDST;
    /**
     * Decodes the stored signature bytes as UTF-8 text and returns null when no signature is
     * stored; UTF-8 is a charset every Java platform must support, so the empty catch is not
     * expected to run.
     */
    public String strUTF8SignatureGetter()
    {
        String ret = null;
        try{
            ret = signatureValid() ? new String(signatureSvg, "UTF-8") : null;
        }catch (UnsupportedEncodingException e) {}
        return ret;
    }

    /**
     * sigStr must not be null; the text is stored as UTF-8 bytes so strUTF8SignatureGetter gets
     * back the same string.
     */
    public void saveSignatureByStr(String sigStr)
    {
        signatureSvg = sigStr.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Returns the stored signature as Base64 with no padding and no line breaks, or null when
     * there is none. Before encoding, every occurrence of the exact text "stroke: #000000" is
     * replaced by "stroke: #00ddff"; other spellings of the colour are left alone.
     */
    public String strBase64SignatureGetter()
    {
        String utf8Signature = strUTF8SignatureGetter();
        String ret = null;
        if(utf8Signature != null)
        {
            if(utf8Signature.contains("stroke: #000000"))
            {
                utf8Signature = utf8Signature.replace("stroke: #000000", "stroke: #00ddff");
            }
            ret = Base64.encodeToString(utf8Signature.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING | Base64.NO_WRAP);
        }
        return ret;
    }

    /**
     * Only DrivingLogProxy instances reach the stream because of writeReplace, so this value does
     * not govern reading.
     */
    private static final long serialVersionUID = 109207591392929147L;
    /**
     * Serialization proxy: the stream holds only these fields, copied from the log by the
     * constructor and copied back by readResolve. A field added to DrivingLog is lost across save
     * and restore unless it is added here and to both copy blocks.
     */
    private static class DrivingLogProxy implements Serializable {
        /**
         * Stream identity of the proxy class; changing it makes streams written with the current
         * value fail to read.
         */
        static final long serialVersionUID = -123456789L;
        public DrivingLogProxy() { }

        /**
         * Copies field references only; lists, the inspection and the truck are shared with the
         * log, not duplicated.
         */
        DrivingLogProxy(DrivingLog log) {
            this.inspection = log.inspection;
            this.filename = log.filename;
            this.odoStart = log.odoStart;
            this.date = log.date;
            this.endDate = log.endDate;
            this.primaryID = log.primaryID;
            this.homeTerminal = log.homeTerminal;
            this.homeTerminalTZ = log.homeTerminalTZ;
            this.timeZoneOffset = log.timeZoneOffset;
            this.observeDST = log.observeDST;
            this.stTime24Hr = log.stTime24Hr;
            this.labelYMD = log.labelYMD;
            this.user = log.user;
            this.location = log.location;
            this.cycle2 = log.cycle2;
            this.workHourPerDay = log.workHourPerDay;
            this.driver = log.driver;
            this.coDriverELD = log.coDriverELD;
            this.eldDeviceName = log.eldDeviceName;
            this.shippingId = log.shippingId;
            this.truck = log.truck;
            this.trailers = log.trailers;
            this.offDutyTime = log.offDutyTime;
            this.onDutyTime = log.onDutyTime;
            this.sleeperTime = log.sleeperTime;
            this.drivingTime = log.drivingTime;
            this.interModalContainers = log.interModalContainers;
            this.signatureSvg = log.signatureSvg;
            this.signatureTimestamp = log.signatureTimestamp;
            this.warnings = log.warnings;
            this.summary = log.summary;
            this.lockStatus = log.lockStatus;
            this.logSummary = log.logSummary;
            this.events = log.events;
            this.extraEvents = log.extraEvents;
            this.odoEnd = log.odoEnd;
            this.coDriver = log.coDriver;
            this.locationStart = log.locationStart;
            this.locationEnd = log.locationEnd;
            this.odometerArrayList = log.odometerArrayList;
            this.coDriverOdoEnd = log.coDriverOdoEnd;
        }

        /**
         * Called by Java serialization after the proxy is read, so callers receive a DrivingLog,
         * not the proxy. The log comes from the plain constructor, not initialize(), so anything
         * absent from the stream keeps the field initializer value (cycle2 7, workHourPerDay -1,
         * empty odometer list) only where the proxy itself had nothing to overwrite it.
         */
        Object readResolve() {
            DrivingLog log = new DrivingLog();

            log.inspection = this.inspection;
            // Re-points the inspection's back-reference at the new log so it does not refer to
            // whatever object the stream held.
            if(log.inspection != null) {
                log.inspection.log = log;
            }
            log.filename = this.filename;
            log.odoStart = this.odoStart;
            log.date = this.date;
            log.endDate = this.endDate;
            log.primaryID = this.primaryID;
            log.homeTerminal = this.homeTerminal;
            log.homeTerminalTZ = this.homeTerminalTZ;
            log.timeZoneOffset = this.timeZoneOffset;
            log.observeDST = this.observeDST;
            log.stTime24Hr = this.stTime24Hr;
            log.labelYMD = this.labelYMD;
            log.user = this.user;
            log.location = this.location;
            log.cycle2 = this.cycle2;
            log.workHourPerDay = this.workHourPerDay;
            log.driver = this.driver;
            log.coDriverELD = this.coDriverELD;
            log.eldDeviceName = this.eldDeviceName;
            log.shippingId = this.shippingId;
            log.truck = this.truck;
            log.trailers = this.trailers;
            log.offDutyTime = this.offDutyTime;
            log.onDutyTime = this.onDutyTime;
            log.sleeperTime = this.sleeperTime;
            log.drivingTime = this.drivingTime;
            log.interModalContainers = this.interModalContainers;
            log.signatureSvg = this.signatureSvg;
            log.signatureTimestamp = this.signatureTimestamp;
            log.warnings = this.warnings;
            log.summary = this.summary;
            log.lockStatus = this.lockStatus;
            log.logSummary = this.logSummary;
            log.events = this.events;
            log.extraEvents = this.extraEvents;
            log.odoEnd = this.odoEnd;
            log.coDriver = this.coDriver;
            log.locationStart = this.locationStart;
            log.locationEnd = this.locationEnd;
            // logs written before the proxy copied the list have none
            if (this.odometerArrayList != null)
                log.odometerArrayList = this.odometerArrayList;
            log.coDriverOdoEnd = this.coDriverOdoEnd;

            return log;
        }

        public ArrayList<Odometer> odometerArrayList;
        private long coDriverOdoEnd;
        private Integer cycle2 = 7;
        private Integer workHourPerDay  = -1;

        public Summary summary = null;

        public Inspection inspection;

        public String filename;

        public long odoStart;
        private long odoEnd;

        public Date date;
        public Date endDate;
        public int primaryID;
        public String homeTerminal;
        public String homeTerminalTZ;
        public int timeZoneOffset;
        public boolean observeDST;

        public int stTime24Hr;
        public String labelYMD;
        public String user;
        private String location;

        private String coDriver;
        private String locationStart;
        private String locationEnd;

        public String driver;
        public String coDriverELD;
        public String eldDeviceName;
        public String shippingId;

        public Equipment truck;
        public ArrayList<TruckTrailerComponent> trailers;

        public int offDutyTime;
        public int onDutyTime;
        public int sleeperTime;
        public int drivingTime;

        public ArrayList<Container> interModalContainers;
        public byte[] signatureSvg;
        public long signatureTimestamp;

        public ArrayList<Warning> warnings;
        private ArrayList<Event> events;

        public String lockStatus;

        public LogSummary logSummary;
        private ArrayList<Event> extraEvents;
    }

    /**
     * Java serialization calls this before writing; the stream therefore contains a
     * DrivingLogProxy instead of this object.
     */
    private Object writeReplace() {
        return new DrivingLogProxy(this);
    }

    /**
     * Kept sorted by date once a second event is added; the first event is expected to sit at the
     * log's start date, which rmEventByIdx and patchedTimeZone enforce.
     */
    public ArrayList<Event> events;
    /**
     * Derived list of IGNITION events, cleared and rebuilt from events by checkIgnitionEvent;
     * edits made here by hand are lost on the next rebuild.
     */
    private ArrayList<Event> extraEvents;
    public ArrayList<Event> getEvents() {
        return events;
    }
    /**
     * Throws when the list is empty; lastEventGetter returns null instead.
     */
    public Event getLastEvent() {
        return events.get(events.size() - 1);
    }
    public ArrayList<Event> getExtraEvents() {return extraEvents;}

    public Summary summary;

    public Inspection inspection;

    public String filename;

    public Date date;
    public Date endDate;

    /**
     * Cycle length in days, 7 until initialize() replaces it with the data store value;
     * getCycleDays unboxes it.
     */
    public Integer cycle2 = 7;
    /**
     * -1 until setCycleWorkingDayLocation gives a real value.
     */
    public Integer workHourPerDay  = -1;

    /**
     * Counts defects through the inspection, 0 when no inspection exists.
     */
    public int countInsepction()
    {
        return (inspection != null) ? inspection.countDefect() : 0;
    }

    public int getCycleDays(){return cycle2;}

    public int getWorkHourPerDay(){return workHourPerDay;}

    /**
     * Stores the location as given, without the upper-casing applied to the start and end
     * locations.
     */
    public void setCycleWorkingDayLocation(int days, int work_hour, String location)
    {
        this.cycle2 = days;
        this.workHourPerDay = work_hour;
        this.location = location;
    }

    public int primaryID;
    public String shippingId;

    private String locationStart;
    private String locationEnd;

    /**
     * Key-to-text lookup for the log's scalar fields. Numbers are turned into text by
     * concatenation, for example odoStart 12345 gives "12345". The location and co-driver keys
     * return the raw field, which may be null rather than "N/A". An unknown key returns "N/A "
     * followed by the key, so the caller can see which key was missing.
     */
    public String valueForKey(String field)
    {
        String ret = "N/A";

        switch(field) {
            case "cycle_length":
                ret = "" + cycle2;
                break;
            case "workHourPerDay":
                ret = "" + workHourPerDay;
                break;
            case "cycle_location":
                ret = location;
                break;
            case "location_start":
                ret = locationStart;
                break;
            case "location_end":
                ret = locationEnd;
                break;
            case "primary_id":
                ret = "" + primaryID;
                break;
            case "odometer_start":
                ret = "" + odoStart;
                break;
            case "odometer_end":
                ret = "" + odoEnd;
                break;
            case "codriver":
                ret = coDriver;
                break;
            case "date":
                // Epoch milliseconds of the start date; throws when date is null.
                ret = "" + dateTsGetter();
                break;
            case "endDate":
                ret = ( endDate != null ) ? ("" + endDate.getTime()) : "N/A";
                break;
            case "shippingId":
                ret = shippingId;
                break;
            default:
                ret = "N/A " + field;
        }
        return ret;
    }

    /**
     * Delegates to the truck's or the log summary's own lookup. Returns null when valueKey matches
     * neither case, when valueKey is null, or when the truck or summary is null, because any
     * NullPointerException, including one raised inside the delegate, is swallowed.
     */
    public Object valueForKeyInField(String field, String valueKey)
    {
        Object ret = null;
        try {
            switch (valueKey) {
                case "Truck":
                    ret = this.truck.valueForKey(field);
                    break;
                case "logSummary":
                    ret = this.logSummary.valueForKey(field);
                    break;
            }
        }catch(NullPointerException e){}
        return ret;
    }

    /**
     * Raw readings as returned by Cfg.calOdoMeterValByUnit; odoNumGetter converts them to km or
     * miles for display. Both are 0 after initialize().
     */
    public long odoStart, odoEnd;
    public long getOdoStart() {
        return odoStart;
    }

    public void setOdoStart(long odoStart) {
        this.odoStart = odoStart;
    }

    public long getOdoEnd() {
        return odoEnd;
    }

    public void setOdoEnd(long odoEnd) {
        this.odoEnd = odoEnd;
    }

    /**
     * Takes a new reading as the end odometer only when it is not below the start and the last
     * event is not off duty; for example odoStart 1000 and dist 900 changes nothing, while dist
     * 1500 after a Driving event sets odoEnd to 1500. The events list must not be empty, since the
     * last event is read.
     */
    public void autoSetOdoEnd(int dist)
    {
        if (odoStart > dist)return;
        if (!isLastEventOffDutySB()) {
            setOdoEnd(dist);
        }
    }

    public long getCoDriverOdoEnd() {
        return coDriverOdoEnd;
    }

    public void setCoDriverOdoEnd(long coDriverOdoEnd) {
        this.coDriverOdoEnd = coDriverOdoEnd;
    }

    private long coDriverOdoEnd;

    /**
     * Turns null into "" by catching the exception from toUpperCase; otherwise upper-cases in the
     * default locale.
     */
    private String strEmptyOrUpperCase(String s)
    {
        String ret = "";
        try{ ret = s.toUpperCase(); }catch(Exception e){}
        return ret;
    }

    /**
     * Upper-cases on read as well, so values placed straight into the field by initialize() or
     * readResolve still come back upper-case.
     */
    public String getCoDriver() {
        return strEmptyOrUpperCase(coDriver);
    }

    public void setCoDriver(String coDriver) {
        this.coDriver = strEmptyOrUpperCase(coDriver);
    }

    public String getLocationStart() {
        return strEmptyOrUpperCase(locationStart);
    }

    public void setLocationStart(String locationStart) {
        this.locationStart = strEmptyOrUpperCase(locationStart);
    }

    public String getLocationEnd() {
        return strEmptyOrUpperCase(locationEnd);
    }

    public void setLocationEnd(String locationEnd) {
        this.locationEnd = strEmptyOrUpperCase(locationEnd);
    }

    /**
     * Creates the inspection first when none exists, so signing never meets a null inspection.
     */
    public void signInspection(byte[] sig)
    {
        initInspection();
        inspection.addSignature(sig);
    }
    /**
     * Counts only the inspection's own signature; a defect signature does not make this true,
     * although getInspectionSigWebView would return it.
     */
    public boolean isInspectionSigned()
    {
        return inspection != null && inspection.signatureBase64 != null;
    }
    /**
     * Returns the inspection's signature when present, else the signature of the first defect in
     * list order that has one, else null. The inspection must not be null.
     */
    public String getInspectionSigWebView()
    {
        String b64ImgStr = null;
        if(inspection.hasSignature())
        {
            b64ImgStr = inspection.getSignatureWebView();
        }else if(inspection.hasDefects())
        {
            for(Defect d: inspection.defects) {
                if (d.hasSignature()) {
                    b64ImgStr = d.getSignatureWebView();
                    break;
                }
            }
        }
        return b64ImgStr;
    }

    /**
     * Resets this object to an empty log and returns it for chaining. Location and cycle length
     * come from the data store, so the SingletonCoordinator must be ready before this call. The
     * day fields (date, endDate, primaryID, time zone, labelYMD) are not touched here;
     * initLogByDayCfg fills them.
     */
    public DrivingLog initialize() {
        events = new ArrayList<>();
        warnings = new ArrayList<>();
        summary = null;
        trailers = new ArrayList<>();
        truck = null;
        // Uses Inspection.initialize(), whereas initInspection creates a bare Inspection; the
        // back-reference is set in both cases.
        inspection = new Inspection().initialize();
        inspection.log = this;
        odoStart = 0;
        odoEnd = 0;
        location = SingletonCoordinator.getSingletonCoordinator().getSingletonDataStore().getLocation();
        cycle2 = SingletonCoordinator.getSingletonCoordinator().getSingletonDataStore().cycleLengthGetter();
        driver = "";
        coDriver = "";
        coDriverELD = "";
        shippingId = "";
        locationStart = "";
        locationEnd = "";
        offDutyTime = 0;
        onDutyTime = 0;
        sleeperTime = 0;
        drivingTime = 0;
        interModalContainers = new ArrayList<>();
        lockStatus = "";
        // Back-dating the stamp means off-duty tails from the last 14 days are still reported by
        // needCertification. 14 * 86400 * 1000 is 1,209,600,000, which still fits in int
        // arithmetic before the subtraction.
        signatureTimestamp = TimeUtl.getUTCTimeMSec() - 14 * 86400 * 1000; // 14 days ago
        extraEvents = new ArrayList<>();
        logSummary = new LogSummary();
        return this;
    }
    /**
     * Lazily creates both event lists so the getters do not hand out null after an older stream or
     * a bare constructor.
     */
    private void initLists()
    {
        if(extraEvents == null) extraEvents = new ArrayList<>();
        if(events== null) events = new ArrayList<>();
    }

    public float totalRemainingHourGetter()
    {
        return 0.0f;
    }

    /**
     * Compares the start dates at whole-second resolution: 1000 ms and 1999 ms count as the same
     * log. Returns false for a null argument; both logs must have a non-null date.
     */
    public boolean isSameDayLog(DrivingLog anotherLog)
    {
        if(anotherLog==null) return false;

        long A = anotherLog.date.getTime()/1000;
        long B = this.date.getTime()/1000;
        return A==B;
    }

    public LogSummary logSummary;

    /**
     * Merges the given summary into the held one through LogSummary.update, creating one first if
     * needed; the argument object itself is not kept.
     */
    public void updateLogSummary(LogSummary logSummary) {
        if(this.logSummary == null) this.logSummary = new LogSummary();
        this.logSummary.update(logSummary);
    }

    /**
     * Parses user text in the data store's current odometer unit into the stored raw form.
     */
    public long getOdoFromString(String s_val)
    {
        long val_m = Cfg.calOdoMeterValByUnit(odoUnitSingletonGettter(), s_val);
        return val_m;
    }

    /**
     * Stores the parsed reading in the start or end field; for an ODO_TYPE matching neither case
     * nothing is stored.
     */
    public void saveOdo(Cfg.ODO_TYPE odo_type, Cfg.ODO_UNIT unit, String s_val)
    {
        long val_m = Cfg.calOdoMeterValByUnit(unit, s_val);
        switch(odo_type)
        {
            case START:
                odoStart = val_m;
                break;
            case END:
                odoEnd = val_m;
                break;
        }
    }

    public String hmGetterForEvent(Event event) {
        return event.hmHomeLocalGetter();
    }

    /**
     * A null event measures from the log start to now.
     */
    public double getEventHoursInReferenceToLogDate(Event event) {
        return event != null ? getHoursInReferenceToLogDate(event.getDate()) : getHoursInReferenceToLogDate(null);
    }

    /**
     * Whole hours between start and end, truncated; for example 82,800,000 ms gives 23, which
     * is23HourDay tests for.
     */
    public int getHoursInLog() {
        return (int) ((this.endDate.getTime() - this.date.getTime()) / 1000 / 3600);
    }
    public boolean is23HourDay() {
        return getHoursInLog() == 23;
    }
    public boolean is25HourDay() { return getHoursInLog() == 25; }

    /**
     * Appends " DST" when the log observes daylight saving.
     */
    public String getHomeTerminalTZString() {
        return observeDST ? homeTerminalTZ + " DST" : homeTerminalTZ;
    }

    /**
     * Returns the time from the log start to tp in hours, with minutes as a fraction and seconds
     * dropped. Example: 2 h 45 min 30 s after the start gives hours 2, minutes 165 % 60 = 45, so
     * 2.75. Before the start both parts are negative, so 90 minutes before gives -1.5.
     */
    public double getHoursInReferenceToLogDate(Date tp) {
        Date d2 = tp == null ? new Date() : tp;
        Date d1 = this.date;

        long diff = d2.getTime() - d1.getTime();

        // Hours and minutes both truncate toward zero from the same diff, so they share one sign.
        int hours = (int) (diff / 1000 / 3600);
        int minutes = (int)(diff/1000/60);
        minutes = minutes % 60;


        return 0 + hours + minutes / 60.0;
    }

    public boolean isTodayLog()
    {
        return containsDate(null);
    }

    /**
     * Checks the instant exactly 24 hours before now, not the previous calendar day; on a 23- or
     * 25-hour log the two can differ.
     */
    public boolean isYesterdayLog()
    {
        final long A_DAY_IN_MS = 3600*24*1000;
        Date refDate = new Date();
        Date date = new Date(refDate.getTime() - A_DAY_IN_MS);
        return containsDate(date);
    }

    /**
     * Half-open range: the start instant is inside, the end instant is not. Null means now; date
     * and endDate must be set.
     */
    public boolean containsDate(Date tp)
    {
        if(tp == null) tp = new Date();
        return ((this.date.getTime() <= tp.getTime()) && (this.endDate.getTime() > tp.getTime()));
    }

    /**
     * Picks the start or end reading and converts it to the requested unit; a unit matching
     * neither case yields 0.
     */
    private double odoNumGetter(Cfg.ODO_TYPE odo_type, Cfg.ODO_UNIT unit)
    {
        double ret=0.0f;
        long odo_m = this.odoStart;
        if(odo_type == Cfg.ODO_TYPE.END)
        {
            odo_m = this.odoEnd;
        }
        switch(unit)
        {
            case KILOMETER:
                ret = Cfg.meterToKm(odo_m);
                break;
            case MILE:
                ret = Cfg.meterToMile(odo_m);
                break;
        }
        return ret;
    }

    /**
     * Same conversion as odoNumGetter but on a reading supplied by the caller rather than a stored
     * field.
     */
    private double odoNumGetterWithOdometer(Cfg.ODO_TYPE odo_type, Cfg.ODO_UNIT unit, long odometer)
    {
        double ret=0.0f;
        long odo_m = odometer;


        switch(unit)
        {
            case KILOMETER:
                ret = Cfg.meterToKm(odo_m);
                break;
            case MILE:
                ret = Cfg.meterToMile(odo_m);
                break;
        }
        return ret;
    }

    /**
     * The display unit is global, taken from the data store on every call.
     */
    private Cfg.ODO_UNIT odoUnitSingletonGettter()
    {
        return SingletonCoordinator.getSingletonCoordinator().getSingletonDataStore().odoUnitGetter();
    }

    public String strOdoStartGetter()
    {
        Cfg.ODO_UNIT unit = odoUnitSingletonGettter();
        return odoStrGetter(Cfg.ODO_TYPE.START, unit);
    }

    public String strOdoEndGetter()
    {
        Cfg.ODO_UNIT unit = odoUnitSingletonGettter();
        return odoStrGetter(Cfg.ODO_TYPE.END, unit);
    }

    public String strOdoDistGetter()
    {
        Cfg.ODO_UNIT unit = odoUnitSingletonGettter();
        return odoDistStrGetter(unit);
    }

    /**
     * Returns "n/a" and logs the exception message when conversion or formatting fails.
     */
    public String odoStrGetter(Cfg.ODO_TYPE odo_type, Cfg.ODO_UNIT unit)
    {
        String s_ret = "n/a";
        try {
            double odo_number = odoNumGetter(odo_type, unit);
            s_ret = Cfg.formatOdoDouble(odo_number);
        }catch(Exception e)
        {
            RuleUtil.now("Catch e:" + e.getMessage());
        }
        return s_ret;
    }

    public String odoStrGetterWithOdometer(Cfg.ODO_TYPE odo_type, Cfg.ODO_UNIT unit, long odometer)
    {
        String s_ret = "n/a";
        try {
            double odo_number = odoNumGetterWithOdometer(odo_type, unit, odometer);
            s_ret = Cfg.formatOdoDouble(odo_number);
        }catch(Exception e)
        {
            RuleUtil.now("Catch e:" + e.getMessage());
        }
        return s_ret;
    }

    /**
     * End minus start in the given unit, or 0 when the end is below the start, as when odoEnd is
     * still 0: start 100.0 and end 0 gives 0.
     */
    public double odoDistGetter(Cfg.ODO_UNIT unit)
    {
        double distance = 0.0f;
        double odo_begin = odoNumGetter(Cfg.ODO_TYPE.START, unit);
        double odo_end = odoNumGetter(Cfg.ODO_TYPE.END, unit);
        // The check stops a negative distance from reaching the formatted output.
        if(odo_end >= odo_begin) distance = odo_end - odo_begin;
        return distance;
    }

    public String odoDistStrGetter(Cfg.ODO_UNIT unit)
    {
        String formatted="n/a";
        try {
            double odo_number = odoDistGetter(unit);
            formatted = Cfg.formatOdoDouble(odo_number);
        }catch(Exception e){}

        return formatted;
    }

    public String location;
    /**
     * True only when a truck is set and its component number is non-empty.
     */
    public boolean hasTruckHooked()
    {
        String s = truckGetter();
        return (s!=null && !truck.component.isEmpty());
    }

    /**
     * Returns null when there is no truck, "" when the truck's component number is null, otherwise
     * the number upper-cased.
     */
    public String truckGetter()
    {
        String s="";
        try{ s = truck!=null ? truck.component.toUpperCase() : null; }catch(NullPointerException e){}
        return s;
    }

    public void addTruck(Equipment equipTruck)
    {
        truck = equipTruck;
    }

    private DatabaseHelperIntf getDatabaseHelper()
    {
        return SingletonCoordinator.getSingletonCoordinator().getDatabaseHelperIntf();
    }

    /**
     * Returns null for a null or empty number. Otherwise it looks the equipment up in the database
     * by type name and number and, when no helper or no row is found, builds a new Equipment from
     * the type and number, so a non-empty number always yields an object.
     */
    private Equipment getEquipByTypeCompNum(DataModel.EQUIPTYPE equipType, String equipNum)
    {
        Equipment equip = null;
        if(equipNum==null || equipNum.isEmpty()) return null;
        DatabaseHelperIntf databaseHelper = getDatabaseHelper();
        if(databaseHelper != null)
        {
            equip = databaseHelper.getEquipByTypeNum(equipType.name, equipNum);
        }
        if(equip == null)
        {
            equip = new Equipment();
            equip.initWithTypeCompNum(equipType, equipNum);
        }
        return equip;
    }

    /**
     * Does nothing when the current truck already has this number, compared ignoring case: truck
     * "T12" and input "t12" leave it unchanged. An empty number reaches the lookup, which returns
     * null, so the truck is cleared.
     */
    public void addTruckByNumber(String equipNum)
    {
        if(truckGetter() == null || !truckGetter().equalsIgnoreCase(equipNum)) {
            Equipment truck = getEquipByTypeCompNum(DataModel.EQUIPTYPE.TRUCK, equipNum);
            addTruck(truck);
        }
    }

    /**
     * Null or empty input unhooks every trailer but keeps them in the list. Otherwise the input is
     * split on commas with no trimming, so "A, B" looks up "A" and " B".
     */
    public void addTrailerByNumber(String componentNumsStr)
    {
        if(componentNumsStr == null || componentNumsStr.isEmpty())
        {
            unhookTrailers();
        }else {

            String[] componentNums = componentNumsStr.split(",");
            for (String componentNum : componentNums) {
                Equipment trailer = getEquipByTypeCompNum(DataModel.EQUIPTYPE.TRAILER, componentNum);
                addTrailer(trailer);
            }
        }
    }

    public TruckTrailerComponent trailerGetterByIdx(int idx)
    {
        TruckTrailerComponent trailer = null;
        try{
            trailer = trailers.get(idx);
        }catch(Exception e){}
        return trailer;
    }

    /**
     * 0 for a null or empty list.
     */
    public int trailerCountGetter()
    {
        return (trailers!=null && !trailers.isEmpty())  ? trailers.size() : 0;
    }

    /**
     * Toggles hooked state; an invalid index is ignored because the getter returns null.
     */
    public void switchTrailerHookByIdx(int idx)
    {
        TruckTrailerComponent trailer = trailerGetterByIdx(idx);
        if(trailer != null) trailer.switchHooked();
    }

    public int hookedTrailerCountGetter()
    {
        int cnt=0;
        if(trailers==null || trailers.isEmpty()) return  cnt;
        for(TruckTrailerComponent tr: trailers)
        {
            if(tr.hooked) cnt++;
        }
        return cnt;
    }

    /**
     * Joins the numbers of hooked trailers in list order with commas and upper-cases the result:
     * hooked "a1" and "b2" with unhooked "c3" give "A1,B2"; with none hooked the result is "".
     */
    public String hookedTrailerNumbersGetter()
    {
        String s = "";
        if(trailers==null || trailers.isEmpty()) return  s;
        String h_trailers = null;
        for(TruckTrailerComponent tr: trailers)
        {
            if(tr.hooked)
            {
                // h_trailers stays null until the first hooked trailer, which is how the first
                // number avoids a leading comma.
                if(h_trailers != null)
                {
                    h_trailers += ",";
                }else{h_trailers = "";}
                h_trailers += tr.componentNumber;
            }
        }
        if(h_trailers != null)
        {
            h_trailers = h_trailers.toUpperCase();
        }else
        {
            h_trailers = "";
        }

        return h_trailers;
    }
    /**
     * initLists guarantees a list, so the result is never negative and never throws on null.
     */
    public int eventNumGetter()
    {
        initLists();
        final int eSize = events != null ? events.size() : 0;
        return eSize;
    }

    /**
     * Returns ON when entering Driving from on-duty-not-driving or off duty, and OFF when leaving
     * Driving for either of those. For the first event only ON is possible, and only if it is
     * Driving. Driving after Driving, and every other pair, gives UNK.
     */
    private IGNITION_STATUS ignitionChange(Event current, Event prev) {

        IGNITION_STATUS ret = IGNITION_STATUS.UNK;
        if(prev == null)
        {
            if(current.isDriving()) ret=IGNITION_STATUS.ON;
        }else
        {
            if(current.isDriving()) {
                if(prev.isOnDutyNotDriving()) {
                    return IGNITION_STATUS.ON;
                }
                if(prev.isOffDuty()) {
                    return IGNITION_STATUS.ON;
                }
            }
            if(prev.isDriving()) {
                if(current.isOnDutyNotDriving()) {
                    return IGNITION_STATUS.OFF;
                }
                if(current.isOffDuty()) return IGNITION_STATUS.OFF;
            }
        }
        return ret;
    }

    /**
     * Picks the time of the generated ignition event. An ON event is moved earlier than the
     * driving event by one tenth of the gap since the previous event, capped at 90 s, unless the
     * previous event was off duty. An OFF event lands 30 s after the current event when that event
     * is on duty. Otherwise, and when there is no previous event, the current event's own date is
     * used.
     */
    Date ignitionEventDateGetterByEvents(IGNITION_STATUS status, Event currentEvent, Event prevEvent)
    {
        // Both constants are milliseconds.
        final int preIggTime = 30000;
        final int MAX_DELTA = 90000;

        final int typeDelta4ON = 10;
        Date retDate = currentEvent.getDate();
        if(prevEvent != null)
        {
            long prevEventMS = prevEvent.getTimeUTCMilliSec();
            long currentEventMS = currentEvent.getTimeUTCMilliSec();

            if(status == IGNITION_STATUS.ON)
            {
                if(!prevEvent.isOffDuty()) {
                    long timeIntervalMS = currentEventMS - prevEventMS;
                    // Example: previous at 10:00:00, driving at 10:05:00 gives 300,000 / 10 =
                    // 30,000, so ignition on at 10:04:30; a 20-minute gap gives 120,000, capped to
                    // 90,000.
                    int diffMS = (int)(timeIntervalMS/typeDelta4ON);
                    if(diffMS > MAX_DELTA) diffMS = MAX_DELTA;
                    retDate = new Date(currentEventMS - diffMS);
                }
            }else if(status == IGNITION_STATUS.OFF)
            {
                if(currentEvent.isOnDuty()) {
                    retDate = new Date(currentEventMS + preIggTime);
                }
            }
        }

        return retDate;
    }

    /**
     * Only ON and OFF produce an entry, named "IGNITION" with the status text as its sub-state.
     */
    private void addIgniEvent(IGNITION_STATUS status, Event currentEvent, Event prevEvent) {

        Event e = new Event();
        if(status != IGNITION_STATUS.UNK) {
            Date date = ignitionEventDateGetterByEvents(status, currentEvent, prevEvent);
            e.setDate(date);
            e.name = "IGNITION";
            e.subStateName = status.name;
            extraEvents.add(e);
        }
    }

    /**
     * Rebuilds extraEvents from scratch by pairing each event with the one before it in list
     * order, so events must already be sorted; rebuildEventList sorts first. The events list must
     * not be null.
     */
    public void checkIgnitionEvent()
    {
        if(extraEvents == null) extraEvents = new ArrayList<>();
        Event prev=null;
        extraEvents.clear();
        for (Event e : events) {
            IGNITION_STATUS status = ignitionChange(e, prev);
            addIgniEvent(status, e, prev);
            prev = e;
        }
    }

    /**
     * Sums time in the "Engine On" status across the derived ignition events, each lasting until
     * the next one and the last until endDate or now.
     */
    public int engineOnSecGetter()
    {
        return totalSecForStatus("Engine On", extraEvents, null, true);
    }

    /**
     * Keeps the existing list instance when there is one, so holders of that reference see it
     * emptied; extraEvents is left as is until the next rebuild.
     */
    public void clearEventList()
    {
        if(events== null) {
            events = new ArrayList<>();
        }else {
            events.clear();
        }
    }
    public ArrayList<Event> eventsListGetter()
    {
        initLists();
        return events;
    }

    /**
     * is_li is fixed at false, so each label is followed by two "<br>" tags.
     */
    public String eventListHtmlGetter()
    {
        boolean is_li = false;

        String eventListStr = "";
        for(Event e: events) {
            eventListStr += e.labelGetter(is_li, true);
            if(!is_li)
            {
                eventListStr += "<br>";
            }else {
                eventListStr +="\n";
            }
            eventListStr += "<br>";
        }
        return eventListStr;
    }

    /**
     * Only the upper bound is checked; idx must not be negative.
     */
    public boolean isAllowToRemoveEventByIdx(int idx)
    {
        boolean is_allow_edit = false;
        if(idx < events.size()) {
            Event e = events.get(idx);
            is_allow_edit = e.isAllowEdit();
        }
        return is_allow_edit;
    }

    /**
     * The first event is never removed: when it is chosen, its date is reset to the log start so
     * the timeline still begins there. Other indexes are removed outright. extraEvents is not
     * rebuilt here; that happens on the next addEvent or patchedTimeZone.
     */
    public void rmEventByIdx(int idx)
    {
        if(idx < events.size()) {
            if (idx == 0) {
                Event firstEvent = events.get(0);
                if (firstEvent.getDate().getTime() != this.date.getTime()) {
                    firstEvent.setDate(date);
                }
            } else {
                events.remove(idx);
            }
        }else
        {
            RuleUtil.e("DrivingLog", "Invalid event index");
        }
    }

    public String homeTerminal;
    public String homeTerminalTZ;
    public String user;
    public void addNewEvent(String name, String sub_state, long timestamp_sec, String comment, String loc_despc)
    {
        Event e = new Event();
        e.name = name;
        e.subStateName = sub_state;
        e.setComment(comment);
        e.setLocDesp(loc_despc);
        e.dateSetByUTCSec(timestamp_sec);
        addNewEvent(e);
    }
    /**
     * Stores a new Event filled by clone(anotherEvent) rather than the caller's instance, then
     * inserts it through addEvent.
     */
    public void addNewEvent(Event anotherEvent)
    {
        Event e = new Event();
        e.clone(anotherEvent);
        addEvent(e);
    }
    /**
     * First event in list order whose isOnDuty() is true, or null.
     */
    public Event firstWorkingEvent()
    {
        Event er = null;
        for(Event e: events)
        {
            if(e.isOnDuty())
            {
                er = e;
                break;
            }
        }
        return er;
    }

    public int numWorkingEvent()
    {
        int cnt=0;

        for(Event e: events)
        {
            if(e.isOnDuty())
            {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * The first event is stored without sorting or ignition processing; each later addition
     * re-sorts and regenerates extraEvents, so a single event never gets an ignition entry.
     */
    public void addEvent(Event e)
    {
        initLists();
        if(events.isEmpty())
        {
            events.add(e);
        }else
        {
            events.add(e);
            rebuildEventList();
        }
    }

    /**
     * Order matters: ignition events are derived from neighbouring pairs, which are only
     * meaningful after sorting.
     */
    private void rebuildEventList()
    {
        sortEvents();
        checkIgnitionEvent();
    }

    private void debugEvents()
    {
        String debug_str;
        for(Event e: extraEvents){
            debug_str = "IgEvents:" + e.name + " @" + e.getDate();
            RuleUtil.now(debug_str);
        }
    }
    /**
     * Null past the end; a negative index throws.
     */
    public Event eventByIdxGetter(int idx)
    {
        Event e = (idx < events.size()) ? events.get(idx) : null;
        return e;
    }
    public Event lastEventGetter()
    {
        initLists();
        Event ret = (events != null && !events.isEmpty()) ? events.get(events.size() - 1) : null;
        return ret;
    }

    /**
     * Null when fewer than two events exist.
     */
    public Event secondLastEventGetter()
    {
        initLists();
        Event ret = (events != null && events.size() > 1) ? events.get(eventNumGetter()-2) : null;
        return ret;
    }

    public int timeZoneOffset;
    public int stTime24Hr;

    /**
     * Integer division by 60: 390 gives 6; 0 gives 0.
     */
    public int startingTimeHourGetter()
    {
        return (stTime24Hr != 0) ? stTime24Hr / 60 : 0;
    }

    /**
     * Starts empty so a new log, or one restored from a stream without the list, never returns
     * null here.
     */
    private ArrayList<Odometer> odometerArrayList = new ArrayList<>();

    public ArrayList<Odometer> getOdometerArrayList() {
        return odometerArrayList;
    }

    public void setOdometerArrayList(ArrayList<Odometer> odometerArrayList) {
        this.odometerArrayList = odometerArrayList;
    }

    public String lockStatus;

    public long dateTsGetter()
    {
        return date.getTime();
    }

    public int offDutyTime, onDutyTime, sleeperTime, drivingTime;

    public ArrayList<Warning> warnings;

    public Equipment truck;
    public ArrayList<TruckTrailerComponent> trailers;
    /**
     * Marks every trailer unhooked but keeps them listed, so they can be toggled back.
     */
    private void unhookTrailers()
    {
        if(trailers != null) {
            for (TruckTrailerComponent trailer : trailers) {
                trailer.hooked = false;
            }
        }
    }
    /**
     * Finds the first trailer whose number matches ignoring case; when none matches, idx ends
     * equal to the list size and the removal throws, which is caught and logged. Example: trailers
     * A, B and target C give idx 2 and nothing is removed. The trailers list must not be null.
     */
    public void removeTrailer(Equipment trailerEquip)
    {
        int idx = 0;
        for(TruckTrailerComponent tr: trailers)
        {
            if(tr.componentNumber.equalsIgnoreCase(trailerEquip.component))
            {
                break;
            }
            ++idx;
        }
        try{
            trailers.remove(idx);
        }catch (IndexOutOfBoundsException e)
        {
            RuleUtil.now("Bad trailer to remove");
        }
    }
    /**
     * Adds a new hooked entry unless a trailer with the same number is already hooked. An unhooked
     * trailer with that number does not block it, so the list can then hold two entries with one
     * number.
     */
    public void addTrailer(Equipment t)
    {
        boolean to_add = true;
        for(TruckTrailerComponent tr: trailers)
        {
            try {
                if (tr.componentNumber.equalsIgnoreCase(t.component)) {
                    // Entries with a null number raise an exception here that is swallowed, so
                    // they never block an addition.
                    if(tr.hooked) {
                        to_add = false;
                        break;
                    }
                }
            }catch(NullPointerException e){}
        }
        if(to_add) {
            TruckTrailerComponent truckTrailerComponent = new TruckTrailerComponent();
            truckTrailerComponent.componentNumber = t.component;
            truckTrailerComponent.licenseNumber = t.licensePlate;
            truckTrailerComponent.hooked = true;
            this.trailers.add(truckTrailerComponent);
        }
    }


    public ArrayList<Container> interModalContainers;

    public byte[] signatureSvg;

    /**
     * 0 means stamp with the current UTC time.
     */
    public void setSignatureTimestamp(long timestamp)
    {
        signatureTimestamp = (timestamp == 0) ? TimeUtl.getUTCTimeMSec() : timestamp;
    }

    /**
     * Walks back from the newest event while events are not on duty and returns the earliest event
     * of that trailing run: On 08:00, Off 12:00, Sleeper 13:00 gives Off 12:00 when neither of the
     * last two is on duty. Returns null when the last event is on duty or the list is empty.
     */
    private Event getFirstOffDutyEventFromEnd()
    {
        Event retE = null;
        final int eSize = events.size();
        for(int i=0;i<eSize;i++)
        {
            Event e = events.get(eSize - i - 1);
            if(e.isOnDuty()) return retE;
            retE = e;
        }
        return retE;
    }

    /**
     * True when the log has more than one event, the last event is neither on duty nor a
     * start-break, and the trailing off-duty run began no earlier than signatureTimestamp. The run
     * helper cannot return null here because the last event already passed the not-on-duty test.
     */
    public boolean needCertification()
    {
        boolean ret = false;
        Event lastE = lastEventGetter();
        if(lastE != null && !lastE.isOnDuty() && !lastE.isStartBreak() && events.size() != 1)
        {
            ret = true;
            lastE = getFirstOffDutyEventFromEnd();
            if(lastE.isEarlyThan(signatureTimestamp))
            {
                ret = false;
            }
        }
        return ret;
    }

    public String dateYMDGetter()
    {
        return labelYMD;
    }
    public String labelYMD;

    /**
     * Requires at least one event.
     */
    private boolean isLastEventOffDutySB()
    {
        Event e = lastEventGetter();
        return e.isOffDuty();
    }
    /**
     * Maps a status string to an Event test; "Duty" and "OnDutyOrDriving" are the same test. An
     * unknown string always gives false, so totals for it come out 0.
     */
    private boolean isInStatus(Event e, String status)
    {
        boolean ret_val = false;
        switch(status)
        {
            case "Duty":
            case "OnDutyOrDriving": {
                ret_val = e.isOnDuty();
                break;
            }
            case "On Duty": {
                ret_val = e.isOnDutyNotDriving();
                break;
            }
            case "Driving": {
                ret_val = e.isDriving();
                break;
            }
            case "Sleeping": {
                ret_val = e.isSleeping();
                break;
            }
            case "Off Duty": {
                ret_val = e.isOffDutyNotSleeping();
                break;
            }
            case "OffDutyOrSleeping": {
                ret_val = e.isOffDuty();
                break;
            }
            case "Engine On": {
                ret_val = e.isEngineOn(true);
                break;
            }
            case "Engine Off": {
                ret_val = e.isEngineOn(false);
                break;
            }
        }
        return ret_val;
    }

    /**
     * The last event's open interval ends at endDate when the log has already ended, otherwise at
     * now.
     */
    private int lastEventElapsedSec(Event lastE)
    {
        int sec;
        if(endDate.getTime() < TimeUtl.getUTCTimeMSec())
        {
            sec = lastE.elapsedTimeInSecByDate(endDate);
        }else {
            Date now = new Date();
            sec = lastE.elapsedTimeInSecByDate(now);
        }
        return sec;
    }

    /**
     * Sums seconds in a status, each event lasting until the next and the last until endDate or
     * now. With refEvent null the whole log counts. With after true only time from refEvent on
     * counts, and an interval straddling it is clipped to start there; with after false only time
     * up to refEvent counts. Example: Driving 08:00, On Duty 10:00, Off 11:00, "Driving", no ref
     * gives 7200; with a ref at 09:00 and after true gives 3600.
     */
    private int totalSecForStatus(String value, ArrayList<Event> allEvents, Event refEvent, boolean after)
    {
        Event prevE = null;
        int ret_val = 0;
        if(allEvents != null && !allEvents.isEmpty())
        {
            for(Event e: allEvents)
            {
                // The first event only primes prevE; intervals are charged to the earlier event of
                // each pair.
                if(prevE == null)
                {
                    prevE = e;
                    continue;
                }
                if(isInStatus(prevE, value))
                {
                    if(refEvent == null) {
                        ret_val+=e.elapsedTimeInSecGetter(prevE);
                    }else{
                        // After mode skips pairs ending before the ref and clips one that starts
                        // before it.
                        if(after) {
                            if(!e.isEarlyThanEvent(refEvent)) {
                                if (prevE.isEarlyThanEvent(refEvent)) {
                                    ret_val += e.elapsedTimeInSecGetter(refEvent);
                                } else {
                                    ret_val += e.elapsedTimeInSecGetter(prevE);
                                }
                            }
                        }else{
                            // Before mode skips pairs starting after the ref and clips one that
                            // ends after it.
                            if(!prevE.isLaterThanEvent(refEvent)) {
                                if(e.isLaterThanEvent(refEvent)) {
                                    ret_val += prevE.elapsedTimeInSecGetter(refEvent);
                                }else{
                                    ret_val += e.elapsedTimeInSecGetter(prevE);
                                }
                            }
                        }
                    }
                }
                prevE = e;
            }

            // Handles the open interval of the last event, which the pair loop never charges.
            if(prevE != null) {
                if(isInStatus(prevE, value))
                {
                    // No reference: the last event runs to endDate or now.
                    if(refEvent == null) {//log date
                        ret_val+=lastEventElapsedSec(prevE);
                    }else{
                        // When the last event began before the ref, only the span from the ref to
                        // endDate, or to now while the log is open, is counted, and nothing when
                        // either end lies before the ref.
                        if(after)
                        {
                            if(prevE.isEarlyThanEvent(refEvent))
                            {
                                if(endDate.getTime() > refEvent.getTimeUTCMilliSec()) {
                                    if(endDate.getTime() < TimeUtl.getUTCTimeMSec()) {
                                        ret_val += refEvent.elapsedTimeInSecByDate(endDate);
                                    }else
                                    {
                                        Date now = new Date();
                                        if(now.getTime() > refEvent.getTimeUTCMilliSec()) {
                                            ret_val += refEvent.elapsedTimeInSecByDate(now);
                                        }
                                    }
                                }
                            }else {
                                ret_val += lastEventElapsedSec(prevE);
                            }
                        }else {
                            // When the log ends at or before the ref the whole tail counts;
                            // otherwise a tail starting before the ref counts up to the ref, or up
                            // to now if the ref is still in the future.
                            if(endDate.getTime() <= refEvent.getTimeUTCMilliSec()) {
                                ret_val += lastEventElapsedSec(prevE);
                            }else
                            {
                                if(prevE.isEarlyThanEvent(refEvent)) {
                                    if(refEvent.getTimeUTCMilliSec() < TimeUtl.getUTCTimeMSec()) {
                                        ret_val += prevE.elapsedTimeInSecGetter(refEvent);
                                    }else
                                    {
                                        Date now = new Date();
                                        ret_val += prevE.elapsedTimeInSecByDate(now);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret_val;
    }

    /**
     * Ascending by event date; Collections.sort is stable, so events with equal dates keep their
     * insertion order. Every event must have a date.
     */
    public void sortEvents()
    {
        Collections.sort(this.events, new Comparator<Event>() {
            @Override
            public int compare(Event o1, Event o2) {
                return o1.getDate().compareTo(o2.getDate());
            }
        });
    }

    /**
     * The public totals pass through eventsListGetter, so a null events list counts as empty.
     */
    public int totalSecOnDutyOrDriving() {
        return totalSecForStatus("OnDutyOrDriving", eventsListGetter(), null, true);
    }
    public int totalSecOnDuty() {
        return totalSecForStatus("On Duty", eventsListGetter(), null, true);
    }
    public int totalSecOffDuty() {return totalSecForStatus("Off Duty", eventsListGetter(), null, true);}
    public int totalSecOffDutyOrSleeping() {return totalSecForStatus("OffDutyOrSleeping", eventsListGetter(), null, true);}
    public int totalSecInState(String state)
    {
        return totalSecForStatus(state, eventsListGetter(), null, true);
    }
    /**
     * Finds the longest closed run of off-duty events, one followed by a non-off-duty event, and
     * returns that following event. A run still open at the end of the log is not considered, and
     * ties keep the earlier run. The event is returned only if the run, in seconds times 1000,
     * reaches restMs: a 9-hour run is 32,400 s, giving 32,400,000, which passes an 8-hour
     * threshold of 28,800,000.
     */
    public Event maxConsecutiveRestMSecGreaterThan(int restMs)
    {
        Event retE = null;
        int lastAccumuTime = 0;//second
        if(events != null && !events.isEmpty()) {
            Event lastOffDutyE = null;
            for(Event e: events)
            {
                if(e.isOffDuty())
                {
                    if(lastOffDutyE== null)
                    {
                        lastOffDutyE = e;
                    }
                }else {
                    if(lastOffDutyE!=null) {
                        int thisAccumuTime = lastOffDutyE.elapsedTimeInSecGetter(e);
                        if(thisAccumuTime > lastAccumuTime) {
                            lastAccumuTime = thisAccumuTime;
                            retE = e;
                        }
                    }
                    lastOffDutyE = null;
                }
            }
            // Without any closed run retE is already null, so this value cannot change the result.
            if(retE == null)
            {
                lastAccumuTime = 24*3600*1000;
            }
        }else {
            lastAccumuTime = 24*3600*1000;
        }
        // lastAccumuTime is in seconds and restMs in milliseconds, hence the factor of 1000.
        if((lastAccumuTime*1000) < restMs)
        {
            retE = null;
        }
        return retE;
    }

    /**
     * Milliseconds from the first event to the first non-off-duty event when the log opens off
     * duty; 0 when the first event is not off duty; 24 hours (86,400,000) when every event is off
     * duty or there are none. Example: Off 00:00, Driving 06:00 gives 21,600,000.
     */
    public int consecutiveRestMSecFromStart()
    {
        int ret = 24*3600*1000;
        if(events != null && !events.isEmpty()) {
            Event firstOffDutyE = null;
            Event retE = null;
            for(Event e: events)
            {
                if(!e.isOffDuty())
                {
                    retE = e;
                    break;
                }
                if(firstOffDutyE == null) firstOffDutyE = e;
            }
            // The int cast holds for gaps up to about 24.8 days.
            ret = (retE == null) ? ret : ((firstOffDutyE == null) ? 0 : (int)(retE.getTimeUTCMilliSec() - firstOffDutyE.getTimeUTCMilliSec()));
        }
        return ret;
    }

    /**
     * Milliseconds from the start of the trailing off-duty run to endDate; 0 when the last event
     * is not off duty; 24 hours when every event is off duty or the list is empty. Example:
     * Driving 14:00, Off 18:00, endDate at midnight gives 21,600,000.
     */
    public int consecutiveRestMSecFromEnd()
    {
        int ret = 24*3600*1000;
        if(events != null && !events.isEmpty()) {

            // A lone off-duty event keeps the 24-hour value.
            if(!(events.size() == 1 && events.get(0).isOffDuty())) {
                Event firstOffDutyE = null;
                Event retE = null;

                int eventCnt = events.size();
                for (int i = eventCnt - 1; i >= 0; i--) {
                    Event e = events.get(i);
                    if (e.isOffDuty()) {
                        firstOffDutyE = e;
                    } else {
                        retE = e;
                        break;
                    }
                }
                ret = (retE == null) ? ret : ((firstOffDutyE == null) ? 0 : (int) (endDate.getTime() - firstOffDutyE.getTimeUTCMilliSec()));
            }
        }
        return ret;
    }

    /**
     * Prefers the newest event flagged as a shift start; without one it falls back to the event
     * that ends the longest closed rest of at least 8 hours. Returns null when neither exists or
     * there are no events.
     */
    public Event shiftStartEventGetter()
    {
        Event shiftE = null;
        if(events != null && !events.isEmpty())
        {
            int eventSize = events.size();
            for(int i=0;i< eventSize;i++)
            {
                Event event = events.get(eventSize-1-i);
                if(event.isStartShift())
                {
                    shiftE = event;
                    break;
                }
            }
            if(shiftE == null)
            {

                shiftE = maxConsecutiveRestMSecGreaterThan(8*60*60*1000);
            }
        }
        return shiftE;
    }
    private int totelSecFromRuleSummary(String key)
    {
        return 0;
    }
    public String totalOnDutyHM()
    {
        int sec = totalSecOnDutyOrDriving();
        return LogSummary.strHMFromSec(sec);
    }
    /**
     * Reads the events field directly, so unlike the other totals it requires a non-null list.
     */
    public int totalSecSleeping() {return totalSecForStatus("Sleeping", events, null, true);}
    public String totalDrivingHM()
    {
        return LogSummary.strHMFromSec(totalSecDriving());
    }
    public String totalEngineOnHM()
    {
        return LogSummary.strHMFromSec(engineOnSecGetter());
    }
    /**
     * The cycle figures come from logSummary, which must not be null.
     */
    public String totalCycleDutyHM()
    {
        int sec = logSummary.cycleDutySec;
        return LogSummary.strHMFromSec(sec);
    }

    public String totalCycleDrivingHM()
    {
        int sec = logSummary.cycleDrivingSec;
        return LogSummary.strHMFromSec(sec);
    }

    public String cycleMaxHours()
    {
        return ""+logSummary.cycleMaxHours;
    }

    /**
     * Uses the events field directly; shiftStart is the reference event and after picks the side
     * of it that is counted.
     */
    private int totalShiftSecByShiftStart(Event shiftStart, String status, boolean after)
    {
        int sec = totalSecForStatus(status, events, shiftStart, after);
        return sec;
    }

    public int totalShiftDutySecByShiftStart(Event shiftStart, boolean after)
    {
        return totalShiftSecByShiftStart(shiftStart, "Duty", after);
    }
    public int totalShiftOffDutySecByShiftStart(Event shiftStart, boolean after)
    {
        return totalShiftSecByShiftStart(shiftStart, "Off Duty", after);
    }

    public int totalShiftDrivingSecByShiftStart(Event shiftStart, boolean after)
    {
        return totalShiftSecByShiftStart(shiftStart, "Driving", after);
    }

    public int totalSecDriving() {return totalSecForStatus("Driving", eventsListGetter(), null, true);}
    /**
     * refEvent is null, so the false after flag has no effect and the whole log is summed.
     */
    public String strHMSTimeSpentInState(String eventStatus)
    {
        int sec = totalSecForStatus(eventStatus, eventsListGetter(), null, false);
        return LogSummary.strHMSFromSec(sec);
    }

    /**
     * Returns milliseconds in the order off duty (without sleeping), sleeping, driving, on duty
     * (without driving). Each product is computed in int before widening; a full day is
     * 86,400,000, well within range.
     */
    public long[] elapsedTimesMSec()
    {
        long[] msTimes;
        long offDT , sleepDT, drivingDT, onDutyDT;
        offDT = totalSecForStatus("Off Duty", eventsListGetter(), null, true) * 1000;
        sleepDT = totalSecForStatus("Sleeping", eventsListGetter(), null, true) * 1000;
        drivingDT = totalSecForStatus("Driving", eventsListGetter(), null, true) * 1000;
        onDutyDT = totalSecForStatus("On Duty", eventsListGetter(), null, true) * 1000;
        msTimes = new long[]{offDT, sleepDT, drivingDT, onDutyDT};

        return msTimes;
    }

    /**
     * Copies the day bounds and the time-zone fields from the configuration; nothing else changes.
     */
    private void initLogByDayCfg(DayLogCfg dayLogCfg)
    {
        date = dayLogCfg.start;
        endDate = dayLogCfg.end;
        primaryID = dayLogCfg.primaryId;
        timeZoneOffset = dayLogCfg.timeZoneOffset;
        homeTerminalTZ = dayLogCfg.homeTerminalTZ;
        stTime24Hr = dayLogCfg.stTime24Hr;
        labelYMD = dayLogCfg.labelYMD;
    }

    /**
     * Repairs a loaded log against its day configuration and always returns true. An empty log
     * first gets an Off Duty event at the current start, the day fields are replaced when the
     * configured start or end differ, and the first event is moved onto the start when it is the
     * only event or lies after it. Finally the list is sorted and ignition events are rebuilt.
     */
    public boolean patchedTimeZone(DayLogCfg dayLogCfg)
    {
        if(events == null || events.isEmpty()) {
            initLists();
            Event e = new Event();
            e.setDate(date);
            e.name = "Off Duty";
            events.add(e);
        }

        // Also runs when endDate is still null, so a log without an end gets one from the
        // configuration.
        if(dayLogCfg!=null && (((dayLogCfg.start.getTime()!= date.getTime() || this.endDate == null || dayLogCfg.end.getTime() != this.endDate.getTime())))) {
            initLogByDayCfg(dayLogCfg);
            RuleUtil.now("Patch date in log file..." + date);
        }
        // The placeholder event may carry the old start date; this step moves it onto the new one.
        Event firstEvent = events.get(0);
        if(firstEvent.getDate().getTime() != this.date.getTime()) {
            // A first event earlier than the start is left in place; only one that is later, or a
            // lone event, is moved.
            if(events.size() == 1 || firstEvent.isLaterThan(date.getTime()))
            {
                firstEvent.setDate(date);
            }
        }
        rebuildEventList();

        patchEventLocations();
        return true;
    }

    /**
     * Reads the first space-separated token of the location text, drops its last two characters
     * and parses the rest as an integer: "12xy Town" gives 12 and true, "1xy Town" gives 1, which
     * is logged and gives false. Text of six characters or fewer, or a token that does not parse,
     * gives false.
     */
    boolean isToPatchEventLoc(Event e)
    {
        boolean ret_val = false;
        try {
            String lockDesp = e.getLocDesp();
            if((lockDesp != null) && (lockDesp.length() > 6)) {
                String[] strArray = lockDesp.split(" ");
                String mileStr = strArray[0];
                // Any parse or index failure lands in the empty catch and leaves the result false.
                int mile = Integer.parseInt(mileStr.substring(0, mileStr.length() - 2));
                if (mile <= 2) {
                    RuleUtil.now("Now need to patch this event:" + lockDesp);
                } else {
                    ret_val = true;
                }
            }

        }catch(Exception e2)
        {
        }
        return ret_val;
    }

    private boolean patchEventLocations()
    {
        boolean patched = false;
        if(patched) {
            String loc;
            String newLoc;

            for (Event e : events) {
                if(!isToPatchEventLoc(e))continue;
                loc = e.getLocDesp();
                try {
                    newLoc = SingletonCoordinator.locDespByGeoConverter(e.latGetter(), e.lngGetter());
                    e.setLocDesp(newLoc);
                    RuleUtil.now("Yest it has patched loc from:" + loc + " to:" + e.getLocDesp());
                    patched = true;
                }
                catch(ConcurrentModificationException e2)
                {
                    e.setLocDesp(loc);

                    patched = false;
                }
            }
        }

        return patched;
    }

    /**
     * Fills a null component number or plate with "" on the truck itself before building the text.
     * Shows the component number, or the plate in parentheses when the number is empty: label
     * "Truck", empty number and plate "ABC" give "Truck: <b>(ABC)</b><br>". Returns "" when there
     * is no truck.
     */
    public String htmlTruckGetter(String equipRStr)
    {
        String componentsString = "";
        if (truck != null) {
            if(truck.component == null) truck.component = "";
            if(truck.licensePlate == null) truck.licensePlate = "";
            componentsString += (equipRStr == null) ? "" : equipRStr + ": <b>";

            componentsString += (truck.component.length() > 0) ?
                    truck.component :
                    ((truck.licensePlate.isEmpty()) ? "" : ("(" + truck.licensePlate + ")"));

            componentsString += "</b><br>";
        }
        return componentsString;

    }

    public String truckLicensePlatGetter()
    {
        return (truck != null) && (truck.licensePlate != null) ? truck.licensePlate : "N/A";
    }

    /**
     * Lists every trailer with a non-null number, hooked or not, numbered by list position, so a
     * skipped entry still uses up its number. The label is written first as-is, and the closing
     * tags are added only when a label is given. The trailers list must not be null.
     */
    public String htmlTrailersGetter(String equipRStr)
    {
        String components = "";
        if(equipRStr != null) {
            components = equipRStr;
        }
        for (int i = 0; i < trailers.size(); i++) {
            if (trailers.get(i).componentNumber != null) {
                String trailerString = "#" + (i + 1) + ": <b>";

                // An empty number is shown as "Trailer".
                trailerString += (trailers.get(i).componentNumber.length() > 0)
                        ? trailers.get(i).componentNumber : "Trailer";

                trailerString += "</b>";
                String componentString = "<li>" + trailerString + "</li>";
                components = components.concat(componentString);
            }
        }

        if(equipRStr !=null) {
            components = components.concat("</ul></p>");
        }
        return components;
    }

    public ArrayList<Event> earlyEventListGetter(Date refDate)
    {
        ArrayList<Event> events = null;
        return events;
    }

    public ArrayList<Event> laterEventListGetter(Date refDate)
    {
        ArrayList<Event> events = null;
        return events;
    }

    private boolean listIsEmpty(ArrayList<Warning> list)
    {
        return list == null || list.isEmpty();
    }

    /**
     * Treats null and empty lists alike. Lists of equal size are compared pair by pair in order
     * with Warning.isEqual, so the same warnings in a different order count as a change; lists of
     * different sizes always do.
     */
    private boolean warningListChanged(ArrayList<Warning> another_wList)
    {
        boolean changed = false;

        // One side empty and the other not is a change.
        if(listIsEmpty(warnings) && !listIsEmpty(another_wList) || (!listIsEmpty(warnings) && listIsEmpty(another_wList)))
        {
            changed = true;
        }else if(listIsEmpty(warnings) && listIsEmpty(another_wList))
        {
            changed = false;
        }else if (warnings.size() == another_wList.size()) {
            for (int i = 0; i < another_wList.size(); i++) {
                Warning cur_w = warnings.get(i);
                Warning new_w = another_wList.get(i);
                if (!cur_w.isEqual(new_w)) {
                    changed = true;
                    break;
                }
            }
        } else {
            changed = true;
        }

        return changed;
    }

    /**
     * On a change the given list reference itself replaces the current one, not a copy; returns
     * whether that happened.
     */
    public boolean warningListUpdated(ArrayList<Warning> another_wList)
    {
        boolean retVal = false;
        if(warningListChanged(another_wList))
        {
            retVal = true;
            warnings = another_wList;
        }

        return retVal;
    }

    /**
     * Creates a bare Inspection, unlike initialize(), which calls Inspection.initialize(); both
     * set the back-reference.
     */
    private void initInspection()
    {
        if(inspection == null) {
            inspection = new Inspection();
            inspection.log = this;
        }
    }
    public void setInspectionComment(String comment) {
        initInspection();
        inspection.comment = comment;
    }
    /**
     * "" when there is no inspection or no comment.
     */
    public String inspectionCommentGetter()
    {
        return (inspection==null ) ? "" : (inspection.comment != null) ? inspection.comment : "";
    }

    /**
     * A missing inspection or a bad index is ignored silently.
     */
    public void removeInspectionDefectByIndx(int idx)
    {
        try{
            inspection.defects.remove(idx);
        }catch(Exception e){}
    }

    public boolean signatureValid()
    {
        return signatureSvg != null && signatureSvg.length >0;
    }

    /**
     * Builds a heading (the label, or "Defects") and a list item per defect with its repaired
     * state and equipment label, or a "No reported defects." line. The inspection and its defects
     * list must not be null.
     */
    public String defectsHtmlGetter(String equipRStr)
    {
        String defects = "<p style=\"font-family:HelveticaNeue-Light, Helvetica Neue Light\"><b>";
        defects += ((equipRStr == null) ? "Defects" : equipRStr) + "</b></p>";
        defects = defects.concat("<ul>");
        if (inspection.defects.size() == 0) {
            defects = defects.concat("No reported defects.");
        }
        else {
            for (Defect d : inspection.defects) {
                String defectString = d.name;
                if (d.repaired) {
                    defectString = defectString.concat(" (repaired) <br/>");
                }
                else {
                    defectString = defectString.concat(" (unrepaired) <br/>");
                }

                defectString = defectString.concat("Component ID: " + d.equipLabel());

                defectString = String.format("<li>%s</li>", defectString);

                defects = defects.concat(defectString);
            }
        }
        defects = defects.concat("</ul>");
        defects = defects.concat("</p>");

        return defects;
    }

    /**
     * Editable while the log start is not earlier than now minus the allowed window. The window in
     * minutes comes from the data store and is rounded up to whole days when it is not a multiple
     * of 1440.
     */
    public boolean isAllowedToEdit(){
        boolean limit_edit_time = true;

        int minute_allow_edit = SingletonCoordinator.getSingletonCoordinator().getSingletonDataStore().getMinuteAllowEditLog();
        // Splits the window into whole days and leftover minutes.
        int days = minute_allow_edit/24/60;
        int minute = minute_allow_edit - 24*60*days;

        // Example: 2000 minutes gives days 1 and minute 560, so the window becomes 2880; exactly
        // 1440 stays 1440.
        if(minute != 0)
            minute_allow_edit = (days+1)*24*60;
        RuleUtil.now("Minute offset:" + minute_allow_edit);

        Date two_day_ago = TimeUtl.getDateByOffsetMin(-minute_allow_edit);

        // A start equal to the cutoff still counts as editable, because before() is strict.
        if(this.date.before(two_day_ago))
            limit_edit_time = false;

        return limit_edit_time;
    }
}
