/*
 * Holds the code tables used to build and print ELD event records and output-file headers. Each
 * nested enum pairs a constant with the code that is written out, through toString or a public
 * code field, and with a label for people. ERCode entries belong to an ERType by carrying that
 * type's id, so one constant supplies both a record's type and its code. Two static helpers turn a
 * certification count and a rule status name into the matching ERCode.
 */
package com.jalriren.controls.ELD.DataDictionary;

import com.jalriren.rules.RuleEnum;

public class EventEnum {

    /**
     * Column labels for the header section; desc holds the text shown for each field and is
     * public, so callers read it directly.
     */
    public enum HEADER_FIELDS {
        REC_DATE("Record Date"),
        USDOT("USDOT#"),
        LICENSE_NUM("Driver License Number"),
        LICENSE_ST("Driver License State"),
        ELD_ID("ELD ID"),
        TRAILER_ID("Trailer ID"),
        TIMEZONE("Time Zone"),
        DR_NAME("Driver Name"),
        CO_DR_NAME("Co-Driver Name"),
        ELD_MANU("ELD Manufacturer"),
        SHIPPING_ID("Shipping ID"),
        DDI("Data Diagnostic Indicators"),
        STARTTIME("24-Period Starting Time"),
        DR_ID("Driver ID"),
        CO_DR_ID("Co-Driver ID"),
        TRUCK_ID("Truck Tractor ID"),
        UN_DR_REC("Unidentified Driver Records"),
        ELD_MALID("ELD Malfunction Indicators"),
        CARRIER("Carrier"),
        ODO("Start End Odometer"),
        MILES("Miles Today"),
        VIN("Truck Tractor VIN"),
        EXAMPT_ST("Exempt Driver Status"),
        ENG_HOUR("Start End Engine Hours"),
        CUR_LOC("Current Location"),
        COMM("File Comment"),
        PRINT_DATE("Print/Display Date");

        public String desc;
        HEADER_FIELDS(String desc)   {  this.desc = desc;    }
    }


    /**
     * Exempt-driver setting: toString gives the code written to records (E or 0) and userString
     * gives the YES/NO text shown to people.
     */
    public enum ExemptDriverConfiguration {
        CLAIM_EXEMPT_ELD_USE("E", "YES"), COMPLY_ELD("0", "NO");
        String id;
        String userStr;
        ExemptDriverConfiguration(String id, String userStr ) {this.id = id; this.userStr = userStr;}
        @Override public String toString() { return id; }
        public String userString() { return userStr; }
    }

    /**
     * Diagnostic events: code is the event number as text, desc the long label and details a short
     * tag. Declaration order matters, because getBitMask and descByOrdinal both work from
     * position, not from the event number.
     */
    public enum ELDDiagnosticEventCode {
        POWER_COMPLIANCE_DIAGNOSTIC_EVENT(1, "Power data diagnostic","PC"),
        ENGINE_SYNCHRONIZATION_COMPLIANCE_DIAGNOSTIC_EVENT(2, "Engine synchronization data diagnostic", "ES"),
        MISSING_REQUIRED_DATA_ELEMENT_COMPLIANCE_DIAGNOSTIC_EVENT(3, "Missing required data element data diagnostic","MD"),
        DATA_TRANSFER_COMPLIANCE_DIAGNOSTIC_EVENT(4, "Data transfer data diagnostic", "DTC"),
        UNIDENTIFIED_DRIVING_RECORDS_COMPLIANCE_DIAGNOSTIC_EVENT(5,"Unidentified driving records data diagnostic", "UD"),
        OTHER_DETECTED_DIAGNOSTIC_EVENT(6, "Other Detected Diagnostic Event", "ODD"),
        POSITIONING_COMPLIANCE_DIAGNOSTIC_EVENT(7, "Positioning Compliance", "PC"),
        DATA_RECORDING_COMPLIANCE_DIAGNOSTIC_EVENT(8, "Data Recording Compliance", "CRC"),
        TIMING_COMPLIANCE_DIAGNOSTIC_EVENT(9, "Timing Compliance", "TC"),
        SPEEDING_EVENT(10, "Speeding Event","SE");

        public String code;
        public String desc;
        public String details;

        /**
         * The int is stored as decimal text, so SPEEDING_EVENT gets code "10".
         */
        ELDDiagnosticEventCode(int code, String desc, String details){
            this.code = "" + code;
            this.desc = desc;
            this.details = details;
        }

