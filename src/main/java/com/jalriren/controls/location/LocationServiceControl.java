/*
 * Drains queued RouteLocation fixes from the ServiceControl base on each timerTask run, building a
 * console message for each consecutive pair of fixes. The newest fix of a run sets gpsResetTimeout
 * from its speed and becomes the pending active location. getLastActiveLoc hands the pending
 * location out once and keeps it as a backup. setLastActiveLoc then drops later fixes that the
 * backup's isWithin reports as within TIME_DIFF of it.
 */
package com.jalriren.controls.location;

import com.jalriren.controls.ServiceControl;
import com.jalriren.routes.RouteLocation;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class LocationServiceControl extends ServiceControl<RouteLocation> {
    private String TAG = LocationServiceControl.class.getName();

    String lastRecvMsg = null;
    private boolean enableConsoleMsg = true;
    private boolean enableDebugMsg = false;

    /**
     * Previous fix; it persists across timerTask runs, so pairs span batches.
     */
    RouteLocation preRLoc;

    /**
     * lastActiveLoc is the pending fix not yet taken; lastActiveLocBak is the one getLastActiveLoc
     * last returned, and serves as the comparison point.
     */
    RouteLocation lastActiveLoc;
    RouteLocation lastActiveLocBak;

    int TIME_DIFF = 30000;

    int gpsResetTimeout = 45000;

    @Override
    public String getConsoleMsg() {
        // Gives null when console output is off; otherwise it gives the debug or info text last
        // stored by buildDisplayMsg.
        if (!enableConsoleMsg) return null;
        return enableDebugMsg ? getDebugMsg() : getInfoMsg();
    }

    /**
     * Keeps a non-null message as lastRecvMsg and returns the argument unchanged, null included.
     */
    public String onMsg(String msg) {
        if (msg != null) lastRecvMsg = msg;
        return msg;
    }

    @Override
    public String onRecvSrvMsg(String msg) {
        return onMsg(msg);
    }

    /**
     *  For debug purpose, to calculate the location stats
     */
    private long startTimestamp;
    /**
     * Running maxima over all fixes so far, each with the fix time at which it was reached; they
     * are only ever raised, never reset.
     */
    private long maxTimeDiff = 0;
    private double maxDistDiff = 0;
    private long tsMaxTime;
    private long tsMaxDist;

    public int gpsResetCnt  = 0;


    // set the start time stamp if it is not initialized
    private void setStartTimeStamp(RouteLocation r_loc) {
        if (startTimestamp == 0) {
            startTimestamp = r_loc.getTime();
        }
    }

    @Override
    protected void timerTask() {
        // Loops until popObj returns null, so one run handles every fix queued since the last run;
        // only the final fix drives the timeout and the active location.
        RouteLocation r_loc = popObj();
        RouteLocation the_last = null;

        while(r_loc != null) {
            // init the start time when first reach it
            if (startTimestamp == 0) setStartTimeStamp(r_loc);

            the_last = r_loc;

            buildDisplayMsg(preRLoc, r_loc);

            preRLoc = r_loc;

            r_loc = popObj();
        }

        if (the_last != null) {
            RuleUtil.t(TAG, " set active loc");
            adjustGpsTimeout(the_last);
            setLastActiveLoc(the_last);
        }
    }

    /**
     * The candidate is ignored when the backup isWithin TIME_DIFF (30000) of it. Before any
     * location has been handed out, every candidate is accepted.
     */
    private synchronized void setLastActiveLoc(RouteLocation r_Loc) {
        if (lastActiveLocBak != null && lastActiveLocBak.isWithin(r_Loc, TIME_DIFF)) {
            RuleUtil.t(TAG, " too close locations, don't use it");
        } else {
            lastActiveLoc = r_Loc;
        }
    }

    /**
     * Both methods are synchronized, so the handoff is atomic: the pending fix moves to
     * lastActiveLocBak and is cleared. A second call returns null until timerTask sets a new one.
     */
    public synchronized RouteLocation getLastActiveLoc() {
        RouteLocation ret = null;

        if (lastActiveLoc != null) {
            lastActiveLocBak = lastActiveLoc;
            lastActiveLoc = null;
            ret = lastActiveLocBak;
        }
        return ret;
    }

    /**
     * Chooses the GPS reset timeout from the speed of the last location.
     */
    private void adjustGpsTimeout(RouteLocation prevLoc) {
        // E.g. speed 0.3 gives 300000 and speed 2.0 gives 45000; exactly 0.5 counts as slow.
        float speed = prevLoc.getSpeed();

        // slow or stopped: relax the GPS reset timer
        if (speed <= 0.5 /* m/s */) {
            gpsResetTimeout = 300000;
        } else {
            gpsResetTimeout = 45000;
        }
    }

    private String buildDisplayMsg(RouteLocation prevLoc, RouteLocation curLoc) {
        String msg;
        if (enableDebugMsg) {
            msg = buildDebugMsg(prevLoc, curLoc);
            setDebugMsg(msg);
        } else {
            msg = buildInfoMsg(prevLoc, curLoc);
            setInfoMsg(msg);
        }

        return msg;
    }

    /**
     * The prefix shows the first fix's date and time, the current time and the total queued. Pair
     * statistics follow only when both fixes exist, so the very first fix gets only the prefix.
     */
    private String buildDebugMsg(RouteLocation prevLoc, RouteLocation curLoc) {
        String msg;
        msg = TimeUtl.getYYYYMMDDFromUTCMSec(startTimestamp)
                    + " From " + TimeUtl.getHMSStrFromUTCMSec(startTimestamp) +
                    " -- " + TimeUtl.getHMSStrFromUTCMSec(System.currentTimeMillis()) + "  got total Loc:" + getTotalPut() + ", ";

        if (prevLoc != null && curLoc != null) {
            long time_diff = curLoc.getTime() - prevLoc.getTime();
            double dist_diff = RouteLocation.distance(prevLoc.getLatitude(), curLoc.getLatitude(),
                    prevLoc.getLongitude(), curLoc.getLongitude(), prevLoc.getAltitude(), curLoc.getAltitude());

            // update max time and dist
            if (time_diff > maxTimeDiff) {
                maxTimeDiff = time_diff;
                tsMaxTime = curLoc.getTime();
            }
            if (dist_diff > maxDistDiff) {
                maxDistDiff = dist_diff;
                tsMaxDist = curLoc.getTime();
            }

            msg += "max time diff:" + (maxTimeDiff / 1000) + "s @" + TimeUtl.getHMSStrFromUTCMSec(tsMaxTime) +
                    " cur:" + time_diff + "s ";

            NumberFormat formatter = new DecimalFormat("#0.00");
            msg += " --- max dist diff:" + formatter.format(maxDistDiff) + "m @" + TimeUtl.getHMSStrFromUTCMSec(tsMaxDist);
            msg += " cur:" + dist_diff;

            msg += " gps reset:" + gpsResetCnt;
        }

        return msg;
    }

    /**
     * Uses only the current fix's own message; prevLoc is ignored.
     */
    private String buildInfoMsg(RouteLocation prevLoc, RouteLocation curLoc) {
        return curLoc.getMsg();
    }

    private String getMsg() {
        return null;
    }

    /**
     * Raises the reset count that buildDebugMsg shows.
     */
    public void incGpsResetCnt() {
        gpsResetCnt ++;
    }
}
