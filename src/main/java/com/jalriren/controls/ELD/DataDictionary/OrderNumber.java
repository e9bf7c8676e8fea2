/*
 * Numeric order or sequence element that starts at 0 unless given a number.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class OrderNumber  extends DataElementNumber {
    public OrderNumber() { setValue(0);}
    public OrderNumber(int seq_num) {setValue(seq_num);}
}
