/*
 * Wraps a Number that starts at 0, renders it as a decimal integer and can shift it by an int
 * step.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class DataElementNumber extends DataElement<Number> {
    @Override

    public String toString(){
        return String.format("%d",value);
    }

    public DataElementNumber(){
        setValue(0);
    }

    public void addValueBy(int change) {
        // The value goes through intValue first, so a long or fractional value is narrowed to int
        // before the change is added.
        setValue(value.intValue() + change);
    }
}
