/*
 * Holds a power unit number string that renders within 1 to 10 characters; the no-argument form
 * sets no bounds.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class CMVPowerUnitNumber extends DataElementString {
    public CMVPowerUnitNumber( String unitNumber) {
        minSize = 1;
        maxSize = 10;
        setValue(unitNumber);
    }
    public CMVPowerUnitNumber( ) {

    }
}
