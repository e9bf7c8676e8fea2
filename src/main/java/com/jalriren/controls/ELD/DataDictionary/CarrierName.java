/*
 * Holds a carrier name string that DataElementString renders within 4 to 120 characters.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class CarrierName extends DataElementString {

      public CarrierName(String name) {
            minSize = 4;
            maxSize = 120;

            setValue(name);

      } // CarrierName

} // CarrierName
