/*
 * Holds an integer distance whose rendering is capped: values of 6 or more print as "6", and
 * smaller ones print as their decimal.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class DistanceSinceLastValidCoordinates extends DataElementNumber {
    public DistanceSinceLastValidCoordinates() {
        setValue(0);
    }

    public DistanceSinceLastValidCoordinates(int value) {
        setValue(value);
    }

    @Override
    public String toString(){
        if(value.intValue()>=6)
            return "6";
        return String.format("%d",value.intValue());

    }
}
