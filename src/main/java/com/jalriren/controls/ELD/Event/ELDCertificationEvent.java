/*
 * Builds a certification-of-records event with the driver-certification type and code at timestamp
 * 0. It is filled from a parameter map and printed as a line that carries the certified record's
 * date. The time-zone offset it parses is kept, but it is not written to the line.
 */
package com.jalriren.controls.ELD.Event;

import com.jalriren.controls.ELD.DataDictionary.ELDDateTime;
import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.DataDictionary.OrderNumber;
import com.jalriren.controls.ELD.DataDictionary.TimeZoneOffset;

import java.util.HashMap;

public class ELDCertificationEvent extends ELDEvent {
    public TimeZoneOffset timeZoneOffset;
    public ELDDateTime tsRecord = new ELDDateTime();
    public OrderNumber cmvOrder = new OrderNumber(1);

    @Override
    public void updateWithParamList(HashMap<String, Object> params) {
        // A missing or non-numeric "timeZoneOffset" is stored as 0 by updateNumberDataElement.
        timeZoneOffset = (TimeZoneOffset) updateNumberDataElement(timeZoneOffset,(String) params.get("timeZoneOffset"), TimeZoneOffset.class);
        // Long.parseLong throws NumberFormatException when "tsRecCtf" is absent or not numeric,
        // and that exception leaves this method.
        long ts_record = Long.parseLong((String)params.get("tsRecCtf"));
        tsRecord.ts = ts_record;
        // Runs after ts is assigned, so it works from the new timestamp.
        tsRecord.recalTimeStr();
    }

    public ELDCertificationEvent() {
        init(0);
    }

    private void init(long timestamp) {
        initWithTypeCodeTimestamp(EventEnum.ERType.DRIVER_CERTIFICATION_OF_RECORDS, EventEnum.ERCode.DRIVER_CERTIFICATE_1, timestamp);
    }

    @Override
    public String baseLineStr() {
        // Fields are the sequence, the code, the event date and time, the certified record date,
        // and then the CMV order, which is fixed at 1.
        return concatObjects(seqId, code, strDateTime(), tsRecord.MDYGetter(), cmvOrder);
    }
}
