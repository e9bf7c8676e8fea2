/*
 * Event sequence number printed as lowercase hex of its low 16 bits, so 300 prints "12c".
 */
package com.jalriren.controls.ELD.DataDictionary;

public class EventSequenceIDNumber extends DataElementNumber {

    public EventSequenceIDNumber() { }

    public EventSequenceIDNumber(int number) {
        setValue(number);
    }

    public String toString() { return String.format("%x", value.intValue() & 0xFFFF);}

    /**
     * Returns the next number without storing it; the caller stores it through updateSeqNum.
     */
    public int nextSeqNum() {
        int num = value.intValue();
        return  num + 1;
    }
    public void updateSeqNum(int new_num) {
        setValue(new_num);
    }
}
