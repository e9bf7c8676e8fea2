/*
 * Static helpers for byte-level protocol handling: slicing and copying arrays, reading big-endian
 * 16-bit values and unsigned bytes, computing and checking additive checksums, locating an "OK\r>"
 * reply, and formatting values as fixed-width uppercase hex.
 */
package com.jalriren.controls.utl;

public class ByteUtility {

    public static byte[] subbytes(byte[] source, int srcBegin) {
        return subbytes(source,srcBegin,source.length);
    }


    /**
     * srcEnd is exclusive, so the new array holds srcEnd - srcBegin bytes.
     */
    public static byte[] subbytes(byte[] source, int srcBegin, int srcEnd) {
        byte destination[];

        destination = new byte[srcEnd - srcBegin ];

        ByteUtility.getBytes(source, srcBegin, srcEnd, destination, 0);

        return destination;
    }

    public static void getBytes(byte[] source, int srcBegin, int srcEnd, byte[] destination,
                                int dstBegin) {
        System.arraycopy(source, srcBegin, destination, dstBegin,
                srcEnd - srcBegin);
    }



    /**
     * Big-endian: bytes 0x12, 0x34 give 0x1234 (4660). Masking with 0xFF stops sign extension of
     * each byte.
     */
    public static int getWord(byte[] source, int high_b_offset){
        int h = source[high_b_offset]&0xFF;
        int l = source[high_b_offset+1]&0xFF;

        return (h<<8) + l;

    }

    public static int getByte(byte[] source, int byte_offset){
        int b_val = source[byte_offset];
        return (b_val & 0xFF);
    }



    /**
     * end is inclusive and bytes are summed as signed values, so chkSumOk compares only the low
     * byte of the result.
     */
    public static int calCheksum(byte[] source, int start, int end) {
        int checksum = 0;
        for (int i=start; i<=end; i++) {
            checksum += source[i];
        }

        return checksum;

    }

    // see if there is "OK\r>" in buff; returns the position after it, or -1

    public static int getPosCmdRspOK(byte[] buff){
        boolean found = false;
        int i=0;
        // Buffers of five bytes or fewer return -1 without a scan. Example: "abOK\r>" matches at
        // index 2 and returns 6.
        if (buff.length > 5) {
            for (i = 0; i <= buff.length - 4; i++) {
                if (buff[i] == 'O' && buff[i + 1] == 'K'
                        && buff[i + 2] == 0x0D && buff[i + 3] == '>') {
                    found = true;
                    i = i + 4;
                    break;
                }
            }
        }
        else {
            return -1;
        }

        if(!found) {
            i = -1;
        }

        return i;
    }

    public static void copy(byte[] dest, int dest_offset, byte[] src, int src_offset, int num_bytes){
        for(int i=0;i<num_bytes;i++){
            dest[i+dest_offset] = src[i+src_offset];
        }
    }

    public static boolean byteEqual(int b1, int b2){
        return (b1&0xFF) == (b2&0xFF);
    }

    /**
     * Sums from start up to the byte just before chksum_offset, then compares low bytes: 0x80 and
     * 0x90 sum to -240, whose low byte 0x10 must equal the stored checksum.
     */
    public static boolean chkSumOk(byte[] source, int start, int chksum_offset){
        int cal_cheksum = ByteUtility.calCheksum(source, start,chksum_offset-1);
        byte chksum = source[chksum_offset];

        return byteEqual(cal_cheksum,chksum);
    }



    public static String getByteHexStr(byte b) {
        return String.format("%02X", b);
    }


    static String getCharHexStr(char c) {
        return getByteHexStr((byte)c);

    }

    /**
     * Prefixes a one-byte hex length: "abc" gives "03abc".
     */
    public static String getSizeStr(String str)
    {
        return getIntHexStr(str.length(),1)+str;
    }

    public static String getIntHexStr(int i, int byte_num) {
        int hex_byte = byte_num*2;
        // The value is reduced modulo dominator before formatting: for one byte, 300 becomes 300 %
        // 255 = 45, printed as "2D".
        int dominator = (1<<(byte_num*8))-1;
        return String.format("%0"+hex_byte+"X", i%dominator);
    }

    public static String getTimestampStr(long ts){
        // Zero stands for the current time, and the result always has 16 hex digits.
        return String.format("%016X",ts == 0 ? System.currentTimeMillis() : ts);
    }



}
