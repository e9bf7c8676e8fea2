/*
 * Tracks engine power state from a stream of StampData samples and keeps three timers. The total
 * timer adds up engine time across runs and across restarts, the accumulated timer covers the
 * current run, and the shutdown timer debounces power-off. The timers are transient, so the
 * serialized restoredTotalEngSec and totalEngHourSecSaved carry the total, and init rebuilds the
 * timers afterwards. chkEngineStatus is called once per sample. It moves the state to POWER_UP or
 * SHUT_DOWN and reports each transition to the data store, which must be set before it runs.
 */
package com.jalriren.controls.singleton.comp;

import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.controls.singleton.OBDTimedData;
import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.controls.singleton.StampData;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.io.Serializable;

public class SingletonEngine extends SingletonComp implements Serializable{

    private final String TAG = SingletonEngine.class.getName();

    public enum EngineState {
        POWER_UP, SHUT_DOWN, UNKNOWN;
    }

    /**
     * Starts as UNKNOWN, so a power-off sample cannot produce SHUT_DOWN until a power-on sample
     * has first set POWER_UP. This field is serialized, while the timers are not.
     */
    EngineState engineState = EngineState.UNKNOWN;

    /**
     * Seconds carried in from before the current totalEngineTimer existed. Only
     * restoredTotalEngHourSetter changes it, and that method only raises it.
     */
    int restoredTotalEngSec = 0;
    // total engine hour is the sum: restoredTotalEngSec + totalEngineTimer.getTimeElapsedSec()
    // if null, don't count it.
    transient SimplePollingTimer totalEngineTimer;
    /**
     * The last computed total, refreshed by every totalEngineSecGetter call while the timer
     * exists. Being serialized, it seeds restoredTotalEngSec after a restore.
     */
    int totalEngHourSecSaved = 0;
    // a timer to check if the engine is power off yet. It will be reset each time the engine is power on.
    transient SimplePollingTimer engShutDownTimer;
    // a timer to trace the time elapsed since a engine starts
    transient SimplePollingTimer accuEngineTimer;

    /**
     * The window passed to engShutDownTimer.isTimeout before a power-off sample counts as a
     * shutdown.
     */
    private int ENG_SHUTDOWN_TIMEOUT = 5000;

    long timestampEngStart = 0;

    public SingletonEngine() {
        // No data store yet. It arrives later through setSingletonDataStore or another init call.
        init(null);
    }

    void setSingletonDataStore(SingletonDataStore singletonDataStore) {
        // The first store wins, and later calls leave an existing reference unchanged.
        if (this.singletonDataStore == null) this.singletonDataStore = singletonDataStore;
    }

    @Override
    public void init(SingletonDataStore singletonDataStore) {
        super.init(singletonDataStore);
        if (accuEngineTimer == null) accuEngineTimer = new SimplePollingTimer();
        if (engShutDownTimer == null) engShutDownTimer = new SimplePollingTimer();
        testCnt = 0;
        // After deserialization the transient timers are null and are recreated here. A null total
        // timer means the saved total must be folded back into restoredTotalEngSec.
        if (totalEngineTimer == null) restoredTotalEngHourSetter(totalEngHourSecSaved);
        RuleUtil.d(TAG, "restored total time:"+ restoredTotalEngSec);
    }

    private void startTotalEngTimer() {
        if (totalEngineTimer == null) totalEngineTimer = new SimplePollingTimer();
        totalEngineTimer.start();

    }

    public EngineState getEngineState() {
        return engineState;
    }

    /**
     * A value is accepted when nothing is set yet or when it is larger. Smaller values are only
     * logged. Example: with 3600 stored, 7200 replaces it, but 3000 leaves 3600.
     */
    public void restoredTotalEngHourSetter(int restoredTotalEngSec) {
        // init if this's the first time
        if (this.restoredTotalEngSec == 0){
            this.restoredTotalEngSec = restoredTotalEngSec;
            RuleUtil.d(TAG, "Set engine hour as:" + restoredTotalEngSec);
            return;
        }
        // jumps further
        if (this.restoredTotalEngSec < restoredTotalEngSec) {
            RuleUtil.d(TAG, "engine hour jumps ahead: " + (restoredTotalEngSec - this.restoredTotalEngSec));
            this.restoredTotalEngSec = restoredTotalEngSec;
            return;
        }
        // if it rewinds, do nothing.
        RuleUtil.d(TAG, "engine hour reverse back?? " + (this.restoredTotalEngSec - restoredTotalEngSec) +"sec");
    }

