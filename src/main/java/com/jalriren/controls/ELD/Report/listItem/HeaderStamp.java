/*
 * Holds the status stamp of the header: date and time, position, and diagnostic and malfunction
 * status. Header rebuilds it for each report and lets the event data store fill it. baseLineStr
 * writes date and time, latitude, longitude, miles and engine hours.
 */
package com.jalriren.controls.ELD.Report.listItem;

import com.jalriren.controls.ELD.DataDictionary.ELDDateTime;
import com.jalriren.controls.ELD.DataDictionary.Latitude;
import com.jalriren.controls.ELD.DataDictionary.Longitude;
import com.jalriren.controls.ELD.Event.ELDEvent;
import com.jalriren.controls.ELD.malFunc.DiagEventStatus;
import com.jalriren.controls.ELD.malFunc.MalFuncStatus;

/**
 * Header stamp part of header data item
 */
public class HeaderStamp extends ELDEvent
{
    public Latitude lat;
    public Longitude lng;

    public DiagEventStatus diagEventStatus;
    public MalFuncStatus malFuncStatus;

    public HeaderStamp()
    {
        // Status objects start fresh; Header fills them through the event data store.
        this.dt = new ELDDateTime();
        this.diagEventStatus = new DiagEventStatus();
        this.malFuncStatus = new MalFuncStatus();
    }

    @Override
    public String baseLineStr()
    {
        return concatObjects(strDateTime(),lat,lng,tViMl,tEnHr);
    }

    //Current location as "lat,lng"
    public String locGetter()
    {
        // "N/A" whenever either coordinate is missing, e.g. latitude set but longitude null.
        return (null != lat && null != lng) ? lat.toString() + "," + lng.toString() : "N/A";
    }

}
