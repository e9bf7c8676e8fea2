/*
 * Wraps a Boolean that starts as false and renders it as "1"/"0" for output and "YES"/"NO" for
 * display.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class DataElementBoolean extends DataElement<Boolean> {
    @Override
    public String toString(){
        if(value)
            return "1";
        return "0";
    }
    public DataElementBoolean(){
        setValue(false);
    }

    public String userString(){
        if(value) {
            return "YES";
        }
        return "NO";
    }
}
