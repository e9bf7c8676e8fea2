/*
 * Defines the duty-status vocabulary. MAJOR_STATE and SUB_STATE each pair a short code with a
 * display name. CODE lists the allowed major/sub combinations, and its toString joins the two
 * codes with an underscore. getCodeStrByNames turns display names into that string, and
 * getCodeByStr turns the string back into a constant, so names lead to codes and codes lead to
 * constants. IMAGE_NAMES maps labels to image resource names, and every lookup is a linear scan
 * over values() with case-insensitive matching.
 */
package com.jalriren.controls.status;

public class StatusEnum {

    /* Check if the sub_state_name represents a "fueling status" */
    public static boolean isFuelling(String sub_state_name){
        // Matches by a case-insensitive suffix against "fueling", so "Fueling", "Finish Fueling"
        // and "Pre-Trip & Fueling" all return true, while null returns false.
        return sub_state_name != null &&  sub_state_name.toLowerCase().endsWith(SUB_STATE.FUELING.name.toLowerCase());
    }

    /**
     * Top-level duty states. code is the short form used in CODE strings, and name is the display
     * text that getCodeByName matches.
     */
    public enum MAJOR_STATE {
        ON_DUTY("ON", "On Duty"),
        DRIVING("DR", "Driving"),
        SLEEPING("SL", "Sleeping"),
        OFF_DUTY("OF", "Off Duty");

        MAJOR_STATE(String code, String name) {
            this.code = code;
            this.name = name;
        }

        String code = null;
        String name = null;

        public String getName() {
            return name;
        }

        /**
         * Returns the code of the first constant whose display name equals name ignoring case,
         * e.g. "driving" gives "DR". A null or unmatched name gives null.
         */
        static public String getCodeByName(String name) {
            if (name == null)
                return null;

            for (MAJOR_STATE state : values()) {
                if (state.name.equalsIgnoreCase(name)) {
                    return state.code;
                }
            }

            return null;
        }
    }

    /**
     * Sub-states that refine a major state. START_30_MIN_BREAK's code "SB_30" itself contains an
     * underscore, so a joined string such as "OF_SB_30" has three underscore-separated parts.
     */
    public enum SUB_STATE {
        YARD_MOVE("YM", "Yard Move"),
        FUELING("FL", "Fueling"),
        FINISH_FUELING("FF", "Finish Fueling"),
        BORDER_CROSSING("BC", "Border Crossing"),
        BRAKE_CHECK("CB", "Brake Check"),
        MAINTENANCE("MA", "Maintenance"),
        PRE_TRIP("PR", "Pre-Trip"),
        PRE_TRIP_FUELING("PF", "Pre-Trip & Fueling"),
        POST_TRIP("PO", "Post-Trip"),
        PERSONAL_USE("PC", "Personal Use"),
        SHIFT_START("SS", "Shift Start"),
        SHIFT_END("SE", "Shift End"),
        SHIFT_REST("SR", "Shift Rest"),
        START_BREAK("SB", "Start Break"),
        FERRY_RIDING("FR", "Ferry Riding"),
        SHIFT_RESET("ST", "Shift Reset"),
        CYCLE_RESET("CT", "Cycle Reset"),
        SHIFT_RESUME("SM", "Shift Resume"),
        START_30_MIN_BREAK("SB_30", "Start 30 min Break"),
        WAKE_UP("WU", "Wake Up");


        SUB_STATE(String code, String name) {
            this.code = code;
            this.name = name;
        }

        String code = null;
        String name = null;

        public String getName() {
            return name;
        }

        /**
         * Same lookup as MAJOR_STATE.getCodeByName, but over sub-state display names.
         */
        static public String getCodeByName(String name) {
            if (name == null)
                return null;

            for (SUB_STATE state : values()) {
                if (state.name.equalsIgnoreCase(name)) {
                    return state.code;
                }
            }

            return null;
        }


    }


    /**
     * Only the major/sub pairs listed here exist as constants, so getCodeByStr cannot resolve any
     * other combination.
     */
    public enum CODE {
        ON_DUTY(MAJOR_STATE.ON_DUTY),
        ON_DUTY_SS(MAJOR_STATE.ON_DUTY, SUB_STATE.SHIFT_START),
        ON_DUTY_SM(MAJOR_STATE.ON_DUTY, SUB_STATE.SHIFT_RESUME),
        ON_DUTY_YM(MAJOR_STATE.ON_DUTY, SUB_STATE.YARD_MOVE),
        ON_DUTY_FL(MAJOR_STATE.ON_DUTY, SUB_STATE.FUELING),
        ON_DUTY_FF(MAJOR_STATE.ON_DUTY, SUB_STATE.FINISH_FUELING),
        ON_DUTY_BC(MAJOR_STATE.ON_DUTY, SUB_STATE.BORDER_CROSSING),
        ON_DUTY_CB(MAJOR_STATE.ON_DUTY, SUB_STATE.BRAKE_CHECK),
        ON_DUTY_MA(MAJOR_STATE.ON_DUTY, SUB_STATE.MAINTENANCE),
        ON_DUTY_PR(MAJOR_STATE.ON_DUTY, SUB_STATE.PRE_TRIP),
        ON_DUTY_PO(MAJOR_STATE.ON_DUTY, SUB_STATE.POST_TRIP),
        ON_DUTY_PF(MAJOR_STATE.ON_DUTY, SUB_STATE.PRE_TRIP_FUELING),
        DRIVING(MAJOR_STATE.DRIVING),
        OFF_DUTY(MAJOR_STATE.OFF_DUTY),
        OFF_DUTY_SE(MAJOR_STATE.OFF_DUTY, SUB_STATE.SHIFT_END),
        OFF_DUTY_PC(MAJOR_STATE.OFF_DUTY, SUB_STATE.PERSONAL_USE),
        OFF_DUTY_FR(MAJOR_STATE.OFF_DUTY, SUB_STATE.FERRY_RIDING),
        OFF_DUTY_SR(MAJOR_STATE.OFF_DUTY, SUB_STATE.SHIFT_REST),
        OFF_DUTY_SB(MAJOR_STATE.OFF_DUTY, SUB_STATE.START_BREAK),
        OFF_DUTY_WU(MAJOR_STATE.OFF_DUTY, SUB_STATE.WAKE_UP),
        OFF_DUTY_CT(MAJOR_STATE.OFF_DUTY, SUB_STATE.CYCLE_RESET),
        OFF_DUTY_ST(MAJOR_STATE.OFF_DUTY, SUB_STATE.SHIFT_RESET),
        OFF_DUTY_SB_30(MAJOR_STATE.OFF_DUTY, SUB_STATE.START_30_MIN_BREAK),
        SLEEPING(MAJOR_STATE.SLEEPING);

