/*
 * Builds an event of the TEST type. The seq_num constructor fills a carrier USDOT number, miles
 * and the current timestamp. addToString appends the USDOT number and the 24-hour period start
 * after the base fields.
 */
package com.jalriren.controls.ELD.Event;

import com.jalriren.controls.ELD.DataDictionary.CarrierUSDOTNumber;
import com.jalriren.controls.ELD.DataDictionary.ELDDateTime;
import com.jalriren.controls.ELD.DataDictionary.EngineHours;
import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.DataDictionary.StartTime24HourPeriod;
import com.jalriren.controls.ELD.DataDictionary.VehicleMiles;
import com.jalriren.rules.TimeUtl;

public class ELDEventTest extends ELDEvent{
    public StartTime24HourPeriod startTime24HourPeriod;
    private CarrierUSDOTNumber carrierUSDOTNumber;

    public ELDEventTest (int seq_num) {
        startTime24HourPeriod = new StartTime24HourPeriod(12, 30);
        carrierUSDOTNumber = new CarrierUSDOTNumber(seq_num);
        dt = new ELDDateTime(TimeUtl.getUTCTimeMSec());
        type = EventEnum.ERType.TEST;
        // Miles are given in meters, so seq_num 3 gives 300 meters.
        tViMl = new VehicleMiles(seq_num*100);
        tEnHr = new EngineHours();
    }

    @Override
    public String addToString() {
        // Ends with a delimiter, so the line check value follows a comma, as it does after the
        // base fields.
        return carrierUSDOTNumber + delimiter + startTime24HourPeriod + delimiter;
    }

    /**
     * Sets neither dt nor type, so a line cannot be built until both are assigned.
     */
    public ELDEventTest() {
        startTime24HourPeriod = new StartTime24HourPeriod(11, 30);
        carrierUSDOTNumber = new CarrierUSDOTNumber(999999);
    }
}
