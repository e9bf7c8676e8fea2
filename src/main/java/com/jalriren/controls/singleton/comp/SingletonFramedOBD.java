/*
 * Gathers OBD samples into a reporting frame and turns that frame into JSON. addOBDData copies
 * each sample and folds it into OBDTimeframe, which tracks peak speed, a running average, idle,
 * speeding and cruise time, and hard braking through HardBreakDetector. getOBDJsonObj builds the
 * JSON and then resets the frame, so each report covers only the samples since the previous
 * report. init must run first so that the frame and its timers exist. The two data methods are
 * synchronized on this object.
 */
package com.jalriren.controls.singleton.comp;

import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.controls.singleton.OBDTimedData;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.controls.singleton.StampData;
import com.jalriren.routes.RouteLocation;
import com.jalriren.rules.RuleUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hold the OBD data of a period of time and update the peak values.
 * After raw OBD data was added, the framed OBD data could be transformed to a json object
 */

public class SingletonFramedOBD extends SingletonComp{

    OBDTimeframe obdTimeframe;
    private String debugMsg;
    /**
     * Set by getDebugMsg. Until then, getOBDJsonObj records no debug text.
     */
    private boolean needDebugMsg = false;

    @Override
    public void init(SingletonDataStore singletonDataStore) {
        super.init(singletonDataStore);
        // The frame is created only once, so a repeated init keeps the values already gathered.
        if (obdTimeframe == null){
            obdTimeframe = new OBDTimeframe();
            obdTimeframe.init();
        }
    }

    StampData lastStampData;

    public synchronized void addOBDData(StampData stampData) {
        // Keeps a private copy of the sample, allocated on first use and overwritten afterwards,
        // so the frame never holds the caller's object.
        if (lastStampData == null) lastStampData = stampData.clone();
        else lastStampData.copy(stampData);
        obdTimeframe.updateFromTimedData(lastStampData);
    }

    public String getDebugMsg() {
        // Returns the text recorded by the latest getOBDJsonObj, which is null before the first
        // recording. Calling this turns recording on from then on.
        needDebugMsg = true;
        return debugMsg;
    }

    /**
     * Building the JSON and resetting happen under one lock, so no sample lands between them.
     * After a reset, start and end are both 0, so a second call with no new samples returns null.
     */
    public synchronized JSONObject getOBDJsonObj() {
        JSONObject jsonObject = obdTimeframe.getJsonObject();
        if (needDebugMsg) {
            if (jsonObject != null) debugMsg = jsonObject.toString();
            else debugMsg = "No new OBD data";
        }
        obdTimeframe.resetByTimedData();
        if (jsonObject != null) {
            RuleUtil.d("MyDebug", "OBD data:" + jsonObject.toString());
        }
        return jsonObject;
    }

    static class OBDTimeframe {
        OBDTimedData average;
        long start, end;
        int maxSpeed;
        double lat, lng;
        double fuelRate, fuelRemaining, fuelEconomy;
        int idleTime, cruiseTime, speedingTime; // in second
        int hardBrakingCount;
        SimplePollingTimer idleTimer;
        SimplePollingTimer speedingTimer;
        SimplePollingTimer cruiseTimer;

        HardBreakDetector hardBreakDetector;

        /**
         * Folds one sample into the frame. The average goes through OBDTimedData.average, the
         * times are read from pausable timers, and location and fuel values come from the latest
         * sample only.
         */
        public void updateFromTimedData(StampData stampData) {
            OBDTimedData thisTimedData = stampData.obdTimedData;
            if (maxSpeed < thisTimedData.speedKmHrX10) maxSpeed = thisTimedData.speedKmHrX10;
            // Above the speed given by mileToKmX10(65), the speeding timer runs. At or below it,
            // speeding pauses, idle runs only when stopped with rpm above zero, and any nonzero
            // speed pauses idle.
            if (thisTimedData.speedKmHrX10 > RouteLocation.mileToKmX10(65)) speedingTimer.resume();
            else {
                if (thisTimedData.speedKmHrX10 == 0) {
                    if (thisTimedData.rpm > 0) idleTimer.resume();
                } else idleTimer.pause();
                speedingTimer.pause();
            }

            average.average(thisTimedData);
            // start keeps the first sample's ts in the frame while end follows the latest one, so
            // they differ only after samples with different timestamps.
            if (start == 0) start = thisTimedData.ts;

            lat = stampData.latGetter();
            lng = stampData.lngGetter();
            if (thisTimedData.cruiseOn) cruiseTimer.resume();
            else cruiseTimer.pause();

            cruiseTime = cruiseTimer.getTimeElapsedSec();
            idleTime = idleTimer.getTimeElapsedSec();
            speedingTime = speedingTimer.getTimeElapsedSec();
            end = thisTimedData.ts;
            fuelRemaining = thisTimedData.fuelLevel;
            fuelRate = thisTimedData.fuelRate;
            fuelEconomy = thisTimedData.fuelEconomy;
            hardBreakDetector.checkHardBreakBySpeed(thisTimedData.speedKmHrX10, thisTimedData.ts, RouteLocation.mpsToKmX10(6));
            hardBrakingCount = hardBreakDetector.getCounter();
            average.debugMsg("Simu Mode");
        }

