/*
 * Builds a driver login/logout event. The constructors fix the login/logout type and take a code,
 * and the no-argument one defaults to a login at timestamp 0. setEldUserName fills the user name,
 * and baseLineStr places that name between the code and the date.
 */
package com.jalriren.controls.ELD.Event;

import com.jalriren.controls.ELD.DataDictionary.ELDDateTime;
import com.jalriren.controls.ELD.DataDictionary.ELDUserName;
import com.jalriren.controls.ELD.DataDictionary.EventEnum;

public class ELDLogInOutEvent extends ELDStatusEvent {

    public ELDUserName eldUserName; // HOS user log in name

    private void init(EventEnum.ERCode code, long timestamp) {
        this.code = code;
        this.type = EventEnum.ERType.DRIVER_LOGIN_OUT_ACTIVITY;
        dt = new ELDDateTime(timestamp);
    }

    public ELDLogInOutEvent() {
        initWithTypeCodeTimestamp(EventEnum.ERType.DRIVER_LOGIN_OUT_ACTIVITY, EventEnum.ERCode.DRIVER_LOGIN, 0);
    }

    public ELDLogInOutEvent(EventEnum.ERCode code, long timestamp) {
        initWithTypeCodeTimestamp(EventEnum.ERType.DRIVER_LOGIN_OUT_ACTIVITY, code, timestamp);
    }

    /**
     * Creates the name element on first use and updates the same element on later calls.
     */
    public void setEldUserName(String strEldUserName) {
        if (eldUserName == null) {
            eldUserName = new ELDUserName();
        }
        eldUserName.setValue(strEldUserName);
    }

    @Override
    public String baseLineStr() {
                // An absent user name gives an empty field; seqId and dt must be set before the
                // line is built.
                return  concatStrs(seqId.toString(), "" + code.getId(), objToStr(eldUserName),
                        strDateTime(),
                        objToStr(tViMl),
                        objToStr(tEnHr)
                );
    }
}
