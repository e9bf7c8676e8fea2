/*
 * Computes check values for ELD output text. Each character maps to a number, and a string's
 * numbers are summed. The low byte of that sum is rotated left three bits and XORed with 0xC3 for
 * event data or 0x96 for line data. A file check value sums all line check values into a 16-bit
 * result and rotates each byte of that sum separately.
 */
package com.jalriren.controls.ELD.check;

import java.util.ArrayList;

public class DataCheck {
    //calculate char number from char, for line characters
    public static int getNumFromChar(char chr) {
        // Digits 1 to 9 map to themselves, 'A' to 'Z' to 17 to 42 and 'a' to 'z' to 49 to 74; '0',
        // spaces and punctuation add 0. For example 'B' gives 18 and 'b' gives 50.
        if (chr >= '1' && chr <= '9') {
            return chr - '0';
        } else if (chr >= 'a' && chr <= 'z') {
            return chr - 'a' + 49;
        } else if (chr >= 'A' && chr <= 'Z') {
            return chr - 'A' + 17;
        }
        return 0;
    }
    public static byte rotateRight(byte bits,int shift) {
        // Masking with 0xFF first keeps the sign bits of negative bytes out of the shift; shift is
        // meant to lie between 0 and 8.
        return (byte) (((bits&0xFF) >>> shift) | ((bits&0xFF) << (8 - shift)));
    }

    public static byte rotateLeft(byte bits,int shift) {
        return (byte) (((bits&0xFF) << shift) | ((bits&0xFF) >>> (8 - shift)));

    }

    public static char rotateRight(char bits,int shift) {
        return (char) (((bits&0xFFFF) >>> shift) | ((0xFFFF&bits) << (16 - shift)));
    }

    public static char rotateLeft(char bits,int shift) {
        return (char) (((bits&0xFFFF) << shift) | ((0xFFFF&bits) >>> (16- shift)));

    }

    public static byte rotateByteLeft(byte bits,int shift) {
        return (byte) (((bits&0xFF) << shift) | ((bits&0xFF) >>> (8 - shift)));
    }

    // check sum rotated left by 3 bits, then XORed with the base
    public static byte getDataCheckValue(int chksum, int XORBase)  {
        // Only the low 8 bits of chksum take part, so sums 256 apart give the same check value.
        byte b0 = DataCheck.rotateLeft((byte) chksum, 3);
        byte b1 = (byte) XORBase;
        return (byte) (b0 ^ b1);
    }

    // XOR based check value for char of the character number
    public static byte getEventDataCheckValue(int chksum) {
        return getDataCheckValue(chksum, 0xC3);
    }

    public static byte getEventDataCheckValue(String event_str) {
        return  getEventDataCheckValue(calCheckSumForStr(event_str));
    }

    // XOR based check value for chars
    public static char getFileCheckValue(ArrayList<Integer> line_chk_vals) {
        int chksum = 0;
        for (Integer lchkval: line_chk_vals) {
            chksum += (lchkval);
        }
        char c = (char)chksum;
        // Bits above 16 of the sum are dropped, and the low and high bytes are rotated separately:
        // a sum of 0x0102 becomes 0x0810, then 0x9E8C after the XOR.
        byte b1 = (byte)(chksum & 0xFF);
        byte b2 = (byte)(((0xFF00 & chksum) >> 8) & 0xFF);
        b1 = rotateByteLeft(b1, 3);
        char c1 = (char)rotateByteLeft(b2, 3);
        c1 = (char)((c1 & 0xFF) << 8);
        // Addition binds tighter than XOR, so the two bytes are recombined before 0x969C is
        // applied.
        int chkval = (b1 & 0xFF) + c1 ^ 0x969C;
        return (char) chkval;
    }


    public static byte getLineDataCheckValue(int chksum) {
        return getDataCheckValue(chksum, 0x96);
    }


    public static int calCheckSumForStr(String str) {
        int checksum = 0;
        for (int i = 0; i < str.length(); i ++) {
            char chr = str.charAt(i);
            int chr_num = getNumFromChar(chr);
            checksum += chr_num;
        }
        return checksum;
    }

    public static byte getLineDataCheckValue(String line_str) {
        // For "A1" the sum is 17 + 1 = 18 (0x12), which rotates to 0x90 and XORs with 0x96 to give
        // 0x06.
        return getLineDataCheckValue(calCheckSumForStr(line_str));
    }
}