        CODE(MAJOR_STATE major_code, SUB_STATE minor_code) {
            majorState = major_code;
            subState = minor_code;
        }

        /**
         * Single-state constants leave subState null, and toString, getSubStateName and
         * getDisplayName all test for that.
         */
        CODE(MAJOR_STATE major_state) {
            majorState = major_state;
        }

        MAJOR_STATE majorState;
        SUB_STATE subState;

        public String getMajorStateName() {
            return majorState.getName();
        }

        public String getSubStateName() {
            return subState!=null?subState.getName():null;
        }

        @Override
        public String toString() {
            // E.g. ON_DUTY_FL gives "ON_FL", and DRIVING gives "DR".
            return subState!=null?majorState.code+"_"+subState.code:majorState.code;
        }

        /**
         * The sub-state name wins when present: ON_DUTY_YM shows "Yard Move", while ON_DUTY shows
         * "On Duty".
         */
        public String getDisplayName(){
            return subState!=null?subState.getName():majorState.getName();
        }

        /**
         * Builds from display names the same string toString produces: ("On Duty", "Fueling")
         * gives "ON", then "ON_FL". A null or unknown sub name leaves only the major code.
         */
        static public String getCodeStrByNames(String major_name, String sub_name) {
            String code_str = MAJOR_STATE.getCodeByName(major_name);
            if (sub_name != null) {
                String sub_code = SUB_STATE.getCodeByName(sub_name);
                if (sub_code != null) {
                    code_str = code_str+"_"+ sub_code;
                }
            }

            return code_str;
        }

        /**
         * Compares each constant's toString ignoring case, so "on_fl" resolves to ON_DUTY_FL. Null
         * or no match returns null.
         */
        static public CODE getCodeByStr(String code_str) {
            for (CODE code : values()) {
                if (code.toString().equalsIgnoreCase(code_str)) {
                    return code;
                }
            }
            return null;

        }

        public boolean isCodeStr(String code_str) {
            return this.toString().equalsIgnoreCase(code_str);
        }

        /**
         * Identity comparison is enough because each enum constant is a single instance.
         */
        public boolean isMajorState(MAJOR_STATE major_state) {
            return majorState == major_state;
        }

        public boolean isSubState(SUB_STATE sub_state) {
            return subState == sub_state;
        }
    }


    /**
     * Package-private table of image resource names. Several constants share one name, e.g.
     * ON_DUTY, ON_DUTY_SS and ON_DUTY_CB all use "status_on_duty".
     */
    enum IMAGE_NAMES {
        ON_DUTY("status_on_duty"),
        OFF_DUTY("status_off_duty"),
        DRIVING("status_driving"),
        DRIVING_STOP("status_driving_selected"),
        SLEEP("status_sleeping"),
        SLEEP_STOP("status_sleeping_selected"),
        ON_DUTY_FUELING("status_on_duty_fueling"),
        ON_DUTY_FINISH_FUELING("status_on_duty_fueling_selected"),
        ON_DUTY_PRI_TRIP_FUELING("status_on_duty_fueling"),
        ON_DUTY_YM("status_on_duty_yard_moves"),
        ON_DUTY_YM_STOP("status_on_duty_yard_moves_selected"),
        ON_DUTY_SS("status_on_duty"),
        ON_DUTY_BC("status_on_duty_brake_check"),
        ON_DUTY_CB("status_on_duty"),
        ON_DUTY_MA("status_on_duty"),
        ON_DUTY_PR("status_on_duty"),
        ON_DUTY_PO("status_on_duty"),
        OFF_DUTY_SE("status_off_duty"),
        OFF_DUTY_PC("status_off_duty_personal_use"),
        OFF_DUTY_PC_STOP("status_off_duty_personal_use_selected"),
        OFF_DUTY_SHIFT_REST("status_off_duty_123"),
        OFF_DUTY_SB_30("status_off_duty_personal_use"),
        OFF_DUTY_FERRY_RIDING("status_off_duty");


        IMAGE_NAMES(String name) {
            imageName = name;
        }

        String imageName;


    }

}
