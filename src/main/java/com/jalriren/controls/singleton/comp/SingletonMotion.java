package com.jalriren.controls.singleton.comp;

import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.controls.singleton.LocationTimedData;
import com.jalriren.controls.singleton.OBDTimedData;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.controls.singleton.StampData;
import com.jalriren.routes.RouteLocation;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

/**
 * Decides whether the vehicle is in motion from OBD or location speed, with timers smoothing the
 * change in both directions.
 */
public class SingletonMotion extends SingletonComp
{
    private final String TAG = SingletonMotion.class.getName();
    private int speedKmHrX10; // speed in 0.1 km/hour
    private int inMotionThresholdMeterPerHr;
    private transient SimplePollingTimer motionlessTimer; // a timer for motion less
    private int motionlessPeriod;

    private transient SimplePollingTimer motionTimer;
    /**
     * Location speed above 3 m/s must last this long before it counts in full.
     */
    private int motionPeriod = (int) 120 * 1000; // 120seconds


    boolean inMotion;

    /**
     * 20 miles gives the threshold in meters per hour, compared against speed in 0.1 km/h.
     */
    public SingletonMotion()
    {
        // the motion threshold is 20 miles per hour
        inMotionThresholdMeterPerHr = RouteLocation.mileToMeter(20);
        // The value is 3000 ms.
        motionlessPeriod = 30 * 100; // 3 seconds
        inMotion = false;
    }


    @Override
    public void init(SingletonDataStore singletonDataStore)
    {
        super.init(singletonDataStore);

        if (motionlessTimer == null)
        {
            motionlessTimer = new SimplePollingTimer();
        }

        // The motion timer starts stopped, so the first fast location sample starts it.
        if (motionTimer == null)
        {
            motionTimer = new SimplePollingTimer();
            motionTimer.stop();
        }
    }

    /**
     * For example, 10 m/s gives 360, which is 36.0 km/h.
     */
    int convertMeterPerSecToKmHrX10(float meter_per_second)
    {
        float km_x10_f = meter_per_second * 36.0F; // 3600 s/h * 10 / 1000 m/km

        return (int) km_x10_f;
    }

    /**
     * Leaving motion requires a speed of exactly 0 held for motionlessPeriod. Any nonzero speed
     * below the threshold keeps the previous state, and any speed at or above the threshold sets
     * motion at once.
     */
    public void checkMotion(StampData stampData)
    {
        OBDTimedData obdTimedData = stampData.obdTimedData;
        LocationTimedData locationTimedData = stampData.locationData;

        int speed_km_hr_x10 = getSpeed_km_hr_x10(obdTimedData, locationTimedData);

        boolean b_new_in_motion;
        RuleUtil.d(TAG, "CCCCCCC Check motions..... " + "speed:" + speed_km_hr_x10 + " vs threahold:" + inMotionThresholdMeterPerHr);

        //----------------------------------------------------------------
        // now bit more complex logic to decide whether we are in-motion or not
        // we do move to triggers - one to a higher threshold and another lower trigger
        // the timing is also used
        boolean b_prev_in_motion = inMotion;

        // Speed in 0.1 km/h times 100 gives meters per hour, e.g. 320 is 32 km/h, or 32000 m/h.
        if (speed_km_hr_x10 * 100 < inMotionThresholdMeterPerHr)
        {
            // threhold<->0: device might NOT be in motion
            if (b_prev_in_motion)
            {
                if (speed_km_hr_x10 == 0)
                {
                    if (motionlessTimer.isStopped() || motionlessTimer.isIdle())
                    {
                        motionlessTimer.start(); // triggered by LOWER threshold
                    }

                    // stays in motion until the motionless period expires
                    if (motionlessTimer.isTimeout(motionlessPeriod))
                    {
                        b_new_in_motion = false; // STOP device is in motion, reverse to False
                    } else
                    {
                        b_new_in_motion = true;
                    }
                } else
                {
                    // still moving, stays in motion
                    b_new_in_motion = true;
                }
            } else
            {
                // in-motion to stays not in motion
                b_new_in_motion = false;
                if (true)
                {
                    motionlessTimer.stop(); // fresh start 
                }
            }
        } else
        {
            // reverse to in-motion when >= threshold
            b_new_in_motion = true;
            if (true)
            {
                motionlessTimer.stop(); // timer ends, in motion
            }
        }

        // assign the in-motion (with hysteresis) to object status
        inMotion = b_new_in_motion;

        stampData.inMotion = inMotion;
        RuleUtil.d(TAG, "inMotion:" + inMotion);
    }

