/*
 * Tracks one bounded control period, such as a duty cycle, across a stream of status changes.
 * isGoingOn is the per-update entry point: it updates controlTimer, calls the subclass hook,
 * advances the IDLE, STARTED, FORBIDDEN or RESET state machine, then acts on the resulting state.
 * timeJustStart marks when the current period began and drives both the forbidden and reset tests.
 * Subclasses supply resetPermitted and resetControl and bind duty, start and reset meters by name
 * through the RuleChecker.
 */
package com.jalriren.rules;

public abstract class Control {



    /**
     * JUST_START is entered after a forbidden period is restarted and becomes STARTED on the next
     * update.
     */
    public enum CtlState{
        IDLE,
        JUST_START,
        STARTED,
        RESET,
        FORBIDDEN,
        START_BREAK,
    }

    static String TAG = Control.class.getName();
    /**
     * Timer over all statuses for one interval; saved before and restored after a rejected confirm
     * call.
     */
    TimeItem controlTimer;
    /**
     * Length of the control period in milliseconds.
     */
    long maxInterval;
    long forbdnFractor = 0;
    long forbdnDominator = 0;
    long forbdnYelloFactor = 0;
    long forbdnYelloDominator = 0;
    /**
     * Time of the last start-break report; zero when none has been made.
     */
    long timeStartBreak = 0;
    /**
     * Incremented by reset() and shown in the JUST_START log.
     */
    int resetCounter;
    String name;
    String nameDisplay;
    RuleChecker ruleChecker;
    RuleEnum.Status lastStatus = RuleEnum.Status.OFF_DUTY;
    CtlState ctlState = CtlState.IDLE;
    RuleConfig.MeterNames dutyMeterName;
    RuleConfig.MeterNames offDutyMeterName;
    RuleConfig.MeterNames resetMeterName;
    RuleConfig.MeterNames startMeterName;

    TimeMeter dutyMeter;
    TimeMeter offDutyMeter;
    TimeMeter resetMeter;
    TimeMeter startMeter;

    Control(String name, RuleChecker ruleChecker, long maxInterval) {
        this.name = name;
        this.ruleChecker = ruleChecker;
        this.maxInterval = maxInterval;
        controlTimer = new TimeItem(RuleEnum.Status.ALL.bitMask, (int) maxInterval, 0, false);
        // Ratios of the interval, counted in hours
        forbdnDominator = this.maxInterval/(60*60*1000);
        // For a 7-day interval of 604800000 ms this gives 167/168 for the forbidden fraction and
        // 166/168 for the yellow one.
        forbdnFractor = forbdnDominator - 1;
        forbdnYelloDominator = forbdnDominator;
        forbdnYelloFactor = forbdnYelloDominator - 2;

    }

    /**
     * Only an idle control moved to a status outside OFF_ROAD starts a period.
     */
    protected boolean isFromIdleToStart(RuleEnum.Status new_status){
        boolean ret = true;
        if(ctlState != CtlState.IDLE) {
            ret = false;
        }else{
            if(isOffDuty(new_status))
                ret = false;
        }
        return ret;
    }

    protected boolean isOffDuty(RuleEnum.Status new_status){
        return (new_status.bitMask & RuleEnum.Status.OFF_ROAD.bitMask) != 0;
    }

    /**
     * Zero start means no period; e.g. start 0 ms and a 1000000 ms interval is over only after
     * 1001000 ms.
     */
    boolean isControlCycleOver(long timestamp){
        return timeJustStart != 0 && (timestamp - timeJustStart) > maxInterval + 1000;
    }

    /**
     * Needs both a finished period and subclass permission.
     */
    protected boolean isToReset(RuleEnum.Status new_status, long timeStamp) {
        return isControlCycleOver(timeStamp) && resetPermitted();
    }

    abstract boolean resetPermitted();

