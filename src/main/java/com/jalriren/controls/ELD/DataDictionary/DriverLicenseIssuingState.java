/*
 * Holds a two-character state code; shorter values are padded with dashes and longer ones are cut
 * to two characters.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class DriverLicenseIssuingState extends DataElementString {
     public DriverLicenseIssuingState() {

    }

    public DriverLicenseIssuingState(String state) {
        minSize = 2;
        maxSize = 2;
        setValue(state);
    }
}
