/*
 * Latitude element in which values of 190.0 and above mark special cases rather than a position,
 * and are printed as a one-letter flag. Ordinary values print with two decimals through a float,
 * so 41.8781 prints "41.88".
 */
package com.jalriren.controls.ELD.DataDictionary;

public class Latitude extends DataElementNumber {

    /**
     * Any value from 190.0 upward counts as special, not only the three listed ones.
     */
    public boolean isSpecialLat() { return value.doubleValue() >= LAT_SPECIAL.LAT_MANUAL.val; }
    public double getDouble() { return  value.doubleValue(); }

     public enum LAT_SPECIAL  {
        LAT_POS_NON_COMPLIANCE(190.2, "X"),
        LAT_MANUAL(190.0,"M"),
        LAT_MAL_FUNC(190.1, "E");

        public double val;
        String str;

        LAT_SPECIAL( double val, String str ) {
            this.val = val;
            this.str = str;
        }

        /**
         * Needs an exact double match, so 195.0 counts as special but finds no entry, and toString
         * then returns null.
         */
        static String strGetByVal(double val) {
            for(LAT_SPECIAL lng_special : LAT_SPECIAL.values()) {
                if(lng_special.val == val)
                    return lng_special.str;
            }
           return null;
        }
    }

    public Latitude() {
        // The no-argument constructor starts at 0.0, which prints as "0.00".
        setValue(0.0);
    }

    public Latitude(double latitude) {
        setValue(latitude);
    }

    @Override public String toString() {
        return isSpecialLat() ? LAT_SPECIAL.strGetByVal(value.doubleValue()) :String.format("%2.2f", value.floatValue());
    }
}
