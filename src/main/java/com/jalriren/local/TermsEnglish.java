/*
 * Supplies the English text table for the localization layer: a Terms subclass whose override
 * fills the inherited termItemList with one TermItem per Terms.TERMS key. The keys cover country
 * names, duty statuses, hours-of-service violation messages, vehicle inspection items and routing
 * and dispatch messages. The constructor only tags the instance with a language code; the list is
 * built only when initTermItemList is called, and this class never calls it itself. Many entries
 * are format patterns with positional %n$s placeholders that callers must fill in, while a few,
 * such as DAY_CYCLES with its leading hyphen, are fragments meant to be joined to other text.
 */
package com.jalriren.local;

import java.util.Arrays;

/**
 * Only code in the same package can construct it, because the constructor has package access; in
 * this document TermsFactory creates one for the codes US, CA and EN.
 */
public class TermsEnglish extends Terms {
    /**
     * The code is passed as "En", while TermsFactory caches instances under upper-cased keys such
     * as "EN", so the stored language and the map key are not the same string.
     */
    TermsEnglish() {
        setLanguage("En");
    }

    /**
     * Replaces termItemList with a fixed-size list backed by the argument array: Arrays.asList
     * allows set but throws UnsupportedOperationException on add or remove, so a later entry can
     * only be added by reassigning the field. Each TermItem takes a key and two strings, and in
     * this table both strings are identical in every entry. List order follows argument order, and
     * nothing here checks that a key appears only once or that every key is present.
     */
    @Override
    void initTermItemList() {
        // Patterns use explicit argument indexes, so one argument can appear twice and the order
        // can differ from the call. Formatted with String.format, SF_BREAK_SHIFT_MAX_DRIVING with
        // ("11", "14") gives "11 Hour Driving Violation: You may only drive 11 hours during the
        // 14-hour period.", because %1$s is used twice. A pattern with %3$s, such as
        // SF_BREAK_DAY_MIN_OFF_DUTY_CANADA, needs three arguments, or String.format throws
        // MissingFormatArgumentException. TAB_TO_COMMENT_ON_CURRENT_STATUS carries HTML bold tags.
        // The last two entries name TERMS without the Terms prefix, which resolves because the
        // subclass inherits the member type.
        termItemList = Arrays.asList(
                new TermItem(Terms.TERMS.COUNTRY_NAME_UNKNOWN, "UNKNOWN", "UNKNOWN"),
                new TermItem(Terms.TERMS.COUNTRY_NAME_USA, "USA", "USA"),
                new TermItem(Terms.TERMS.COUNTRY_NAME_USA_ALASKA, "Alaska(USA)", "Alaska(USA)"),
                new TermItem(Terms.TERMS.COUNTRY_NAME_CANADA, "CANADA", "CANADA"),
                new TermItem(Terms.TERMS.COUNTRY_NAME_BRAZIL, "BRAZIL", "BRAZIL"),
                new TermItem(Terms.TERMS.COUNTRY_NAME_CHINA, "CHINA", "CHINA"),

                new TermItem(Terms.TERMS.HAWKEYE, "HAWKEYE", "HAWKEYE"),
                new TermItem(Terms.TERMS.DAY_CYCLES, "-day cycle", "-day cycle"),
                new TermItem(Terms.TERMS.REGULATORY_COMPLIANT, "is regulatory compliant with:", "is regulatory compliant with:"),

                new TermItem(Terms.TERMS.HOUR_PERIOD, "hour period", "hour period"),
                new TermItem(Terms.TERMS.VIOLATION, "violation", "violation"),
                new TermItem(Terms.TERMS.YOU_MAY_ONLY_DRIVE_A_TOTAL_OF, "You may only drive a total of",  "You may only drive a total of"),
                new TermItem(Terms.TERMS.HOURS, "hours",  "hours"),

                new TermItem(Terms.TERMS.CYCLE, "Cycle",  "Cycle"),
                new TermItem(Terms.TERMS.SHIFT, "Shift",  "Shift"),

                new TermItem(Terms.TERMS.ON_DUTY, "On Duty",  "On Duty"),
                new TermItem(Terms.TERMS.OFF_DUTY, "Off Duty",  "Off Duty"),
                new TermItem(Terms.TERMS.DRIVING, "Driving",  "Driving"),
                new TermItem(Terms.TERMS.SLEEPING, "Sleeping",  "Sleeping"),
                new TermItem(Terms.TERMS.INTERMODAL, "Intermodal",  "Intermodal"),

                new TermItem(Terms.TERMS.DRIVING_RULES, "Driving Rules:", "Driving Rules:"),

                new TermItem(Terms.TERMS.PUNC_COLON, ":", ":"),

                new TermItem(Terms.TERMS.SF_YOU_ARE_DRIVING, "You are driving %1$s", "You are driving %1$s"),
                new TermItem(Terms.TERMS.A_TRUCK, "a truck", "a truck"),

                new TermItem(Terms.TERMS.WARN_GPS_LOCATION_MODE_NOT_IN_HIGH_ACCURACY, "Location mode not in high accuracy",
                        "Location mode not in high accuracy"),
                new TermItem(Terms.TERMS.WARN_GPS_FAIL_TO_GET_LOC_MODE, "Fail to get location mode", "Fail to get location mode"),
                new TermItem(Terms.TERMS.WARN_GPS_CANNOT_FIND_VALID_GPS_LOC, "Can not find valid GPS location",
                        "Can not find valid GPS location"),

                new TermItem(Terms.TERMS.SF_BREAK_SHIFT_MAX_DRIVING,
                        "%1$s Hour Driving Violation: " + "You may only drive %1$s hours during the %2$s-hour period.",
                        "%1$s Hour Driving Violation: " + "You may only drive %1$s hours during the %2$s-hour period."),
                new TermItem(Terms.TERMS.SF_BREAK_SHIFT_MAX_DUTY,
                        "%1$shour period violation: " + "You may only be on duty for %1$s hours in a day.",
                        "%1$shour period violation: " + "You may only be on duty for %1$s hours in a day."),
                new TermItem(Terms.TERMS.SF_BREAK_START_OF_SHIFT,
                        "Start of Shift Violation: " + "You must have %1$s consecutive hours off duty before starting a shift.",
                        "Start of Shift Violation: " + "You must have %1$s consecutive hours off duty before starting a shift."),
                new TermItem(Terms.TERMS.SF_CANNOT_START_NEW, "You cannot start a new %1$s without taking at least %2$s consecutive rest.",
                        "You cannot start a new %1$s without taking at least %2$s consecutive rest."),
                new TermItem(Terms.TERMS.SF_BREAK_DAY_MIN_OFF_DUTY_CANADA,
                        "Off Duty Violation: You must take at least %1$s hours off duty every %2$s hours, including a %3$s minute rest.",
                        "Off Duty Violation: You must take at least %1$s hours off duty every %2$s hours, including a %3$s minute rest."),
                new TermItem(Terms.TERMS.SF_BREAK_START_OF_CYCLE,
                        "Start of Cycle Violation: You may not start a new %1$s cycle without first taking %2$s consecutive hours off duty.",
                        "Start of Cycle Violation: You may not start a new %1$s cycle without first taking %2$s consecutive hours off duty."),
                new TermItem(Terms.TERMS.SF_RESET_SHIFT_DUTY_MIN_REST, "You must take %1$s consecutive hours off duty before driving again.",
                        "You must take %1$s consecutive hours off duty before driving again."),
                new TermItem(Terms.TERMS.SF_BREAK_MAX_CONSECUTIVE_DRIVING,
                        "Rest Break Violation: You must take a %1$s minute break for each %2$s hours of consecutive driving (before, during, or after).",
                        "Rest Break Violation: You must take a %1$s minute break for each %2$s hours of consecutive driving (before, during, or after)."),
                new TermItem(Terms.TERMS.SF_BREAK_WORK_SHIFT_DRIVE,
                        "Work Shift Drive Violation: You may not drive after %1$s hours in a %2$s hours working shift.",
                        "Work Shift Drive Violation: You may not drive after %1$s hours in a %2$s hours working shift."),
                new TermItem(Terms.TERMS.SF_BREAK_CYCLE_DUTY_MAX_HOUR,
                        "Cycle Duty Violation: You may only be on duty for %1$s hours in a %2$s day working cycle.",
                        "Cycle Duty Violation: You may only be on duty for %1$s hours in a %2$s day working cycle."),
                new TermItem(Terms.TERMS.SF_BREAK_CYCLE_DRIVE_MAX_HOUR,
                        "Cycle Drive Viloation: You may only drive for %1$s hours in a %2$s day working cycle.",
                        "Cycle Drive Viloation: You may only drive for %1$s hours in a %2$s day working cycle."),

                new TermItem(Terms.TERMS.SF_RESET_CYCLE_MIN_REST,
                        "You must get at least %1$s hours of continuous rest to start a new %2$s days cycle.",
                        "You must get at least %1$s hours of continuous rest to start a new %2$s days cycle."),

                new TermItem(Terms.TERMS.SF_TRIP_MIN_REST, "You must get at least %1$s minutes of consecutive rest",
                        "You must get at least %1$s minutes of consecutive rest"),

                new TermItem(Terms.TERMS.SF_CYCLE_TIME_LEFT, "You have %1$s hrs cycle time left.",
                        "You have %1$s hrs cycle time left."),
                new TermItem(Terms.TERMS.SF_YOU_HAVE_BEEN, "You have been %1$s for %2$s hrs.",
                        "You have been %1$s for %2$s hrs."),

                new TermItem(Terms.TERMS.SF_DAY_CYCLE_WORK_HOUR_PER_DAY, "%1$s-day cycle %2$s hours/day",
                        "%1$s-day cycle %2$s hours/day"),
                new TermItem(Terms.TERMS.SF_DAY_CYCLE_DUTY_HOURS, "%1$s-day cycle %2$s work hours",
                        "%1$s-day cycle %2$s work hours"),

                new TermItem(Terms.TERMS.SF_LOADING_RULE, "Loading %1$s %2$s",
                        "Loading %1$s %2$s"),

                new TermItem(Terms.TERMS.SF_REMAINING_CYCLE_TIME, "Remaining cycle time: %1$s",
                        "Remaining cycle time: %1$s"),

                new TermItem(Terms.TERMS.SF_REMAINING_TIME, "Remaining %1$s time",
                        "Remaining %1$s time"),

                new TermItem(Terms.TERMS.SF_DO_YOU_WANT_TO_CHANGE_TO, "Do you want to change to %1$s?",
                        "Do you want to change to %1$s?"),

                new TermItem(Terms.TERMS.SF_HOURS_SHORT_FORMAT, "%1$s hrs",
                        "%1$s hrs"),

                new TermItem(Terms.TERMS.SF_ARE_YOU_READY_TO_STOP, "Are you ready to stop %1$s?",
                        "Are you ready to stop %1$s?"),
                new TermItem(Terms.TERMS.SF_YES_STOP, "Yes, stop %1$s.",
                        "Yes, stop %1$s."),
                new TermItem(Terms.TERMS.SF_ENTERING_STATE, "Entering %1$s state",
                        "Entering %1$s state"),
                new TermItem(Terms.TERMS.SF_SIGNED_BY_ON_DATE, "Signed by %1$s on %2$s",
                        "Signed by %1$s on %2$s"),
                new TermItem(Terms.TERMS.SF_SELECT, "Select %1$s",
                        "Select %1$s"),

                new TermItem(Terms.TERMS.TAB_TO_COMMENT_ON_CURRENT_STATUS, "<b>Tap to comment</b> on current status",
                        "<b>Tap to comment</b> on current status"),
                new TermItem(Terms.TERMS.PLEASE_WAIT_WHILE_LOADING, "Please wait while loading...",
                        "Please wait while loading..."),
                new TermItem(Terms.TERMS.YOU_ARE_NOT_LOGGED_IN, "You are not logged in.",
                        "You are not logged in."),
                new TermItem(Terms.TERMS.PLEASE, "Please",
                        "Please"),
                new TermItem(Terms.TERMS.SIGN_IN, "Sign In",
                        "Sign In"),

                new TermItem(Terms.TERMS.RULE_DESC_CYCLE_RESET, "Cycle Reset",
                        "Cycle Reset"),
                new TermItem(Terms.TERMS.RULE_DESC_SHIFT_RESET, "Shift Reset",
                        "Shift Reset"),
                new TermItem(Terms.TERMS.RULE_DESC_TRIP_RESET, "Trip Reset",
                        "Trip Reset"),

                new TermItem(Terms.TERMS.RULE_DESC_SHIFT_ON_DUTY, "Shift Work",
                        "Shift Work"),
                new TermItem(Terms.TERMS.RULE_DESC_SHIFT_DRIVING, "Shift Driving",
                        "Shift Driving"),
                new TermItem(Terms.TERMS.RULE_DESC_CYCLE_ON_DUTY, "Cycle On Duty",
                        "Cycle On Duty"),
                new TermItem(Terms.TERMS.RULE_DESC_CYCLE_DRIVING, "Cycle Driving",
                        "Cycle Driving"),
                new TermItem(Terms.TERMS.RULE_DESC_TRIP_DRIVING, "Trip Driving",
                        "Trip Driving"),
                new TermItem(Terms.TERMS.RULE_DESC_SHIFT_ELAPSED_DRIVING, "Shift Elapsed Driving",
                        "Shift Elapsed Driving"),
                new TermItem(Terms.TERMS.RULE_DESC_DAY_OFF_DUTY, "Day Off Duty",
                        "Day Off Duty"),

                new TermItem(Terms.TERMS.ARE_YOU_READY_TO_STOP_SLEEPING, "Are you ready to stop sleeping?",
                        "Are you ready to stop sleeping?"),
                new TermItem(Terms.TERMS.YES_STOP_SLEEPING, "Yes, stop sleeping.",
                        "Yes, stop sleeping."),

                new TermItem(Terms.TERMS.PLEASE_CHOOSE_NEW_STATUS, "Please choose new status:",
                        "Please choose new status:"),

                new TermItem(Terms.TERMS.BRAKE_LINES_TO_TRAILER, "Brake Lines to Trailer",
                        "Brake Lines to Trailer"),

                new TermItem(Terms.TERMS.ELECTRIC_LINES_TO_TRAILER, "Electric Lines to Trailer",
                        "Electric Lines to Trailer"),

                new TermItem(Terms.TERMS.DRIVE_LINE, "Drive Line",
                        "Drive Line"),

                new TermItem(Terms.TERMS.COUPLING_DEVICES, "Coupling Devices",
                        "Coupling Devices"),

                new TermItem(Terms.TERMS.TIRES_WHEELS_RIMS, "Tires, Wheels, Rims",
                        "Tires, Wheels, Rims"),

                new TermItem(Terms.TERMS.SUSPENSION_SYSTEM, "Suspension System",
                        "Suspension System"),

                new TermItem(Terms.TERMS.BODY, "Body",
                        "Body"),

                new TermItem(Terms.TERMS.GLASS, "Glass",
                        "Glass"),

                new TermItem(Terms.TERMS.FUEL_SYSTEM, "Fuel System",
                        "Fuel System"),

                new TermItem(Terms.TERMS.COOLING_SYSTEM, "Cooling System",
                        "Cooling System"),

                new TermItem(Terms.TERMS.ENGINE, "Engine",
                        "Engine"),
                new TermItem(Terms.TERMS.LEAKS, "Leaks",
                        "Leaks"),

                new TermItem(Terms.TERMS.EXHAUST, "Exhaust",
                        "Exhaust"),

                new TermItem(Terms.TERMS.FRAME_ASSEMBLY, "Frame & Assembly",
                        "Frame & Assembly"),

                new TermItem(Terms.TERMS.AIR_PRESSURE_WARNING_DEVICE, "Air Pressure Warning Device",
                        "Air Pressure Warning Device"),

                new TermItem(Terms.TERMS.OIL_PRESSURE, "Oil Pressure",
                        "Oil Pressure"),

                new TermItem(Terms.TERMS.AMMETER, "Ammeter",
                        "Ammeter"),

                new TermItem(Terms.TERMS.HORN, "Horn",
                        "Horn"),

                new TermItem(Terms.TERMS.WINDSHIELD_WIPERS, "Windshield Wipers",
                        "Windshield Wipers"),

                new TermItem(Terms.TERMS.PARKING_BRAKES, "Parking Brakes",
                        "Parking Brakes"),

                new TermItem(Terms.TERMS.CLUTCH, "Clutch",
                        "Clutch"),

                new TermItem(Terms.TERMS.TRANSMISSION, "Transmission",
                        "Transmission"),

                new TermItem(Terms.TERMS.STEERING, "Steering",
                        "Steering"),

                new TermItem(Terms.TERMS.SERVICE_BRAKES, "Service Brakes",
                        "Service Brakes"),

                new TermItem(Terms.TERMS.SPEEDOMETER, "Speedometer",
                        "Speedometer"),

                new TermItem(Terms.TERMS.REFLECTIVE_TRIANGLES, "Reflective Triangles",
                        "Reflective Triangles"),

                new TermItem(Terms.TERMS.FIRE_EXTINGUISHER, "Fire Extinguisher",
                        "Fire Extinguisher"),
                new TermItem(Terms.TERMS.FLAGS, "Flags",
                        "Flags"),
                new TermItem(Terms.TERMS.FUSES, "Fuses",
                        "Fuses"),
                new TermItem(Terms.TERMS.REFLECTORS, "Reflectors",
                        "Reflectors"),
                new TermItem(Terms.TERMS.SPARE_BULBS, "Spare Bulbs",
                        "Spare Bulbs"),
                new TermItem(Terms.TERMS.SPARE_FUSES, "Spare Fuses",
                        "Spare Fuses"),
                new TermItem(Terms.TERMS.TIRE_CHAINS, "Tire Chains",
                        "Tire Chains"),

                new TermItem(Terms.TERMS.BRAKES, "Brakes",
                        "Brakes"),
                new TermItem(Terms.TERMS.BRAKE_CONNECTIONS, "Brake Connections",
                        "Brake Connections"),
                new TermItem(Terms.TERMS.COUPLING_KING_PIN, "Coupling (King) Pin",
                        "Coupling (King) Pin"),
                new TermItem(Terms.TERMS.DOORS, "Doors",
                        "Doors"),
                new TermItem(Terms.TERMS.HITCH, "Hitch",
                        "Hitch"),
                new TermItem(Terms.TERMS.LANDING_GEAR, "Landing Gear",
                        "Landing Gear"),
                new TermItem(Terms.TERMS.TARPAULIN, "Tarpaulin",
                        "Tarpaulin"),
                new TermItem(Terms.TERMS.REAR_VISION_MIRROR, "Rear Vision Mirror",
                        "Rear Vision Mirror"),
                new TermItem(Terms.TERMS.LIGHTS, "Lights",
                        "Lights"),
                new TermItem(Terms.TERMS.ROOF, "Roof",
                        "Roof"),

                new TermItem(Terms.TERMS.YOU_ARE_HERE, "You are here",
                        "You are here"),

                new TermItem(Terms.TERMS.SORRY_NO_ROUTE, "Sorry, no route available.",
                        "Sorry, no route available."),

                new TermItem(Terms.TERMS.FROM, "From",
                        "From"),
                new TermItem(Terms.TERMS.TO, "To",
                        "To"),

                new TermItem(Terms.TERMS.REPAIR_SHOP, "Repair Shop",
                        "Repair Shop"),
                new TermItem(Terms.TERMS.INVALID_CURRENT_LOCATION, "Invalid current location",
                        "Invalid current location"),

                new TermItem(Terms.TERMS.DISPATCH, "Dispatch",
                        "Dispatch"),

                new TermItem(Terms.TERMS.NEW_DISPATCH, "New Dispatch",
                        "New Dispatch"),
                new TermItem(Terms.TERMS.NO_DISPATCH, "You have no currently assigned Dispatch",
                        "You have no currently assigned Dispatch"),

                new TermItem(TERMS.CALCULATING_ROUTE, "Calculating Route",
                        "Calculating Route"),
                new TermItem(TERMS.CALCULATING_ROUTE_ERROR, "Could Not Calculate Route",
                        "Could Not Calculate Route")
        );
    }
}
