/*
 * Holds the carrier part of the header: USDOT number, name, multiday basis, start time of the
 * 24-hour period and time zone offset. The constructor seeds default start time, basis and offset.
 * updateWithParamList overwrites the values from a parameter map. baseLineStr joins the five
 * values into the carrier line. clone builds new data elements from the current values.
 */
package com.jalriren.controls.ELD.Report.listItem;

import com.jalriren.controls.ELD.DataDictionary.CarrierUSDOTNumber;
import com.jalriren.controls.ELD.DataDictionary.DataElementString;
import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.DataDictionary.MultidayBasisUsed;
import com.jalriren.controls.ELD.DataDictionary.StartTime24HourPeriod;
import com.jalriren.controls.ELD.DataDictionary.TimeZoneOffset;
import com.jalriren.controls.ELD.Event.ELDEvent;

import java.util.HashMap;

/**
 * Carrier item for header
 */
public class Carrier extends ELDEvent
{
    public CarrierUSDOTNumber usdot;
    public TimeZoneOffset tzOff;
    public DataElementString name;
    public MultidayBasisUsed mdBase;

    public StartTime24HourPeriod stTime;

    public Carrier()
    {
        this.initWithTypeCodeTimestamp(EventEnum.ERType.USER_LIST, EventEnum.ERCode.USER_LIST_CARRIER, 0L);
        // Defaults let baseLineStr emit start time, basis and offset even before any map update.
        this.stTime = new StartTime24HourPeriod(0, 0);
        this.mdBase = new MultidayBasisUsed();
        this.tzOff = new TimeZoneOffset();
    }

    @Override
    public String baseLineStr()
    {
        return concatDataElements(usdot, name, mdBase, stTime, tzOff);
    }

    /**
     * Sets the offset in place when an element exists, otherwise creates one.
     */
    public void setTimeZoneOffset(int tz_offset)
    {
        if (null != this.tzOff)
        {
            this.tzOff.setValue(tz_offset);
        }
        else
        {
            this.tzOff = new TimeZoneOffset(tz_offset);
        }
    }

    @Override
    public Carrier clone()
    {
        // The new carrier starts with constructor defaults, so stTime is not carried over and
        // stays at 0,0.
        Carrier new_carrier =new Carrier();

        if(null != this.usdot){
            new_carrier.usdot = new CarrierUSDOTNumber(this.usdot.value.intValue());
        }

        if(null != this.tzOff){
            new_carrier.tzOff = new TimeZoneOffset(this.tzOff.value.intValue());
        }

        if(null != this.name){
            new_carrier.name = new DataElementString(this.name.toString());
        }
         if(null != this.mdBase){
             new_carrier.mdBase = new MultidayBasisUsed(this.mdBase.value.intValue());
         }
        return new_carrier;
    }

    @Override
    public void updateWithParamList(HashMap<String, Object> map)
    {
         // Keys "usdot", "timeZoneOffset" and "cycleDay" feed the numeric elements; "cycleDay"
         // sets the multiday basis.
         this.usdot = (CarrierUSDOTNumber) updateNumberDataElement(this.usdot,(String)map.get("usdot"),CarrierUSDOTNumber.class);
         this.tzOff = (TimeZoneOffset) updateNumberDataElement(this.tzOff,(String)map.get("timeZoneOffset"),TimeZoneOffset.class);
         this.mdBase = (MultidayBasisUsed) updateNumberDataElement(this.mdBase,(String)map.get("cycleDay"),MultidayBasisUsed.class);

         this.name = updateStringDataElement(this.name,(String)map.get("carrierName"),DataElementString.class);
    }
}
