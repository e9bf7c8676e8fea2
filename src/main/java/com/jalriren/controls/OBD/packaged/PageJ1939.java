/*
 * Fixed-layout J1939 page with the same copy, verify and frame cycle as Page, but with offsets
 * hard-coded in the J1939 enum. The frame holds an '@' header at 0, the page id at 1, 18 payload
 * bytes at 2 to 19, the checksum at 20, CR at 21 and LF at 22. data holds 19 bytes: the payload
 * plus the checksum slot. getData emits a 23-byte frame, or a 20-byte frame for pages 55 and 56.
 */
package com.jalriren.controls.OBD.packaged;

import com.jalriren.controls.utl.ByteUtility;
import com.jalriren.rules.TimeUtl;

public class PageJ1939 {
    byte[] data;
    boolean verified = false;
    long timestamp;

    PageJ1939(){
        data = new byte[pageSize()];
    }

    enum J1939{
        HEADER("@", 64, 0),
        PACKAGE_ID("ID", 0, 1),
        DATA0("b0", 0, 2),
        DATAN("b17", 0, 19),
        CHKSUM("CheckSum", 0, 20),
        CR("CR", 13, 21),
        LF("LineFeeder", 10, 22);
        String name;
        byte val;
        int offset;
        J1939(String name, int val, int offset){
            this.name = name;
            this.val = (byte) val;
            this.offset = offset;
        }
        /**
         * LF has the highest offset, 22, so it marks the frame's last byte.
         */
        static int getDefOffsetEnd(){
            return LF.offset;
        }

    }
    /**
     * 19 + 4 = 23, the full frame length.
     */
    static int pageFullSize(){
        return pageSize() + 4;
    }
    static int pageSize(){
        return J1939.CHKSUM.offset - J1939.DATA0.offset + 1;
    }

    static int pageDataSize(){
        // 18, the payload without the checksum byte.
        return pageSize() - 1;
    }

    void updateTimestamp(long ts){
        timestamp = TimeUtl.getUTCTimeMSec(ts);
    }


    void verify(){
        verified = false;
        if (ByteUtility.chkSumOk(data, 0,
                J1939.CHKSUM.offset - J1939.DATA0.offset)) {
            verified = true;
        }

    }

    void copyAndVerifyOnChange(byte[] src_buf, int start,
            int end){
        boolean changed = false;
        for(int i = start; i <= end; i++){
            if (data[i - start] != src_buf[i]){
                data[i - start] = src_buf[i];
                changed  = true;
            }
        }
        if ((changed) || (!verified)){
            verify();
            updateTimestamp(0);
        }
    }
    void copy(PageJ1939 another){
        timestamp = another.timestamp;
        copyAndVerifyOnChange(another.data, 0, another.data.length-1);
    }

    byte[] getData(byte pageId){
        // pages 55 and 56 are sent three bytes shorter
        int shortPageOffset = 0;
        // For a short page the frame is 19 - 3 + 4 = 20 bytes: 15 payload bytes at 2 to 16, the
        // checksum at 17 computed over 2 to 16, CR at 18 and LF at 19. A normal page puts the
        // checksum at 20, computed over 2 to 19.
        if (pageId == 55 || pageId == 56){
            shortPageOffset = 3;
        }
        byte[] ret_data = new byte[pageSize()
                - shortPageOffset + 4];
        ret_data[J1939.HEADER.offset] = J1939.HEADER.val;
        ret_data[J1939.PACKAGE_ID.offset] = pageId;
        ByteUtility.copy(ret_data, J1939.DATA0.offset, this.data, 0,
                pageDataSize() - shortPageOffset);
        ret_data[J1939.CHKSUM.offset - shortPageOffset] =(byte) (
                ByteUtility.calCheksum(
                        ret_data,
                        J1939.DATA0.offset,
                        J1939.DATAN.offset - shortPageOffset)
                & 0xFF);
        ret_data[J1939.LF.offset - shortPageOffset] = J1939.LF.val;
        ret_data[J1939.CR.offset - shortPageOffset] = J1939.CR.val;
        return ret_data;
    }

}