    /**
     * Needs a bound duty meter, a finished period and a status outside ON_ROAD.
     */
    protected boolean isToForbidden(RuleEnum.Status new_status, long timeStamp) {
        boolean ret = false;
        if( dutyMeter == null)
            return ret;
        if (isControlCycleOver(timeStamp) && (new_status.bitMask & RuleEnum.Status.ON_ROAD.bitMask) == 0 ) {
            RuleUtil.now(TAG + "Shift Reset: forbidden " + name + " at " + TimeUtl.getDateStrFromUTCSec(timeStamp) + " vs start: " + TimeUtl.getDateStrFromUTCSec(timeJustStart));
            ret = true;
        }
        return ret;
    }

    /**
     * While on road, sets the result when the duty base is due red, or elapsed time reaches the
     * forbidden fraction, or the base is yellow overdue and elapsed reaches the yellow fraction;
     * e.g. 7 days gives 601200000 ms and 597600000 ms; a zero duty total skips the elapsed tests
     * and returns the incoming value.
     */
    private boolean dutyStartBreak(RuleEnum.Status new_status, long timeStamp, boolean ret) {
        if((new_status.bitMask & RuleEnum.Status.ON_ROAD.bitMask) != 0 ) { // ON_ROAD
            if( dutyMeter.getBase().checkDue() == CheckResult.DueState.RED){
                ret = true;
                RuleUtil.e("RuleChecker", "Forbidden---> " + name + " both red and yellow overdue");
            }else if(dutyMeter.getBase().getTotal() == 0){
                // No Effect;
            }else if((timeStamp - timeJustStart) >= ((maxInterval*forbdnFractor)/forbdnDominator)){
                ret = true;
                RuleUtil.e("RuleChecker", "Forbidden --->" + name + " elapsed over " + TimeUtl.millisToThreeValueString((maxInterval*forbdnFractor)/forbdnDominator));
            }else if (dutyMeter.isBaseYellowOverDue() &&
                    ((timeStamp - timeJustStart) >= ((maxInterval*forbdnYelloFactor)/forbdnYelloDominator))){
                ret = true;
                RuleUtil.e("RuleChecker", "Forbidden --->" + name + " "+forbdnYelloFactor + "/" + forbdnYelloDominator + " pass the whole interval and duty warning");
            }
        }
        return ret;
    }

    /**
     * Subclass hook run before the state check on every update; default does nothing.
     */
    void subCtrlCheck(RuleEnum.Status new_status, long timeStamp){}

    /**
     * Start of the current period in milliseconds; zero means none.
     */
    long timeJustStart = 0;

    /**
     * Returns the stamp unchanged and logs it before and after.
     */
    private long adjustTimeToBeginningOfDay(long time_stamp) {
        RuleUtil.t("RuleChecker", "time just start is "+ time_stamp);
        long ret = time_stamp;
        RuleUtil.t("RuleChecker", "time just start changed to "+ ret);
        return ret;
    }

    private void checkCtrlState(RuleEnum.Status new_status, long timeStamp) {
        switch (ctlState) {
            case IDLE:
                if(isFromIdleToStart(new_status)) {
                    timeJustStart = timeStamp;
                    ctlState = CtlState.STARTED;
                    if(isToForbidden(new_status, timeStamp)) {
                        ctlState = CtlState.FORBIDDEN;
                    }
                }
                break;
            case JUST_START:
                ctlState = CtlState.STARTED;
                break;
            // Forbidden is tested first, so it wins over reset on the same update.
            case STARTED:
                        if(isToForbidden(new_status, timeStamp)) {
                            ctlState = CtlState.FORBIDDEN;
                            break;
                        }
                        if (isToReset(new_status, timeStamp)) {
                            RuleUtil.v("RuleChecker", "Reset " + name + " control");
                            ctlState = CtlState.RESET;
                        }
                break;
            // Stays forbidden here; leaving the state is handled in isGoingOn.
            case FORBIDDEN:
                if (new_status != RuleEnum.Status.OFF_DUTY ) {
                }
                break;
        }
    }

    /**
     * Meters are fetched again only when none is bound or the requested name differs.
     */
    protected void initStartMeter(RuleConfig.MeterNames meter_name) {
        if ((startMeter == null || (startMeterName != meter_name))) {
            startMeterName = meter_name;
            startMeter = ruleChecker.getMeter(startMeterName);
        }
    }

