/*
 * Holds one timestamped engine reading. Speed, battery voltage and engine temperature are integers
 * in tenths, alongside running totals, accumulated mileage and engine seconds, and the engine
 * state. copyOBD copies the readings without checks. copy also brings over the accumulated values
 * and the engine state. copyValidOBD accepts only plausible input. average folds a new sample into
 * a running value. getJsonObject exports a subset of the fields for sending.
 */
package com.jalriren.controls.singleton;

import com.jalriren.controls.singleton.comp.SingletonEngine;
import com.jalriren.rules.RuleUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OBDTimedData extends TimedData {
    private String TAG=OBDTimedData.class.getName();

    public int rpm;
    /**
     * Stored in tenths: for example, 655 means 65.5 km/h.
     */
    public int speedKmHrX10;

    public int batteryVoltageX10;
    public int engineTempCX10;
    public int fuelLevel;
    public int engLoad;
    public double fuelRate;
    public int totalFuelUsed;
    public double fuelEconomy;
    public boolean cruiseOn;

    public long totalMileageMeter;
    public int totalEngineHourSec;

    public int accuMileageMeter;
    public int accuEngineHourSec;

    public SingletonEngine.EngineState engineState;

    public OBDTimedData(long ts)
    {
        super(ts);
    }
    public OBDTimedData()
    {
        super(0L);
    }
    public void copy(OBDTimedData another)
    {
        copyOBD(another);
        this.accuMileageMeter=another.accuMileageMeter;
        this.accuEngineHourSec=another.accuEngineHourSec;
        this.engineState=another.engineState;
    }
    /**
     * Input passes only if speed is under 2500 (250.0 km/h) and mileage is under 1 890 000 000 m.
     * Otherwise only the timestamp is updated and every reading keeps its old value. Inside the
     * gate, a mileage of 0 and negative fuel level, rate or economy also keep the old values.
     */
    public void copyValidOBD(OBDTimedData another)
    {
        updateTimestamp(another.ts);

        if (another.speedKmHrX10<2500 && another.totalMileageMeter<1890000000L)
        {
            totalEngineHourSec=another.totalEngineHourSec;
            if (another.totalMileageMeter>0)
            {
                this.totalMileageMeter=another.totalMileageMeter;
            }

            speedKmHrX10=another.speedKmHrX10;
            batteryVoltageX10=another.batteryVoltageX10;
            engineTempCX10=another.engineTempCX10;
            rpm=another.rpm;
            if (another.fuelLevel>=0)
                fuelLevel=another.fuelLevel;
            else
                RuleUtil.e(TAG, "Invalid fuelLevel");
            cruiseOn=another.cruiseOn;
            if (another.fuelRate>=0.0)
                this.fuelRate=another.fuelRate;
            else
                RuleUtil.e(TAG, "Invalid fuel rate");

            if (another.fuelEconomy>=0.0)
                this.fuelEconomy=another.fuelEconomy;
            else
                RuleUtil.e(TAG, "Invalid fuel Economy");

            this.engLoad=another.engLoad;

            this.totalFuelUsed=another.totalFuelUsed;
        }
        else
        {
            RuleUtil.e(TAG, " invalid speed total mileage, ignore all...");
        }

    }

    /**
     * Copies the timestamp and readings but leaves the accumulated mileage and engine seconds, and
     * the engine state, unchanged.
     */
    public void copyOBD(OBDTimedData another)
    {
        updateTimestamp(another.ts);

        this.totalEngineHourSec=another.totalEngineHourSec;
        this.totalMileageMeter=another.totalMileageMeter;

        this.speedKmHrX10=another.speedKmHrX10;
        this.batteryVoltageX10=another.batteryVoltageX10;
        this.engineTempCX10=another.engineTempCX10;
        this.rpm=another.rpm;
        this.fuelLevel=another.fuelLevel;
        this.cruiseOn=another.cruiseOn;
        this.fuelRate=another.fuelRate;
        this.fuelEconomy=another.fuelEconomy;
        this.engLoad=another.engLoad;
        this.totalFuelUsed=another.totalFuelUsed;
    }
    /**
     * ts == 0 means nothing has been stored yet, so the first sample is copied in full. After
     * that, each averaged field becomes the mean of the current and new value, so the newest
     * sample always weighs half. For example, rpm 1000 then 1500 gives 1250. Totals and fuel level
     * simply take the latest value.
     */
    public void average(OBDTimedData another)
    {
        if(this.ts==0)
        {
            copy(another);
        }else
        {
            this.rpm=(this.rpm+another.rpm)/2;
            this.engLoad=(this.engLoad+another.engLoad)/2;
            this.speedKmHrX10=(this.speedKmHrX10+another.speedKmHrX10)/2;
            this.engineTempCX10=(this.engineTempCX10+another.engineTempCX10)/2;
            this.batteryVoltageX10=(this.batteryVoltageX10+another.batteryVoltageX10)/2;
            totalEngineHourSec=another.totalEngineHourSec;
            this.totalMileageMeter=another.totalMileageMeter;

            this.fuelLevel=another.fuelLevel;
            this.fuelRate=(this.fuelRate+another.fuelRate)/2;
            // A fuel economy of 0.0 counts as no reading. An incoming 0.0 is ignored, and a stored
            // 0.0 is replaced rather than averaged. For example, 0.0 then 8.0 gives 8.0, and 8.0
            // then 6.0 gives 7.0.
            if (this.fuelEconomy==0.0 && another.fuelEconomy!=0.0)
            {
                this.fuelEconomy=another.fuelEconomy;
            }else
            if(another.fuelEconomy!=0.0)
                this.fuelEconomy=(this.fuelEconomy+another.fuelEconomy)/2;
            this.totalFuelUsed=another.totalFuelUsed;
        }
    }

    public void debugMsg(String tag)
    {
        RuleUtil.d(tag,"rpm:"+rpm+" speed:"+speedKmHrX10);
    }

    public JSONObject getJsonObject()
    {
        // The export renames some keys (mileage, engSec, fuelUsed) and leaves out voltage,
        // temperature, cruise, the accumulated values and the engine state. It returns null if a
        // put throws JSONException.
        JSONObject object;
        try {
            object=new JSONObject();
            object.put("rpm", this.rpm);
            object.put("speedKmHrX10",this.speedKmHrX10);
            object.put("mileage",this.totalMileageMeter);
            object.put("engSec",this.totalEngineHourSec);
            object.put("fuelLevel",this.fuelLevel);
            object.put("engLoad",this.engLoad);
            object.put("fuelRate",this.fuelRate);
            object.put("fuelUsed",this.totalFuelUsed);
            object.put("fuelEconomy",this.fuelEconomy);

        } catch (JSONException j_e) {
            RuleUtil.exception("OBDTimedData","getJsonObject",j_e);
            object=null;
        }
        return object;
    }
}
