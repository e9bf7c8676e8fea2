/*
 * Holds a place's city, country and province in package-visible fields, with no behaviour.
 */
package com.jalriren.controls.location;

public class GeoData {
    String city;
    String country;
    String province;

}
