/*
 * Holds a VIN string bounded to 17 and 18 characters; its own rendering returns an empty string
 * for values shorter than 17 and otherwise returns the value as is.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class CMVVIN extends DataElementString {
    public CMVVIN(String vin) {
        minSize = 17;
        maxSize = 18;
        setValue(vin);

    }
    public CMVVIN(){

    }

    @Override
    public String toString(){
        if(value.length()<minSize)
            return "";

        if(value.length()>=maxSize) {

        }
        return value;
    }
}
