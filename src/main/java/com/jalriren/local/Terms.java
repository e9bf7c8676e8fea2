/*
 * Maps a fixed set of display terms, declared as TERMS constants with their English text, to text
 * in the active or a named language. A concrete subclass fills termItemList in initTermItemList,
 * and the first lookup copies those items into termDefArray. That array is indexed by a constant's
 * ordinal, so each subclass must add its items in exactly the order the constants are declared.
 * Static helpers translate free English strings by finding the TERMS constant whose English text
 * matches, through a lazily built map, and then asking that constant for its text. If that gives
 * nothing, they fall back to the default language and finally to the English input.
 */
package com.jalriren.local;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class Terms{
    /**
     * Filled only by the subclass's initTermItemList; position i must hold the text for the TERMS
     * constant whose ordinal is i.
     */
    protected List<TermItem> termItemList = new ArrayList<TermItem>();
    /**
     * Null until the first getTermDefArray call, which builds it once per instance and reuses it
     * afterwards.
     */
    protected String[] termDefArray = null;
    String language;

    /**
     * Calls the subclass hook and then flattens each item's value into an array of the same length
     * and order. A list with fewer entries than TERMS has constants later makes getTermStr throw
     * ArrayIndexOutOfBoundsException for the missing tail.
     */
    void buildTermDefArray(){
        initTermItemList();
        termDefArray = new String[termItemList.size()];
        int index = 0;
        for(TermItem termItem: termItemList){
            termDefArray[index] = termItem.getVal();
            index ++;
        }
    }

    /**
     * Lazy build with no locking: two threads arriving while the array is still null may both
     * build it, each producing the same content.
     */
    String[] getTermDefArray(){
        if(termDefArray == null){
            buildTermDefArray();
         }
        return termDefArray;
    }

    /**
     * Looks the constant up by ordinal, so OFF_DUTY at ordinal 11 reads termDefArray[11]; no name
     * or English text is compared.
     */
    public String getTermStr(TERMS term) {
        int term_idx = term.ordinal();
        return getTermDefArray()[term_idx];
    }

    //just don't want to build the term array every time when GetDefect List is called.
    static HashMap<String, TERMS> mapEnStrTERMS = null;
    /**
     * English defect names for the defect list. Entries with no matching TERMS English text, such
     * as "No Defect" or "Head Lights", pass through getDefectList unchanged.
     */
    static String[] defects = {
                // list of log defects
                "No Defect", "Brake Lines to Trailer", "Electric Lines to Trailer", "Drive Line", "Coupling Devices", "Tires, Wheels, Rims",
                "Suspension System", "Body",  "Glass", "Fuel System", "Cooling System", "Engine",
                "Leaks", "Exhaust", "Frame & Assembly", "Head Lights", "Tail Lights", "Stop Lights",
                "Turn Lights", "Clearance & Marker Lights", "Air Pressure Warning Device", "Oil Pressure",
                "Ammeter", "Horn", "Windshield Wipers", "Parking Brakes", "Clutch", "Transmission",
                "Rear Vision Mirror", "Steering", "Service Brakes", "Speedometer",
                "Reflective Triangles", "Fire Extinguisher", "Flags", "Fuses", "Reflectors",
                "Spare Bulbs", "Spare Fuses", "Tire Chains", "Brakes",
                "Brake Connections", "Coupling (King) Pin", "Doors", "Hitch",
                "Landing Gear", "Lights", "Roof", "Tarpaulin", };

    /**
     * Fills positional specifiers with the given strings under the US locale, so the output never
     * depends on the device locale. For example, ("%1$s hrs", "8") gives "8 hrs". The
     * SF_BREAK_SHIFT_MAX_DRIVING pattern with ("11", "14") repeats the first argument: "11 Hour
     * Driving Violation: You may only drive 11 hours during the 14-hour period."
     */
    public static String stringFormatIntList(String str_format, String... param_list ){
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb, Locale.US);
        formatter.format(str_format, param_list);
        // The formatter writes into sb, so its toString returns the built text.
        return formatter.toString();
    }

    /**
     * Must add one TermItem per TERMS constant, in declaration order; buildTermDefArray calls it
     * each time the array is rebuilt.
     */
    abstract void initTermItemList();
    public void setLanguage(String language){
        language.toUpperCase();
    }


    /**
     * Chooses the status by the first two letters, ignoring case, and returns that constant's text
     * in the active language.
     */
    public static String getDisplayedStatus(String status) { //get localized version of logbook status string

        // This literal English value is what a null status or a status shorter than two characters
        // returns, since substring throws before any case runs.
        String ret = "Off Duty";

        try {

            // For example, "Sleeping" gives "sl" and "Off Duty" gives "of". "On Duty" and "Off
            // Duty" differ in their second letter, so two letters are enough to tell them apart.
            String subStr = status.substring(0,2).toLowerCase();

            switch (subStr){
                case "of":
                    ret = TERMS.OFF_DUTY.getStr();
                    break;

                case "on":
                    ret = TERMS.ON_DUTY.getStr();
                    break;

                case "sl":
                    ret = TERMS.SLEEPING.getStr();
                    break;

                case "dr":
                    ret = TERMS.DRIVING.getStr();
                    break;
                // A status with an unknown prefix still resolves, to the localized off-duty text
                // rather than the English literal above.
                default:
                    ret = TERMS.OFF_DUTY.getStr();
                    break;
            }

        }
        catch (Exception some){
            // too short or missing status: keep the default
        }
        return ret;
    }

    /**
     * Keys are each constant's English text. If two constants shared a text, the one declared
     * later would win, since put overwrites.
     */
    private static void initMapEnStrTERMS(){
        if(Terms.mapEnStrTERMS == null){ //build the map
            Terms.mapEnStrTERMS = new HashMap<String, TERMS>();
            for (TERMS terms : TERMS.values()) {
                Terms.mapEnStrTERMS.put(terms.intVal, terms);
            }
        }
    }
    /**
     * Returns en_val unchanged when no constant has that English text. Otherwise it asks the
     * constant for the requested language; a null language means the active terms. Any exception
     * is printed, and whatever ret holds at that point is returned.
     */
    public static String getDisplayedString(String en_val, String language){
        String ret = en_val;
        try{
            initMapEnStrTERMS();
            TERMS terms = Terms.mapEnStrTERMS.get(en_val);
            if(terms != null){
                // Can be null when TermsFactory has no Terms for the language or the lookup
                // throws, which is what triggers the fallback below.
                ret = terms.getStr(language);
                if((ret == null) || (ret.isEmpty())){
                    // Falls back to the default language when this one has no text. If the default
                    // language also yields null or empty for a known key, the English text is kept.
                    ret = terms.getStr(TermsFactory.defLanguage);
                    if((ret == null) || (ret.isEmpty())){
                        ret = en_val;
                    }
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();

        }
        return ret;
    }

    /**
     * Uses the active language, because a null language makes TERMS.getStr fall through to the
     * no-argument form.
     */
    public static String getDisplayedString(String en_val){
        return getDisplayedString(en_val, null);
    }

    /**
     * Translates the whole defects table, keeping its order, so the position of a defect in the
     * result matches its position in defects.
     */
    public static String[] getDefectList(String language) {  //return a list of defects in appropriate language
        String[] displayedDefectList = getStringList(Terms.defects, language);
        return displayedDefectList;
    }

    /**
     * Returns a new array of the same length as str_src, with each element translated
     * independently; untranslatable entries keep their source text.
     */
    public static String[] getStringList(String[] str_src, String language){
        String[] str_ret_list = new String[str_src.length];
        int index = 0;
        for (String str: str_src){
            String display_str = getDisplayedString(str, language);
            // Guards against a null source element, for which getDisplayedString yields null; the
            // slot then gets the same null from str.
            if(display_str != null){
                str_ret_list[index] = display_str;
            }
            else{
                str_ret_list[index] = str;
            }
            index ++;
        }
        return str_ret_list;
    }

    /**
     * Declaration order is part of the contract: each constant's ordinal indexes every subclass's
     * termDefArray. Inserting, removing or reordering constants therefore shifts the text every
     * subclass returns unless each subclass list is changed to match.
     */
    public enum TERMS{

        COUNTRY_NAME_UNKNOWN("UNKNOWN","UNKNOWN"),
        COUNTRY_NAME_USA("USA","USA"),
        COUNTRY_NAME_USA_ALASKA("Alaska(USA)","Alaska(USA)"),
        COUNTRY_NAME_CANADA("CANADA", "CANADA"),
        COUNTRY_NAME_BRAZIL("BRAZIL", "BRAZIL"),
        COUNTRY_NAME_CHINA("CHINA", "CHINA"),
        HAWKEYE("HAWKEYE", "HAWKEYE"),

        //Logbook Rules
        DAY_CYCLES("-day cycle","-day cycle"),
        REGULATORY_COMPLIANT("is regulatory compliant with:","is regulatory compliant with:"),

        HOUR_PERIOD("hour period", "hour period"),
        VIOLATION("violation", "violation"),
        YOU_MAY_ONLY_DRIVE_A_TOTAL_OF("You may only drive a total of","You may only drive a total of"),
        HOURS("hours","hours"),

        //Terms for duty
        CYCLE("Cycle", "Cycle"),
        SHIFT("Shift", "Shift"),

        ON_DUTY("On Duty", "On Duty"),
        OFF_DUTY("Off Duty", "Off Duty"),
        DRIVING("Driving","Driving"),
        SLEEPING("Sleeping","Sleeping"),
        INTERMODAL("Intermodal","Intermodal"),

        DRIVING_RULES("Driving Rules:","Driving Rules:"),
        PUNC_COLON(":", ":"),
        /**
         * Constants prefixed SF_ hold positional Formatter specifiers such as %1$s, which
         * stringFormatIntList can fill. A translation must keep the same argument numbers.
         */
        SF_YOU_ARE_DRIVING("You are driving %1$s", "You are driving %1$s"),
        A_TRUCK("a truck","a truck"),


        //GPS related
        WARN_GPS_LOCATION_MODE_NOT_IN_HIGH_ACCURACY("Location mode not in high accuracy","Location mode not in high accuracy"),
        WARN_GPS_FAIL_TO_GET_LOC_MODE("Fail to get location mode","Fail to get location mode"),
        WARN_GPS_CANNOT_FIND_VALID_GPS_LOC("Can not find valid GPS location","Can not find valid GPS location"),

        //Rule processing
        SF_BREAK_SHIFT_MAX_DRIVING("%1$s Hour Driving Violation: You may only drive %1$s hours during the %2$s-hour period.", "%1$s Hour Driving Violation: You may only drive %1$s hours during the %2$s-hour period."),
        SF_BREAK_SHIFT_MAX_DUTY("%1$shour period violation: You may only be on duty for %1$s hours in a day.", "%1$shour period violation: You may only be on duty for %1$s hours in a day."),
        SF_BREAK_START_OF_SHIFT("Start of Shift Violation: You must have %1$s consecutive hours off duty before starting a shift.","Start of Shift Violation: You must have %1$s consecutive hours off duty before starting a shift."),
        SF_CANNOT_START_NEW("You cannot start a new %1$s without taking at least %2$s consecutive rest.", "You cannot start a new %1$s without taking at least %2$s consecutive rest."),
        SF_BREAK_DAY_MIN_OFF_DUTY_CANADA("Off Duty Violation: You must take at least %1$s hours off duty every %2$s hours, including a %3$s minute rest.","Off Duty Violation: You must take at least %1$s hours off duty every %2$s hours, including a %3$s minute rest."),
        SF_BREAK_START_OF_CYCLE("Start of Cycle Violation: You may not start a new %1$s cycle without first taking %2$s consecutive hours off duty.","Start of Cycle Violation: You may not start a new %1$s cycle without first taking %2$s consecutive hours off duty."),
        SF_RESET_SHIFT_DUTY_MIN_REST("You must take %1$s consecutive hours off duty before driving again.","You must take %1$s consecutive hours off duty before driving again."),
        SF_BREAK_MAX_CONSECUTIVE_DRIVING("Rest Break Violation: You must take a %1$s minute break for each %2$s hours of consecutive driving (before, during, or after).","Rest Break Violation: You must take a %1$s minute break for each %2$s hours of consecutive driving (before, during, or after)."),
        SF_BREAK_WORK_SHIFT_DRIVE("Work Shift Drive Violation: You may not drive after %1$s hours in a %2$s hours working shift.", "Work Shift Drive Violation: You may not drive after %1$s hours in a %2$s hours working shift."),
        SF_BREAK_CYCLE_DUTY_MAX_HOUR("Cycle Duty Violation: You may only be on duty for %1$s hours in a %2$s day working cycle.","Cycle Duty Violation: You may only be on duty for %1$s hours in a %2$s day working cycle."),
        SF_BREAK_CYCLE_DRIVE_MAX_HOUR("Cycle Drive Viloation: You may only drive for %1$s hours in a %2$s day working cycle.","Cycle Drive Viloation: You may only drive for %1$s hours in a %2$s day working cycle."),
        SF_RESET_CYCLE_MIN_REST("You must get at least %1$s hours of continuous rest to start a new %2$s days cycle.", "You must get at least %1$s hours of continuous rest to start a new %2$s days cycle."),
        SF_TRIP_MIN_REST("You must get at least %1$s minutes of consecutive rest","You must get at least %1$s minutes of consecutive rest"),

        SF_CYCLE_TIME_LEFT("You have %1$s hrs cycle time left.","You have %1$s hrs cycle time left."),
        SF_YOU_HAVE_BEEN("You have been %1$s for %2$s hrs.", "You have been %1$s for %2$s hrs."),
        SF_DAY_CYCLE_WORK_HOUR_PER_DAY("%1$s-day cycle %2$s hours/day","%1$s-day cycle %2$s hours/day"),
        SF_DAY_CYCLE_DUTY_HOURS("%1$s-day cycle %2$s work hours","%1$s-day cycle %2$s work hours"),

        SF_LOADING_RULE("Loading %1$s %2$s", "Loading %1$s %2$s"),
        SF_REMAINING_CYCLE_TIME("Remaining cycle time: %1$s", "Remaining cycle time: %1$s"),
        SF_REMAINING_TIME("Remaing %1$s time", "Remaing %1$s time"),
        SF_DO_YOU_WANT_TO_CHANGE_TO("Do you want to change to %1$s?","Do you want to change to %1$s?"),
        SF_HOURS_SHORT_FORMAT("%1$s hrs", "%1$s hrs"),
        SF_ARE_YOU_READY_TO_STOP("Are you ready to stop %1$s?","Are you ready to stop %1$s?"),
        SF_YES_STOP("Yes, stop %1$s.","Yes, stop %1$s."),
        //logbook related
        SF_ENTERING_STATE("Entering %1$s state", "Entering %1$s state"),
        SF_SIGNED_BY_ON_DATE("Signed by %1$s on %2$s", "Signed by %1$s on %2$s"),
       //log edit
        SF_SELECT("Select %1$s","Select %1$s"),

        //Pending Logs
        TAB_TO_COMMENT_ON_CURRENT_STATUS("<b>Tap to comment</b> on current status", "<b>Tap to comment</b> on current status"),

        PLEASE_WAIT_WHILE_LOADING("Please wait while loading...", "Please wait while loading..."),
        YOU_ARE_NOT_LOGGED_IN("You are not logged in.","You are not logged in."),
        PLEASE("Please","Please"),
        SIGN_IN("Sign In","Sign In"),

        RULE_DESC_CYCLE_RESET("Cycle Reset","Cycle Reset"),
        RULE_DESC_SHIFT_RESET("Shift Reset","Shift Reset"),
        RULE_DESC_TRIP_RESET("Trip Reset","Trip Reset"),
        RULE_DESC_SHIFT_ON_DUTY("Shift Work","Shift Work"),
        RULE_DESC_SHIFT_DRIVING("Shift Driving","Shift Driving"),
        RULE_DESC_CYCLE_ON_DUTY("Cycle On Duty","Cycle On Duty"),
        RULE_DESC_CYCLE_DRIVING("Cycle Driving","Cycle Driving"),

        RULE_DESC_TRIP_DRIVING("Trip Driving","Trip Driving"),
        RULE_DESC_SHIFT_ELAPSED_DRIVING("Shift Elapsed Driving","Shift Elapsed Driving"),
        RULE_DESC_DAY_OFF_DUTY("Day Off Duty","Day Off Duty"),
        ARE_YOU_READY_TO_STOP_SLEEPING("Are you ready to stop sleeping?","Are you ready to stop sleeping?"),
        YES_STOP_SLEEPING("Yes, stop sleeping.","Yes, stop sleeping."),

        PLEASE_CHOOSE_NEW_STATUS("Please choose new status:","Please choose new status:"),

        //defects
        BRAKE_LINES_TO_TRAILER("Brake Lines to Trailer", "Brake Lines to Trailer"),
        ELECTRIC_LINES_TO_TRAILER("Electric Lines to Trailer", "Electric Lines to Trailer"),

        DRIVE_LINE("Drive Line", "Drive Line"),
        COUPLING_DEVICES("Coupling Devices", "Coupling Devices"),
        TIRES_WHEELS_RIMS("Tires, Wheels, Rims", "Tires, Wheels, Rims"),

        SUSPENSION_SYSTEM("Suspension System", "Suspension System"),
        BODY("Body", "Body"),
        GLASS("Glass", "Glass"),
        FUEL_SYSTEM("Fuel System", "Fuel System"),
        COOLING_SYSTEM("Cooling System", "Cooling System"),
        ENGINE("Engine", "Engine"),
        LEAKS("Leaks", "Leaks"),
        EXHAUST("Exhaust", "Exhaust"),
        FRAME_ASSEMBLY("Frame & Assembly", "Frame & Assembly"),

        AIR_PRESSURE_WARNING_DEVICE("Air Pressure Warning Device", "Air Pressure Warning Device"),
        OIL_PRESSURE("Oil Pressure", "Oil Pressure"),
        AMMETER("Ammeter", "Ammeter"),
        HORN("Horn", "Horn"),
        WINDSHIELD_WIPERS("Windshield Wipers", "Windshield Wipers"),
        PARKING_BRAKES("Parking Brakes", "Parking Brakes"),
        CLUTCH("Clutch", "Clutch"),
        TRANSMISSION("Transmission", "Transmission"),

        STEERING("Steering", "Steering"),
        SERVICE_BRAKES("Service Brakes", "Service Brakes"),
        SPEEDOMETER("Speedometer", "Speedometer"),
        REFLECTIVE_TRIANGLES("Reflective Triangles", "Reflective Triangles"),
        FIRE_EXTINGUISHER("Fire Extinguisher", "Fire Extinguisher"),
        FLAGS("Flags", "Flags"),
        FUSES("Fuses", "Fuses"),
        REFLECTORS("Reflectors", "Reflectors"),
        SPARE_BULBS("Spare Bulbs", "Spare Bulbs"),
        SPARE_FUSES("Spare Fuses", "Spare Fuses"),
        TIRE_CHAINS("Tire Chains", "Tire Chains"),
        BRAKES("Brakes", "Brakes"),
        BRAKE_CONNECTIONS("Brake Connections", "Brake Connections"),
        COUPLING_KING_PIN("Coupling (King) Pin", "Coupling (King) Pin"),

        DOORS("Doors", "Doors"),
        HITCH("Hitch", "Hitch"),
        LANDING_GEAR("Landing Gear", "Landing Gear"),
        TARPAULIN("Tarpaulin", "Tarpaulin"),

        REAR_VISION_MIRROR("Rear Vision Mirror", "Rear Vision Mirror"),
        LIGHTS("Lights", "Lights"),
        ROOF("Roof", "Roof"),
        //Map Dialog
        YOU_ARE_HERE("You are here", "You are here"),
        SORRY_NO_ROUTE("Sorry, no route available.", "Sorry, no route available."),
        FROM("From", "From"),
        TO("To", "To"),
        REPAIR_SHOP("Repair Shop", "Repair Shop"),
        INVALID_CURRENT_LOCATION("Invalid current location", "Invalid current location"),

        DISPATCH("Dispatch", "Dispatch"),
        NEW_DISPATCH("New Dispatch", "New Dispatch"),
        NO_DISPATCH("You have no currently assigned Dispatch", "You have no currently assigned Dispatch"),
        CALCULATING_ROUTE("Calculating Route", "Calculating Route"),
        CALCULATING_ROUTE_ERROR("Could Not Calculate Route", "Could Not Calculate Route"),

        /**
         * Constants added just before this semicolon take the next ordinals, so every subclass
         * needs a matching item appended at the end of its list.
         */
        ;

        /**
         * The English display text. It is both the key in mapEnStrTERMS and the last fallback in
         * getStr.
         */
        String intVal;
        String note;

        /**
         * In every constant shown, the note matches the English text.
         */
        private TERMS(String english_display, String note){
            this.intVal = english_display;
            this.note    = note;
        }

        /**
         * Returns null, not English, when a named language has no Terms in TermsFactory or its
         * lookup throws. Callers such as getDisplayedString handle that by falling back
         * themselves.
         */
        public String getStr(String language){
            String str = null;
            if(language == null){
                str = this.getStr();
            }
            else{
                try{
                    Terms terms = TermsFactory.getTermByLanguage(language);
                    if(terms != null){
                        // Printed on every successful lookup for a named language, so heavy list
                        // translation writes one line per term.
                        System.out.println("LocalDebug get Term from subclass");
                        return   terms.getTermStr(this);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
            return str;
        }

        /**
         * Falls back to the English text only on a NullPointerException, for instance when
         * getActiveTerms returns null. An index error from a subclass list that is too short is
         * not caught here.
         */
        public String getStr(){
            String ret = null;
            try {
                ret = TermsFactory.getActiveTerms().getTermStr(this);
            }
            catch(NullPointerException e){
                ret = this.intVal;
            }
            return ret;
        }
    }

}
