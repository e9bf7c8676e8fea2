/*
 * Holds a license number bounded to 1 to 20 characters; both constructors set the bounds before
 * any value is stored.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class DriverLicenseNumber extends DataElementString {
    public DriverLicenseNumber() {
        init();
    }

    public DriverLicenseNumber(String licenseNumber) {
        init();
        setValue(licenseNumber);
    }

    private void init() {
        maxSize = 20;
        minSize = 1;
    }
}