        /**
         * One bit per constant by position: DATA_TRANSFER_COMPLIANCE_DIAGNOSTIC_EVENT has ordinal
         * 3 but event number 4, and gets mask 8. The shift is done on an int and then widened to
         * long.
         */
        public long getBitMask() {
            return 1 << this.ordinal();
        }

        /**
         * Looks up the long label by position, so 0 gives "Power data diagnostic"; an index at or
         * past the end returns null instead of throwing.
         */
        static public String descByOrdinal(int index) {
            if(index >= values().length) return null;

            ELDDiagnosticEventCode code = values()[index];
            return code.desc;
        }
    }


    /**
     * Malfunction kinds keyed by a one-letter code. As with the diagnostic enum, getBitMask and
     * descByOrdinal depend on declaration order, so inserting a constant shifts the mask and
     * lookup position of every later one.
     */
    public enum ELDMalFunctionCode {
        MAL_FUNC_POWER_COMPLIANCE("P", "Power Compliance","PC"),
        MAL_FUNC_ENGINE_SYNCHRONIZATION_COMPLIANCE("E", "Engine Synchronization","ES"),
        MAL_FUNC_TIMING_COMPLIANCE("T", "Timing Compliance","TC"),
        MAL_FUNC_POSITIONING_COMPLIANCE("L", "Positioning Compliance","PC"),
        MAL_FUNC_DATA_RECORDING_COMPLIANCE("R", "Data Recording Compliance","DR"),
        MAL_FUNC_DATA_TRANSFER_COMPLIANCE("S", "Data Transfer Compliance","DT"),
        MAL_FUNC_OTHER_DETECTED("O", "Other Detected","OD"),
        MAL_FUNC_NOT_APPLICABLE("N","Not Available", "NA"),
        MAL_FUNC_SPEEDING("D","Speeding", "SP");

        public String code;
        public String desc;
        public String details;

        ELDMalFunctionCode(String code, String desc, String details){
            this.code = code;
            this.desc = desc;
            this.details = details;
        }

        /**
         * MAL_FUNC_TIMING_COMPLIANCE, at position 2, gets mask 4.
         */
        public long getBitMask() {
            return 1 << this.ordinal();
        }


        /**
         * An index of 8 gives "Speeding"; 9 or more returns null.
         */
        static public String descByOrdinal(int index) {
            if(index >= values().length) return null;

            ELDMalFunctionCode code = values()[index];
            return code.desc;
        }
    }

    /**
     * Account kind; toString yields the one-letter code D or S.
     */
    public enum ELDAccountType {
        DRIVER("D"), SUPPORT_PERSONNEL("S");
        String id;
        ELDAccountType(String id) { this.id = id;}
        @Override public String toString() { return id; }
    }

    /**
     * Event codes. typeId is the id of the ERType the code belongs to, and codeId is unique only
     * within that type, so STATUS_SLEEP and INTERMEDIATE_LOG_REDUCED_LOC_PRECISION both carry code
     * 2 and are told apart by type.
     */
    public enum ERCode {
        STATUS_OFF_DUTY(ERType.CHANGE_DUTY_STATUS.id, 1, "Off Duty"),
        STATUS_SLEEP(ERType.CHANGE_DUTY_STATUS.id, 2, "BS"),
        STATUS_DRIVING(ERType.CHANGE_DUTY_STATUS.id, 3, "Driving"),
        STATUS_ON_DUTY_NOT_DRIVING(ERType.CHANGE_DUTY_STATUS.id, 4, "On Duty"),

        INTERMEDIATE_LOG_CONVENTIONAL_LOC_PRECISION(ERType.INTERMEDIATE_LOG.id, 0x01, "Int Location"),
        INTERMEDIATE_LOG_REDUCED_LOC_PRECISION(ERType.INTERMEDIATE_LOG.id, 0x02, "Int Reduced Loc"),

        AUTHORIZED_PERSONEL_USE(ERType.AUTHORIZED_PERSONAL_USE_OR_YARD_MOVES.id, 0x01, "Personal Use"),
        YARD_MOVE(ERType.AUTHORIZED_PERSONAL_USE_OR_YARD_MOVES.id, 0x02, "Yard Move"),
        DRIVER_INDICATE_PC_YM_WT_CLEARED(ERType.AUTHORIZED_PERSONAL_USE_OR_YARD_MOVES.id, 0x03, ""),

