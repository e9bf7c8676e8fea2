/*
 * Treats OBD as connected only when its latest data is at most 10 seconds old, and writes that
 * flag onto the stamp data, where SingletonMileage.checkMileage reads it to choose between OBD and
 * location mileage.
 */
package com.jalriren.controls.singleton.comp;

import com.jalriren.controls.singleton.OBDTimedData;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.controls.singleton.StampData;
import com.jalriren.rules.TimeUtl;

public class SingletonOBDConnection extends SingletonComp
{
    /**
     * This stays false until the first check runs.
     */
    boolean obdConnected = false;


    @Override
    public void init(SingletonDataStore singletonDataStore)
    {
        super.init(singletonDataStore);
    }


    public void checkOBDConnection(StampData stampData)
    {
        OBDTimedData obdTimedData = stampData.obdTimedData;
        // connected when OBD data arrived within the last 10 seconds
        if (TimeUtl.isRecentTimeWithinRange(obdTimedData.ts, 10 * 1000))
        {
            obdConnected = true;
        } else
        {
            obdConnected = false;
        }

        stampData.obdConnected = obdConnected;
    }

    public boolean isObdConnected()
    {
        return obdConnected;
    }

}
