/*
 * Holds a location description bounded to 5 to 60 characters; the no-argument form sets no bounds.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class DriverLocationDescription extends DataElementString {
    public DriverLocationDescription() {

    }

    public DriverLocationDescription(String desc) {
        maxSize = 60;
        minSize = 5;
        setValue(desc);
    }
}