        DRIVER_CERTIFICATE_1(ERType.DRIVER_CERTIFICATION_OF_RECORDS.id, 0x01, "Cert1"),
        DRIVER_CERTIFICATE_2(ERType.DRIVER_CERTIFICATION_OF_RECORDS.id, 0x02, "Cert2"),
        DRIVER_CERTIFICATE_3(ERType.DRIVER_CERTIFICATION_OF_RECORDS.id, 0x03, "Cert3"),
        DRIVER_CERTIFICATE_4(ERType.DRIVER_CERTIFICATION_OF_RECORDS.id, 0x04, "Cert4"),
        DRIVER_CERTIFICATE_5(ERType.DRIVER_CERTIFICATION_OF_RECORDS.id, 0x05, "Cert5"),
        DRIVER_CERTIFICATE_6(ERType.DRIVER_CERTIFICATION_OF_RECORDS.id, 0x06, "Cert6"),
        DRIVER_CERTIFICATE_7(ERType.DRIVER_CERTIFICATION_OF_RECORDS.id, 0x07, "Cert7"),
        DRIVER_CERTIFICATE_8(ERType.DRIVER_CERTIFICATION_OF_RECORDS.id, 0x08, "Cert8"),
        DRIVER_CERTIFICATE_9(ERType.DRIVER_CERTIFICATION_OF_RECORDS.id, 0x09, "Cert9"),

        MALFUNCTION_LOGGED(ERType.MALFUNCTION_DATA_DIAGNOSTIC.id, 0x01, "MF Logged"),
        MALFUNCTION_CLEARED(ERType.MALFUNCTION_DATA_DIAGNOSTIC.id, 0x02, "MF Clr"),
        DATA_DIAGNOSTIC_EVENT_LOGGED( ERType.MALFUNCTION_DATA_DIAGNOSTIC.id, 0x03, "DiagEvent Logged"),
        DATA_DIAGNOSTIC_EVENT_CLEARED(ERType.MALFUNCTION_DATA_DIAGNOSTIC.id, 0x04, "DiagEvent Clr"),

        DRIVER_LOGIN(ERType.DRIVER_LOGIN_OUT_ACTIVITY.id, 0x01, "LogIn"),
        DRIVER_LOGOUT(ERType.DRIVER_LOGIN_OUT_ACTIVITY.id, 0x02, "LogOut"),

        ENGINE_POWER_UP(ERType.ENGINE_POWER_UP_DOWN_ACTIVITY.id, 0x01, "PowerUp"),
        ENGINE_SHUTDOWN(ERType.ENGINE_POWER_UP_DOWN_ACTIVITY.id, 0x02, "ShutDown"),

        USER_LIST_USR(ERType.USER_LIST.id, 0x01, "User List"),
        USER_LIST_CARRIER(ERType.USER_LIST.id, 0x02, "Carrier"),
        USER_LIST_CMV(ERType.USER_LIST.id, 0x03, "CMV"),
        USER_LIST_CO_DRIVER(ERType.USER_LIST.id, 0x04, "CoDriver"),
        USER_LIST_ELD_CFG(ERType.USER_LIST.id, 0x05, "ELD Cfg"),
        USER_LIST_DISPATCH(ERType.USER_LIST.id, 0x06, "Dispatch"),

        MAINTENANCE_REBUILD_ELD_REPORT(ERType.MAINTENANCE.id, 0x01, "Rebuild"),
        MAINTENANCE_UPDATE_STATUS_EVENT(ERType.MAINTENANCE.id, 0x02, "Update Status");



        /**
         * typeId holds the ERType's number, such as 7 for the malfunction codes, not the ERType
         * constant itself.
         */
        int typeId;
        int codeId;
        String desc;
        ERCode(int type_id, int code_id, String desc) {
            typeId = type_id;
            codeId = code_id;
            this.desc = desc;
        }
        public int getId() { return codeId;}

        /**
         * Writes only the code number, so YARD_MOVE prints "2"; the type has to be written
         * separately, from typeId or the ERType.
         */
        @Override
        public String toString() { return "" + codeId; }
        public String userString() { return desc; }
    }

