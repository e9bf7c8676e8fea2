/*
 * Holds a check value rendered as two lowercase hex digits of its low byte, with a default of
 * 0xff; for example 0x1a3 renders as "a3".
 */
package com.jalriren.controls.ELD.DataDictionary;

public class EventDataCheckValue extends DataElementNumber {
    public EventDataCheckValue() {

        setValue(0xff);
    }

    public EventDataCheckValue(int value) {
        minSize = 2;
        maxSize = 2;
        setValue(value);

    }

    @Override
    public String toString() {
        return String.format("%02x",value.intValue()&0xff);

    }
}
