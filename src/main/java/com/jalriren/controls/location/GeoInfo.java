/*
 * Holds a city, province and country; copy overwrites all three from another instance.
 */
package com.jalriren.controls.location;

public class GeoInfo {
    String city;
    String province;
    String country;

    public void copy(GeoInfo another) {
        this.city = another.city;
        this.province = another.province;
        this.country = another.country;
    }
}
