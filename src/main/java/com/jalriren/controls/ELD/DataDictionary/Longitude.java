/*
 * Longitude element sharing Latitude's scheme: values from 190.0 upward print as the letter of the
 * matching special entry, and others print with two decimals, so -87.6298 prints "-87.63".
 */
package com.jalriren.controls.ELD.DataDictionary;

public class Longitude extends DataElementNumber {

    /**
     * Checks only the lower bound, so every value of 190.0 or more is treated as special.
     */
    public boolean isSpecialLng() { return value.doubleValue() >= LNG_SPECIAL.LNG_MANUAL.val; }
    public double getDouble() { return  value.doubleValue(); }

    public enum LNG_SPECIAL  {
        LNG_POS_NON_COMPLIANCE(190.2, "X"),
        LNG_MANUAL(190.0,"M"),
        LNG_MAL_FUNC(190.1, "E");

        public double val;
        String str;

        LNG_SPECIAL( double val, String str ) {
            this.val = val;
            this.str = str;
        }

        /**
         * Matches the double exactly; a special value such as 191.0 that equals no entry gives
         * null, which toString then returns.
         */
        static String strGetByVal(double val) {
            for(LNG_SPECIAL lng_special : LNG_SPECIAL.values()) {
                if(lng_special.val == val)
                    return lng_special.str;
            }
            return null;
        }
    }

    public Longitude() {
        setValue(0.0);
    }

    public Longitude(double val) {
        setValue(val);
    }

    @Override public String toString() {
        return isSpecialLng() ? LNG_SPECIAL.strGetByVal(value.doubleValue()) :String.format("%2.2f", value.floatValue());
    }
}
