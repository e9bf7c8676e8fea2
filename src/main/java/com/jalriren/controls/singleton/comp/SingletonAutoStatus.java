/*
 * Decides automatic duty-status changes by polling a list of autolets in a fixed order.
 * checkStateCode asks each non-null autolet in turn, and the first one that leaves a non-none
 * result in the shared singletonRet is remembered as currentAutolet. The stop and disable methods
 * then act on that remembered autolet or on the shared result. Only autoDriving exists when the
 * coordinator allows auto driving only. init must run before checkStateCode, because the autolets
 * are created there.
 */
package com.jalriren.controls.singleton.comp;

import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.controls.singleton.SingletonRet;
import com.jalriren.controls.singleton.comp.autolet.AutoDriving;
import com.jalriren.controls.singleton.comp.autolet.Autolet;
import com.jalriren.controls.singleton.comp.autolet.AutoletHelper;
import com.jalriren.controls.singleton.comp.autolet.DrivingToOnDuty;
import com.jalriren.controls.status.StatusEnum;

/**
 * Monitor and control when a status change will be made automatically (called Autolet)
 * For automatically driving detection
 */

public class SingletonAutoStatus extends SingletonComp implements AutoletHelper {
    private static final String TAG=SingletonAutoStatus.class.getName();

    /**
     * When true, init builds no autolets and checkStateCode returns a none result at once, which
     * turns automatic status changes off.
     */
    private static final boolean DISABLE = false;
    private static final boolean SIMU_MOTION = false;
    static final int PROMPT_TO_STOP_THRESHOLD = 300_000;
    static final int STOP_DRIVING_EVENT_THRESHOLD = 360_000;
    static final int PROMPT_INTERVAL = 60_000;
    Autolet autoDriving;

    Autolet drivingToOnDuty;
    Autolet pcAutolet;
    Autolet ymAutolet;
    Autolet currentAutolet;
    private SimplePollingTimer testTimer;
    SingletonRet singletonRet = new SingletonRet();

    @Override
    public void init(SingletonDataStore singletonDataStore) {
        super.init(singletonDataStore);
        if (DISABLE) return;
        initAutolets();
    }

    @Override
    public boolean isInMotion() {
        return singletonDataStore.currentMotionGetter();
    }

    private void initAutolets() {
        autoDriving = new AutoDriving(this);
        // In auto-driving-only mode the other three stay null, and every loop and setter below
        // skips null autolets.
        if (!SingletonCoordinator.ENABLE_AUTO_DRIVING_ONLY) {
            drivingToOnDuty = new DrivingToOnDuty(this);
            pcAutolet = new Autolet(StatusEnum.CODE.OFF_DUTY_PC, StatusEnum.CODE.OFF_DUTY,
                    30000, 60000);
            ymAutolet = new Autolet(StatusEnum.CODE.ON_DUTY_YM, StatusEnum.CODE.ON_DUTY,
                    30000, 60000);
        }
    }

    /**
     * Autolets are tried in array order, so earlier entries take priority when several would fire.
     * The same singletonRet instance is filled and returned on every call, so a caller should read
     * it before the next call overwrites it.
     */
    public synchronized SingletonRet checkStateCode(StatusEnum.CODE current_state_code) {
        if (DISABLE) {
            singletonRet.setNone();
            return singletonRet;
        }
        Autolet[] autolets = {autoDriving, drivingToOnDuty, pcAutolet, ymAutolet};
        // Cleared first, so that when no autolet fires, the stop and disable calls below act on
        // nothing.
        currentAutolet = null;
        for (Autolet autolet : autolets) {
            if (autolet != null) {
                autolet.chkRet(singletonRet, current_state_code);
                if (!singletonRet.isNone()) {
                    currentAutolet = autolet;
                    break;
                }
            }
        }
        return singletonRet;
    }

    public synchronized void stopAutoDriving() {
        if (autoDriving != null) {
            autoDriving.setDisabled(true);
        }
    }

    public synchronized void startAutoDriving() {
        if (autoDriving != null) {
            autoDriving.setDisabled(false);
        }
    }

    public synchronized void stopCurrentAutolet() {
        // The shared result is cleared so it reads as none after the stop.
        singletonRet.setNone();
        if (currentAutolet != null) currentAutolet.stopTimer();
    }

    /**
     * Unlike stopCurrentAutolet, which only stops the autolet's timer, this sets the autolet's
     * disabled flag.
     */
    public synchronized void disableCurrentAutolet() {
        singletonRet.setNone();
        if (currentAutolet != null) {
            currentAutolet.setDisabled(true);
        }
    }

    public enum CHK_AUTOLET_OPT {
        CHK_PERSONAL_USE_TO_OFF_DUTY,
        CHK_YARD_MOVE_TO_ON_DUTY,
    }

    public
    void setCheckAutoletDisabled(CHK_AUTOLET_OPT opt, boolean disabled) {
        switch(opt) {
            case CHK_PERSONAL_USE_TO_OFF_DUTY:
                if (pcAutolet != null) {
                    pcAutolet.setDisabled(disabled);
                }
                break;
            case CHK_YARD_MOVE_TO_ON_DUTY:
                if (ymAutolet != null) {
                    ymAutolet.setDisabled(disabled);
                }
                break;
            default:
        }
    }

    /**
     * Enable or disable a specific autolet for automatic status transformation according to a status code.
     * Possible transformation is ON_DUTY_YM to ON_DUTY & OFF_DUTY_PC to OFF_DUTY.
     *
     * @param stateCode statusCode used to find out the autolet
     * @param disabled flag for controlling of disable/enable
     */
    public void setAutoletDisableByStateCode(StatusEnum.CODE stateCode, boolean disabled){
        // Only ON_DUTY_YM and OFF_DUTY_PC map to an autolet. Any other code is ignored.
        switch(stateCode){
            case ON_DUTY_YM:
                setCheckAutoletDisabled(CHK_AUTOLET_OPT.CHK_YARD_MOVE_TO_ON_DUTY, disabled);
                break;
            case OFF_DUTY_PC:
                setCheckAutoletDisabled(CHK_AUTOLET_OPT.CHK_PERSONAL_USE_TO_OFF_DUTY, disabled);
                break;
            default:
        }
    }
}
