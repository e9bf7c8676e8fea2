/*
 * Serializable pair of an OBD message string and its timestamp, which defaults to the creation
 * time.
 */
package com.jalriren.controls.OBD;

import java.io.Serializable;

public class ObdMsg implements Serializable {
    public long timestamp ;
    public String msg ;
    ObdMsg(String msg) {
        this.msg = msg ;
        timestamp = System.currentTimeMillis() ;
    }
    
    ObdMsg(String msg , long timestamp) {
        this.msg = msg ;
        this.timestamp = timestamp ;
    }
    public long getTime() {
        return timestamp ;
    }
    public String getMsg () {
        return msg ;
    }
    public String toString() {
        return "ObdMsg [ timestamp=" + timestamp + ",msg=" + msg + "]" ;
    }
    
    @Override 
    public boolean equals(Object another_obj) {
        // Only the text is compared, ignoring case, so two messages with different timestamps are
        // equal.
        ObdMsg another_obd_obj = (ObdMsg) another_obj ;
        return isEqual(another_obd_obj.msg) ;
    }
    
    boolean isEqual(String another_msg) {
        boolean ret = true && another_msg.equalsIgnoreCase(msg) ;
        return ret;
    }
}
