/*
 * Numeric element for the cycle day count, set to 7 unless a count is passed.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class MultidayBasisUsed extends DataElementNumber {
    public MultidayBasisUsed() {
        setValue(7);
    }
    public MultidayBasisUsed(int cycle_day) {
        setValue(cycle_day);
    }
}