        public void init() {
            if (idleTimer == null) idleTimer = new SimplePollingTimer();
            if (speedingTimer == null) speedingTimer = new SimplePollingTimer();
            if (average == null) average = new OBDTimedData();
            if (hardBreakDetector == null) hardBreakDetector = new HardBreakDetector();
            if (cruiseTimer == null) cruiseTimer = new SimplePollingTimer();
        }

        /**
         * Clears the peak, the frame bounds, the three timers and the hard-brake count. lat, lng
         * and the fuel values stay until the next sample overwrites them.
         */
        public void resetByTimedData(){
            maxSpeed = 0;
            start = 0;
            end = 0;
            idleTimer.reset();
            speedingTimer.reset();
            cruiseTimer.reset();
            average.resetTimestamp();
            hardBreakDetector.reset();
        }

        int getIdleTime() {
            return (int) idleTimer.getTimeElapsedSinceStart();
        }

        JSONObject getJsonObject() {
            try {
                // There is nothing to report when no sample has arrived since the reset or when
                // all samples share one timestamp. For example, a single sample gives start equal
                // to end and yields null.
                if (start == end) return null;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cruiseTime", cruiseTime);
                jsonObject.put("maxSpeed", maxSpeed);
                jsonObject.put("lat", lat);
                jsonObject.put("lng", lng);
                jsonObject.put("idleTime", idleTime);
                jsonObject.put("speedingTime", speedingTime);
                jsonObject.put("start", start);
                jsonObject.put("end", end);
                jsonObject.put("fuelRate", fuelRate);
                jsonObject.put("fuelEconomy", fuelEconomy);
                jsonObject.put("hardBreakingCount", hardBrakingCount);
                jsonObject.put("avgOBDValues", average.getJsonObject());
                return jsonObject;
            } catch (JSONException e) {

            }
            return null;
        }


    }

    /**
     * Counts hard-braking episodes from successive speed readings and keeps its previous reading
     * between calls.
     */
    static class HardBreakDetector {
        boolean isHardBreak = false;
        int speed;
        int counter;
        long tsRpm;

        /**
         * Example: a reading of 600 at ts 10000 followed by 500 at ts 11000 is a drop of 100 over
         * 1000. Scaled by 1000, that gives a rate of 100 per second with millisecond timestamps,
         * which counts when it exceeds threshold.
         */
        void checkHardBreakBySpeed(int speed, long ts_rpm, float threshold) {
            boolean detected = false;
            // tsRpm of 0 means there is no previous reading, so the first call only records the
            // speed and time.
            if (tsRpm != 0) {
                int rpm_change = speed - this.speed;
                if (rpm_change < 0) {
                    int ts_change = (int) (ts_rpm - tsRpm);
                    if (ts_change > 0) {
                        float rpm_v = -rpm_change * 1000f / (float) ts_change;
                        if (rpm_v > threshold) detected = true;
                    } else {
                        // A drop with a zero or negative time step counts as detected, since no
                        // rate can be computed.
                        detected = true;
                    }
                    if (detected) {
                        // Counts only on entering the hard-brake state, so a run of consecutive
                        // detections adds one. A drop below the threshold, or a speed that does
                        // not fall, re-arms it.
                        if (!isHardBreak) {
                            ++counter;
                            isHardBreak = true;
                        }
                    } else {
                        isHardBreak = false;
                    }
                } else isHardBreak = false;
            }
            this.speed = speed;
            tsRpm = ts_rpm;
        }

        /**
         * speed and tsRpm are kept, so the first reading after a reset is still compared with the
         * last reading before it.
         */
        void reset() {
            counter = 0;
            isHardBreak = false;
        }

        int getCounter() {
            return counter;
        }
    }
}