    protected void initDutyMeter(RuleConfig.MeterNames meter_name) {
        if ((dutyMeter == null || (dutyMeterName != meter_name))) {
            dutyMeterName = meter_name;
            dutyMeter = ruleChecker.getMeter(dutyMeterName);
        }
    }

    protected void initResetMeter(RuleConfig.MeterNames meter_name) {
        if ((resetMeter == null || (resetMeterName != meter_name))) {
            resetMeterName = meter_name;
            resetMeter = ruleChecker.getMeter(resetMeterName);
        }
    }

    /**
     * Binds the duty meter on first use; more duty is allowed while its base is not yellow
     * overdue.
     */
    protected boolean allowMoreDuty(RuleConfig.MeterNames meter_name) {
        if (dutyMeter == null)
            initDutyMeter(meter_name);
        boolean allow = !dutyMeter.isBaseYellowOverDue();
        return allow;
    }

    /**
     * Builds a pooled red result for the start meter, overriding the red stamp with the given
     * time, and only when both start and reset meters are bound.
     */
    private void createStartBreakReport(long time_stamp){
        if(startMeter != null && resetMeter != null) {
            CheckResult result = CheckResult.getChkResult(startMeter, 1, 1, CheckResult.DueState.RED);
            result.setTimeStampRed(time_stamp);
            ruleChecker.addCheckResult(result);
            timeStartBreak = time_stamp;
        }
    }

    /**
     * Returns whether the period continues. With confirm, the timer is saved first and restored if
     * a start in the forbidden state is rejected, so a refused confirm leaves the timer as before.
     */
    public boolean isGoingOn(RuleEnum.Status new_status, long time_stamp, boolean confirm) {
        boolean need_restore = false;
        if(confirm)
            controlTimer.save();
        controlTimer.update(new_status, time_stamp);
        subCtrlCheck(new_status, time_stamp);
        checkCtrlState(new_status, time_stamp);
        lastStatus = new_status;
        // Reissues the start-break report while it belongs to the current period.
        if(timeStartBreak != 0 && timeStartBreak >= timeJustStart)
            createStartBreakReport(timeStartBreak);
        boolean going_on = true;
        switch (ctlState) {
            case IDLE:
                going_on = false;
                break;
            case  JUST_START:
                RuleUtil.t(TAG, "ATTENTION::: A new " + name+" has just started for "+resetCounter);
                break;
            case FORBIDDEN:
                // On duty or driving while forbidden: a confirm call is refused and clears the
                // period start, otherwise a new period begins here with meters and timer reset.
                if ((new_status == RuleEnum.Status.ON_DUTY) || (new_status == RuleEnum.Status.DRIVING) ) {
                    createStartBreakReport(time_stamp);
                    RuleUtil.now( name + "  ???????? It must rest to start new control at " + TimeUtl.getDateStrFromUTCSec(time_stamp));
                    if(confirm) {
                        need_restore = true;
                        going_on = false;
                        timeJustStart = 0;
                        timeStartBreak = 0;
                    }else {
                        resetControl();
                        timeJustStart = adjustTimeToBeginningOfDay(time_stamp);
                        if (dutyMeter != null) {
                            dutyMeter.reset();
                        }
                        if (resetMeter != null) {
                            resetMeter.reset();
                        }
                        if (controlTimer != null) {
                            controlTimer.reset();
                        }
                        ctlState = CtlState.JUST_START;
                        going_on = true;
                    }
                }
                break;
            // ctlState is left as RESET here; reset() is what returns it to IDLE.
            case RESET:
                RuleUtil.v("RuleChecker", "It's going to reset "+ name+ " control");
                resetControl();
                going_on = false;
                break;
        }
        if(need_restore)
            controlTimer.restore();
        return going_on;
    }

    /**
     * Returns the control to IDLE so the next qualifying status starts a new period.
     */
    public void reset(){
        RuleUtil.v("RuleChecker", name+" control has been reset!!!!!");
        ctlState = CtlState.IDLE;
        resetCounter++;
    }

    /**
     * Subclass action that clears its meters and results when the period ends.
     */
    abstract void resetControl();
}
