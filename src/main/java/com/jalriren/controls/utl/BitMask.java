/*
 * Holds up to 64 flags in one long, indexed by bit ordinal. Helpers set, clear, copy and test for
 * any set flag, and can describe the set flags one per line through descByIndex, which subclasses
 * override.
 */
package com.jalriren.controls.utl;

import java.io.Serializable;

public class BitMask implements Serializable {

   protected long statusBitMask;

    /**
     * Java uses only the low six bits of a long shift count, so ordinal 64 selects the same bit as
     * 0.
     */
    long bitMaskGetter(int bit_ordinal){
        return ((long) 1) << bit_ordinal;
    }

    public void setBitMask(int bit_ordinal) {
        long bitMask = bitMaskGetter(bit_ordinal);
        // Adding only when the bit is clear makes the sum act as a bitwise OR, so setting the same
        // bit twice changes nothing.
        if ((statusBitMask & bitMask) ==0) {
            statusBitMask += bitMask;
        }
    }

    public void clrBitMask(int bit_ordinal) {
        long bitMask = bitMaskGetter(bit_ordinal);
        if ((statusBitMask & bitMask)!=0) {
            statusBitMask -= bitMask;
        }
    }

    public boolean statusGetter(){
        return statusBitMask != 0l;
    }

    public void copy(BitMask another){
        statusBitMask = another.statusBitMask;
    }

    public String descGetter(){
        return "" + statusBitMask;
    }

    // to be override in children
    public String descByIndex(int index) {
        return "" + index;
    }

    public String fullDescGetter(){
        int b = 0x01;
        String desc = "";
        long temp_bits = statusBitMask;
        // Example with the default descByIndex: mask 5 gives "0", skips bit 1, then gives "0\n2",
        // and the loop stops once the shifted copy reaches zero.
        for(int i=0;i<64;i++){
            if((b & temp_bits)!=0) {
                if (i != 0)
                    desc += '\n';
                desc += descByIndex(i);
            }
            temp_bits = temp_bits >> 1;
            if(temp_bits == 0) break;
        }
        return desc;
    }

    public String boolGetter(){
         return (statusBitMask == 0l)?"No":"Yes";
    }
}