    /**
     * Event record types; toString writes the numeric id, so USER_LIST prints "20".
     */
    public enum ERType {
        CHANGE_DUTY_STATUS(1),
        INTERMEDIATE_LOG(2),
        AUTHORIZED_PERSONAL_USE_OR_YARD_MOVES(3),
        DRIVER_CERTIFICATION_OF_RECORDS(4),
        DRIVER_LOGIN_OUT_ACTIVITY(5),
        ENGINE_POWER_UP_DOWN_ACTIVITY(6),
        MALFUNCTION_DATA_DIAGNOSTIC(7),
        USER_LIST(20),
        MAINTENANCE(30),
        TEST(0x270f);

        private int id;
        ERType(int id) { this.id = id;  }
        public int getId() { return id; }
        @Override public String toString() { return "" + id; }
        /**
         * True only for CHANGE_DUTY_STATUS, AUTHORIZED_PERSONAL_USE_OR_YARD_MOVES and
         * INTERMEDIATE_LOG; every other type gives false.
         */
        public boolean isLikeStatusEvent() {
            return ((this == CHANGE_DUTY_STATUS) || (this == AUTHORIZED_PERSONAL_USE_OR_YARD_MOVES ||
                    (this == INTERMEDIATE_LOG)));
        }
    }

    /**
     * Record origin; toString writes the number 1 to 4 and descString gives a short label.
     */
    public enum EROrigin {
        AUTOMATICALLY_RECORDED(1, "Auto"),
        EDITED_OR_ENTERED_BY_THE_DRIVER(2, "Driver"),
        EDIT_REQUESTED_BY_OTHER_AUTHENTICATED_USER(3, "AuthUser"),
        ASSUMED_FROM_UNIDENTIFIED_DRIVER_PROFILE(4, "UnIdDriver");

        private int id;
        private String desc;

        EROrigin(int id, String desc) {
            this.id = id;
            this.desc = desc;
        }

        @Override
        public String toString() {
            return "" + id;
        }
        public String descString() { return desc; }
    }

    /**
     * Record status; toString writes the number, so ACTIVE prints "1".
     */
    public enum ERStatus {
        ACTIVE(1),
        INACTIVE_CHANGED(2),
        INACTIVE_CHANGE_REQUESTED(3),
        INACTIVE_CHANGE_REJECTED(4);

        private int id;
        ERStatus(int id) { this.id = id; }
        @Override public String toString() { return "" + id; }
    }

    /**
     * Certification codes in order, so index n-1 holds the code for certification n;
     * certifCodeByNum relies on this order.
     */
    private static ERCode [] codes = {ERCode.DRIVER_CERTIFICATE_1,ERCode.DRIVER_CERTIFICATE_2,ERCode.DRIVER_CERTIFICATE_3,ERCode.DRIVER_CERTIFICATE_4,ERCode.DRIVER_CERTIFICATE_5,
            ERCode.DRIVER_CERTIFICATE_6, ERCode.DRIVER_CERTIFICATE_7, ERCode.DRIVER_CERTIFICATE_8, ERCode.DRIVER_CERTIFICATE_9};
    /**
     * Clamps the number into 1..9 before the lookup: 3 gives DRIVER_CERTIFICATE_3, 0 or any
     * negative number gives DRIVER_CERTIFICATE_1, and 12 gives DRIVER_CERTIFICATE_9, so the index
     * always stays inside the array.
     */
    public static ERCode certifCodeByNum( int cft_num ) {
        int idx = 0;

        if(cft_num >= 9 )
            idx = 8;
        else if(cft_num > 0)
            idx = cft_num - 1;

        return codes[idx];
    }

    /**
     * Parses the name through RuleEnum.Status.getEnum and maps ON_DUTY, OFF_DUTY, DRIVING and
     * SLEEP to the matching change-of-duty code; any other status falls through the switch and
     * keeps the STATUS_OFF_DUTY default.
     */
    static public  ERCode getCodeByStatusName(String new_status) {

        RuleEnum.Status rule_status = RuleEnum.Status.getEnum(new_status);
        ERCode code = ERCode.STATUS_OFF_DUTY;
        switch(rule_status) {
            case ON_DUTY:  code = ERCode.STATUS_ON_DUTY_NOT_DRIVING; break;
            case OFF_DUTY: code = ERCode.STATUS_OFF_DUTY; break;
            case DRIVING:  code = ERCode.STATUS_DRIVING; break;
            case SLEEP:    code = ERCode.STATUS_SLEEP; break;
        }
        return code;
    }
}
