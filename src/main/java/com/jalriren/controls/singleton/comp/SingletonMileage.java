/*
 * Tracks the vehicle's total odometer in meters and the distance covered since the last engine
 * start. checkMileage takes one StampData per call. With OBD connected it adopts the OBD total,
 * which can be replaced by a simulated one; otherwise it adds location distance deltas while the
 * data store reports motion. onEngineStart snapshots the total as the baseline for
 * accuMileageMeter. Serialization goes through a proxy that copies the six counters out and back
 * without the data store reference, so a restored instance needs init before checkMileage.
 */
package com.jalriren.controls.singleton.comp;

import com.jalriren.controls.singleton.OBDTimedData;
import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.controls.singleton.StampData;
import com.jalriren.rules.RuleUtil;

import java.io.Serializable;

public class SingletonMileage extends SingletonComp implements Serializable
{
    private static final long serialVersionUID = 3337485785703299912L;
    final String TAG = SingletonMileage.class.getName();
    /**
     * This is the starting value of the simulated odometer; totalMileageMeterSetter raises it so
     * that it never lags a total set from outside.
     */
    long simuTotalMileage = 999999;
    /**
     * The timestamp of the last location sample counted, where 0 means no sample has been seen
     * yet.
     */
    long tsLocationData = 0;
    long totalMileageMeter;
    long totalMileageMeterOnEngStart;
    long tsEngineStart = 0; // 'engine start' timestamp
    int accuMileageMeter;       // accumulated mileage since engine start

    /**
     * Serialization writes the proxy in place of this object.
     */
    private Object writeReplace()
    {
        return new SingletonMileageProxy(this);
    }

    private static class SingletonMileageProxy implements Serializable
    {
        long simuTotalMileage;
        long tsLocationData;
        long totalMileageMeter;
        long totalMileageMeterOnEngStart;
        long tsEngineStart;
        int accuMileageMeter;

        SingletonMileageProxy()
        {
        }

        SingletonMileageProxy(SingletonMileage singletonMileage)
        {
            simuTotalMileage = singletonMileage.simuTotalMileage;
            tsLocationData = singletonMileage.tsLocationData;
            totalMileageMeter = singletonMileage.totalMileageMeter;
            totalMileageMeterOnEngStart = singletonMileage.totalMileageMeterOnEngStart;
            accuMileageMeter = singletonMileage.accuMileageMeter;
            tsEngineStart = singletonMileage.tsEngineStart;
        }

        /**
         * On deserialization a fresh SingletonMileage is built and the six counters are copied
         * back into it.
         */
        Object readResolve() {
            SingletonMileage singletonMileage = new SingletonMileage();
            singletonMileage.simuTotalMileage = simuTotalMileage;
            singletonMileage.tsLocationData = tsLocationData;
            singletonMileage.totalMileageMeter = totalMileageMeter;
            singletonMileage.totalMileageMeterOnEngStart = totalMileageMeterOnEngStart;
            singletonMileage.accuMileageMeter = accuMileageMeter;
            singletonMileage.tsEngineStart = tsEngineStart;
            return singletonMileage;
        }
    }

    @Override
    public void init(SingletonDataStore singletonDataStore)
    {
        super.init(singletonDataStore);
    }

    /**
     * Each call while the engine is powered adds 2000 m and then overrides the real total, so
     * 999999 becomes 1001999.
     */
    void simulateTotalMileage()
    {
        /*
        Advance the simulated total while the engine is powered up and use it as the total
         */

        RuleUtil.d(TAG, "on entering simul, total m:" + totalMileageMeter);

        if (singletonDataStore.singletonEngineGetter().engineIsPowerUp())
        {
            simuTotalMileage += 2000;
        }

        totalMileageMeter = simuTotalMileage;
    }

    public void checkMileage(StampData stampData)
    {
        OBDTimedData obdTimedData = stampData.obdTimedData;

        if (stampData.obdConnected)
        {
            long obd_total_mileage = obdTimedData.totalMileageMeter;
            // Both branches adopt the OBD value, so a lower reading is logged but still accepted.
            if (obd_total_mileage >= totalMileageMeter)
            {
                totalMileageMeter = obd_total_mileage;
            } else
            {
                RuleUtil.e(TAG, "mileage inconsistent!!");
                totalMileageMeter = obd_total_mileage;
            }

            if (SingletonCoordinator.SIMULATE_MILEAGE)
            {
                simulateTotalMileage();
            }

            RuleUtil.d(TAG, "after simu total m:" + totalMileageMeter);

            // accuMileageMeter changes only when the total exceeds the engine-start baseline; with
            // a baseline of 500000 and a total of 503250 it becomes 3250, and otherwise it keeps
            // its previous value.
            if (totalMileageMeter > totalMileageMeterOnEngStart)
            {
                accuMileageMeter = (int) (totalMileageMeter - totalMileageMeterOnEngStart);
            }
        } else
        {
            // obd no data, then no totalMileageMeter, we need use the one 
            // from LocationData, then add it to accumulative mileage
            int change_meter = stampData.locationData.distDelta;
            // The first location sample only records its timestamp and its delta is not counted.
            // Later samples count only when their timestamp differs, so the same sample is never
            // added twice, and only while the data store reports motion.
            if (tsLocationData == 0)
                tsLocationData = stampData.locationData.ts;
            else if (tsLocationData != stampData.locationData.ts && singletonDataStore.currentMotionGetter())
            {
                // there is movement!
                RuleUtil.e("DebugOdo", "yes, it needs add delta from location");
                accuMileageMeter += change_meter; // add change amount
                totalMileageMeter += change_meter;
                tsLocationData = stampData.locationData.ts;
            }
        }
    }

    /**
     * The current total becomes the baseline, so distance since this start begins at 0.
     */
    public void onEngineStart(long ts)
    {
        totalMileageMeterOnEngStart = totalMileageMeter;
        accuMileageMeter = 0;
        tsEngineStart = ts;
    }

    public void onEngineShutdown(long ts)
    {

    }

    /**
     * Raises the simulated total to match, so that simulation continues from the larger value.
     */
    public void totalMileageMeterSetter(long totalMileageMeter)
    {
        this.totalMileageMeter = totalMileageMeter;

        if (simuTotalMileage < this.totalMileageMeter)
        {
            simuTotalMileage = this.totalMileageMeter;
        }
    }

    public int getAccuMileageMeter()
    {
        return accuMileageMeter;
    }

    public long getTotalMileageMeter()
    {
        return totalMileageMeter;
    }
}
