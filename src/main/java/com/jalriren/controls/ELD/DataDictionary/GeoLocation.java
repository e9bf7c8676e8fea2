/*
 * Location text element; only the String constructor sets the 5 to 60 character limits, and it
 * does so before storing the value.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class GeoLocation extends DataElementString {

    public GeoLocation() {

    }

    public GeoLocation(String loc) {
        minSize = 5;
        maxSize = 60;
        setValue(loc);
    }
}
