/*
 * Holds a vehicle ID read from a response buffer. decode looks for '*' at the offset that
 * ByteUtility.getPosCmdRspOK gives, then collects characters up to one checksum byte followed by
 * CR LF. The ID is stored only when the checksum matches. needToCheckVID is true while no ID is
 * held and reqVidSetter has set the request flag.
 */
package com.jalriren.controls.OBD;

import com.jalriren.controls.utl.ByteUtility;
import com.jalriren.rules.RuleUtil;

public class OBDVehicleID {
    private static final String TAG = OBDVehicleID.class.getName() ;
    String vehicleID = null ;
    boolean reqVid = false;

    public void reqVidSetter(boolean val) {
        reqVid = val ;
    }
    public boolean needToCheckVID() {
        return (isInvalid() &&  reqVid ) ;
    }
    
    private void decodeStr(String msg) {
        
    }
    
    public boolean isInvalid() {
        return (this.vehicleID == null) ;
    }
    
    public String getId() {
        return vehicleID ;
    }

    public int decode(byte[] buf) {
        int i = 0 ;
        int buf_offset = ByteUtility.getPosCmdRspOK(buf) ;
        if (buf_offset >= 0 && buf_offset < buf.length && buf[buf_offset] == '*') {
            RuleUtil.t(TAG  , "buf has len:" + buf.length) ;
            if (buf.length >= 5) {
                byte chksum = 0 ;
                byte cal_chksum = 0 ;
                int pos = (buf_offset + 1) ;
                String v_id = "" ;
                boolean found_end = false ;
                // Stopping at length - 3 keeps pos + 3 inside the buffer.
                for (pos = buf_offset + 1; pos < buf.length - 3 ; pos++) {
                    // The sum wraps at 256. For "*AB" followed by cs, 0d, 0a, the loop stops at
                    // 'B' and cs must be 0x41 + 0x42 = 0x83.
                    cal_chksum += buf[pos] ;
                    // Adds the byte as its character, so 'A' adds "A".
                    v_id += (char) (buf[pos] & 0xFF) ;
                    if (buf[pos + 2] == 0x0d && buf[pos + 3] == 0x0a) {
                        chksum = buf[pos + 1] ;
                        found_end = true ;
                        break ;
                    }
                }
                if (found_end) {
                    if ((cal_chksum & 0xFF) != (chksum & 0xFF) ) {
                        RuleUtil.e(TAG , "VIN Checksum invalid: cal_chksum:" + cal_chksum + " : " + chksum + " with size:" + pos) ;
                    } else {
                        vehicleID = v_id ;
                    }
                    // Points at the line feed, even when the checksum does not match.
                    buf_offset = pos + 3 ;
                } 
                RuleUtil.d(TAG , "Get vid:" + vehicleID) ;
                // Without CR LF this is still the position of the '*'.
                return (buf_offset) ;
            }
            RuleUtil.e(TAG , "Invalid buffer for vid") ;
        }
        // 0 when there is no '*' or the buffer is shorter than 5 bytes.
        return i ;
    }
}