    public int totalEngineSecGetter() {
        // Also caches the sum: 7200 restored plus 90 elapsed stores and returns 7290. With no
        // timer, the cached value is returned unchanged.
        return (totalEngineTimer != null) ? (totalEngHourSecSaved = totalEngineTimer.getTimeElapsedSec() + restoredTotalEngSec) : totalEngHourSecSaved;
    }

    private void startAccuEngTimer() {
        accuEngineTimer.start();
    }

    public int getAccuEngineSec() {
        return accuEngineTimer.getTimeElapsedSec();
    }

    private void startShutdownTimer() {
        engShutDownTimer.start();
    }

    public boolean engineIsPowerUp() {
        return engineState == EngineState.POWER_UP;
    }

    // TEST
    int testCnt = 0;


    /**
     * Cycles with a period of 40 calls. After the increment, counts 20 to 39 report off and the
     * other counts report on, and reaching 40 resets the count to 0.
     */
    private boolean simulateEngineOnOff() {
        RuleUtil.d(TAG, "simul cnt:" + testCnt);
        boolean power_off = false;
        ++testCnt;
        if (testCnt >= 20) {
            if (testCnt < 40) {
                power_off = true;
            } else testCnt = 0;
        }
        return power_off;
    }

    boolean checkEnginePowerOff(StampData stampData) {
        boolean power_off;
        OBDTimedData obdTimedData = stampData.obdTimedData;
        // when OBD not connected, we use "inMotion" to detect the engine on off
        if (!stampData.obdConnected) power_off = !stampData.inMotion;
        else {
            // With OBD connected, any positive rpm counts as running, and zero or below counts as
            // off.
            if (obdTimedData.rpm > 0) {
                RuleUtil.d(TAG, "Get rpm:" + obdTimedData.rpm + " engine power on!!!");
                power_off = false;
            } else {
                power_off = true;
                RuleUtil.d(TAG, "Get rpm:" + obdTimedData.rpm + " engine should be off");
            }
        }
        // When simulation is on, it overrides both sensor-based answers.
        if (SingletonCoordinator.SIMULATE_ENGINE) power_off = simulateEngineOnOff();
        return power_off;
    }

    public void chkEngineStatus(StampData stampData) {
        OBDTimedData obdTimedData = stampData.obdTimedData;

        if (checkEnginePowerOff(stampData)) {
            // A shutdown needs both a timeout on engShutDownTimer, which each power-on sample
            // restarts, and a prior POWER_UP state.
            if (engShutDownTimer.isTimeout(ENG_SHUTDOWN_TIMEOUT) && engineIsPowerUp()) {
                timestampEngStart = 0;
                engineState = EngineState.SHUT_DOWN;
                // The total timer is paused rather than stopped, so total engine time keeps adding
                // up across runs. accuEngineTimer is stopped here and started again on the next
                // power-up.
                if (totalEngineTimer != null) totalEngineTimer.pause();
                accuEngineTimer.stop();
                singletonDataStore.onEngineShutdown(0);
                // TODO: finish all JobProcessRequest of obd data
                RuleUtil.d(TAG, "Shutdown!!!!");
            }
        } else {
            // Only the transition into POWER_UP notifies the data store. Repeated power-on samples
            // skip this block.
            if (!engineIsPowerUp()) {
                engineState = EngineState.POWER_UP;
                if (totalEngineTimer != null) {
                    totalEngineTimer.resume();
                } else startTotalEngTimer();
                startAccuEngTimer();
                // The start time comes from the OBD sample's timestamp, not from the current
                // clock.
                timestampEngStart = TimeUtl.getUTCTimeMSec(obdTimedData.ts);
                singletonDataStore.onEngineStart(timestampEngStart);
                RuleUtil.d(TAG, "Start!!!!");


            }
            // TODO: send request to backend
            // TODO: and create obd data jobdeserver (based on time bucket)
            if (totalEngineTimer == null) startTotalEngTimer();
            // Restarting on every power-on sample makes the shutdown timeout count from the last
            // sample that showed the engine running. The null check just above covers a POWER_UP
            // state restored without its transient total timer.
            startShutdownTimer();
        }

    }
}
