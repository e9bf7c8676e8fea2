/*
 * Abstract framed page. A subclass's initPageCfg fills the PageCfg offsets and marker bytes, and
 * data holds the payload plus a checksum slot. getData wraps that payload with a header, the page
 * id, a freshly computed checksum, LF and CR. Incoming bytes pass through copyAndVerifyOnChange,
 * which re-checks the checksum and restamps the time only when needed.
 */
package com.jalriren.controls.OBD.packaged;

import com.jalriren.controls.utl.ByteUtility;
import com.jalriren.rules.TimeUtl;

public abstract class Page {
    static class PageCfg{
        int offsetHeader;
        byte valHeader;

        int offsetPageId;

        int offsetData0;
        int offsetDataN;

        int offsetChecksum;

        int offsetLF;
        byte valLF;

        int offsetCR;
        byte valCR;
        int getPageBufferSize(){
            // Counts the payload plus the checksum byte: data0 at 2 and checksum at 20 give 19.
            return offsetChecksum - offsetData0 + 1;
        }
        int getPageDataSize(){
            return offsetDataN - offsetData0 + 1;
        }
        int getPageSize(){
            // The extra four are the header, page id, LF and CR bytes written by getData.
            return getPageBufferSize() + 4;
        }

    }
    byte[] data;
    boolean verified = false;
    long timestamp;
    protected PageCfg pageCfg = new PageCfg();
    /**
     * initPageCfg runs before subclass field initializers, so it must not depend on subclass
     * fields.
     */
    Page(){
        initPageCfg();
    }

    abstract void initPageCfg();

    void updateTimestamp(long ts){
        timestamp = TimeUtl.getUTCTimeMSec(ts);
    }


    void verify(){
        verified = false;
        if (ByteUtility.chkSumOk(data, 0,
                pageCfg.getPageDataSize())) {
            verified = true;
        }

    }

    void copyAndVerifyOnChange(byte[] src_buf, int start,
                               int end){
        boolean changed = false;
        // end is inclusive, and src_buf[start..end] is written into data starting at index 0.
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
    void copy(Page another){
        // The copied timestamp survives only if the bytes match and are already verified.
        // Otherwise updateTimestamp overwrites it.
        timestamp = another.timestamp;
        copyAndVerifyOnChange(another.data, 0, another.data.length-1);
    }

    byte[] getData(byte pageId){
        byte[] ret_data = new byte[pageCfg.getPageSize()];
        ret_data[pageCfg.offsetHeader] =
                pageCfg.valHeader;
        ret_data[pageCfg.offsetPageId] = pageId;
        ByteUtility.copy(ret_data, pageCfg.offsetData0, this.data, 0,
                pageCfg.getPageDataSize());
        ret_data[pageCfg.offsetChecksum] =(byte) (
                ByteUtility.calCheksum(
                        ret_data,
                        pageCfg.offsetData0,
                        pageCfg.offsetDataN)
                & 0xFF);
        ret_data[pageCfg.offsetLF] = pageCfg.valLF;
        ret_data[pageCfg.offsetCR] = pageCfg.valCR;
        return ret_data;
    }
}
