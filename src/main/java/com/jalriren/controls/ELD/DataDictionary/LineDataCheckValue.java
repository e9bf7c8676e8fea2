package com.jalriren.controls.ELD.DataDictionary;

public class LineDataCheckValue extends DataElementNumber {
    static final int sz = 2;

    public LineDataCheckValue() { }

    public LineDataCheckValue(int value) {
        // The limits of exactly 2 match the two hex digits produced by toString. The no-argument
        // constructor does not set them.
        minSize = sz;
        maxSize = sz;
        setValue(value);
    }

    public String toString() {
        return String.format("%02X", chkValue());
    }

    /**
     * Only the low byte is used, so 0x1A5 gives 0xA5 and prints "A5".
     */
    public int chkValue() { return value.intValue() & 0xFF;}
}