    /**
     * Location speed is used only when the location sample is at least 30 s newer than the OBD
     * sample.
     */
    private boolean isToUseLocSpeed(OBDTimedData obdTimedData, LocationTimedData locationTimedData)
    {
        /*The following would use location data instead of OBD for motion detection:
  a. If OBD data is older than LOCATION data. OBD data is defined to be at least 30 seconds old
  */
        return ((obdTimedData.ts < locationTimedData.ts) &&
                (locationTimedData.ts - obdTimedData.ts) >= 30 * 1000);//30 sec

    }

    /**
     * Returns 0 when the chosen sample is over 2 minutes old. Location speed counts as 1 m/s until
     * it has stayed above 3 m/s for motionPeriod. Every result is also stored in speedKmHrX10.
     */
    private int getSpeed_km_hr_x10(OBDTimedData obdTimedData, LocationTimedData locationTimedData)
    {
        int speed_km_x10 = 0;
        if (obdTimedData != null)
            speed_km_x10 = obdTimedData.speedKmHrX10;

        float loc_speed_m_s = 0;
        if (locationTimedData != null)
            loc_speed_m_s = locationTimedData.speed;

        // obdTimedData must not be null here.
        long ts_speed = obdTimedData.ts;

        if (isToUseLocSpeed(obdTimedData, locationTimedData))
        {
            ts_speed = locationTimedData.ts;
            RuleUtil.d(TAG + "Speed", "OBD data is older than LOC, use speed from location: " +locationTimedData.speed+" m/s");
        }

        if (!TimeUtl.isRecentTimeWithinRange(ts_speed, 2 * 60 * 1000)) // OBD last 2 minutes
        {
            RuleUtil.d(TAG + "SpeedTime", "oh, speed as 0 for OBD and LOC data too old");

            speedKmHrX10 = 0;
            return 0;
        }


        // location speed is capped to 1 m/s unless it stays above 3 m/s
        // for longer than motionPeriod
        /*
            By default OBD speed is used; location speed is used instead when:
  
        a. If OBD data is older than LOCATION data. OBD data is defined to be at least 30 seconds old
         */

        if (isToUseLocSpeed(obdTimedData, locationTimedData))
        {

            if (loc_speed_m_s > 3)// GPS shows 3 m/s (~6.7 mph)
            {
                if (motionTimer.isStopped())
                {
                    motionTimer.start();
                    loc_speed_m_s = 1; // assume we are slow moving
                } else if (motionTimer.isTimeout(motionPeriod))
                {
                    // confirmed to be in motion
                    RuleUtil.d(TAG, "Likely device in motion at speed:" + loc_speed_m_s);
                } else
                {
                    // assume we are slow moving
                    loc_speed_m_s = 1;
                }
            } else
            {
                // going to reset the motion timer
                motionTimer.stop();
                if (loc_speed_m_s > 1)
                {
                    loc_speed_m_s = 1; // we are slow walk or tiny moving
                    RuleUtil.d(TAG, "Adjust loc speed to 1");
                }
            }

            speed_km_x10 = convertMeterPerSecToKmHrX10(loc_speed_m_s);
        } else
        {
            // use speed_km_x10 from OBD
            RuleUtil.d(TAG, "OBD data new, Use OBD speed " + speed_km_x10 + " 0.1km/h");
        }


        speedKmHrX10 = speed_km_x10;

        return speed_km_x10;
    }

    public int getSpeedKmHrX10()
    {
        return speedKmHrX10;
    }


    public boolean inMotionGetter()
    {
        return inMotion;
    }


}
