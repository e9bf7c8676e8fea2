/*
 * File check value printed as at least four uppercase hex digits, so 4660 prints "1234".
 */
package com.jalriren.controls.ELD.DataDictionary;

public class FileDataCheckValue extends DataElementNumber {

    public FileDataCheckValue() {}

    public FileDataCheckValue(int value) {
        setValue(value);
    }

    @Override public String toString() {
        return String.format("%04X", value.intValue());
    }
}
