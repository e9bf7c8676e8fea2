/*
 * Tracks one data diagnostic and malfunction pair for a compliance condition that subclasses
 * define by overriding isCompliance and isToChkMalFunc. Each call to check first waits out a 30
 * second grace period from init, then polls isCompliance. The switch into non-compliance logs the
 * data diagnostic and the switch back clears it, with nonComplianceTimer acting as the in-episode
 * flag. Every poll also feeds the inner MalFuncRollingChecker, whose RollingTracker decides when
 * to log or clear the malfunction, or the diagnostic when logDiag is set. Events go out through
 * the DiagMalFuncControl given to setDiagMalFuncControl, which must be set before check runs, and
 * the set bits are mirrored in DiagMalFuncStatus.
 */
package com.jalriren.controls.ELD.malFunc;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.controls.utl.tracker.RollingTracker;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

/**
 * Base monitor for a data diagnostic / malfunction pair.
 *
 * Entering non-compliance logs the data diagnostic event, returning to compliance clears it.
 * A rolling tracker accumulates the non-compliant time; once it exceeds the threshold within
 * the check period the malfunction (or the diagnostic, when logDiag is set) is logged,
 * and it is cleared again once the accumulated time drops below the clearing threshold.
 */

public class ComplianceMonitor {

    private static final String TAG = ComplianceMonitor.class.getName();

    /**
     * Both singletons are resolved once, at class load, and are shared by every monitor instance;
     * subclasses read vehicle state through them.
     */
    static SingletonCoordinator singletonCoordinator = SingletonCoordinator.getSingletonCoordinator();
    static SingletonDataStore singletonDataStore = singletonCoordinator.getSingletonDataStore();

    /**
     * Defaults for subclasses: a 24 hour (86400 s) check period and a 30 minute (1800 s)
     * threshold.
     */
    protected static int DEF_CHK_PERIOD_SEC = 24 * 3600;
    protected static int DEF_CHK_TRESHOLD_SEC = 30 * 60;

    /**
     * When true, isCompliance alternates between results and isToChkMalFunc returns true whether
     * or not the vehicle moves.
     */
    protected boolean TEST_ENABLE = false; // enable test will force it fail and pass

    DiagMalFuncControl diagMalFuncControl;
    DiagMalFuncStatus diagMalFuncStatus;
    SimplePollingTimer nonComplianceTimer;
    SimplePollingTimer graceTimer = null;

    /**
     * When true, check neither logs nor clears the diagnostic on each compliance change, and the
     * rolling checker logs and clears the diagnostic in place of the malfunction.
     */
    boolean logDiag = false; // log diag or mal;

    private int MAL_FUNC_CHECK_PERIOD_SEC = DEF_CHK_PERIOD_SEC;
    private int MAL_FUNC_THLD_SEC = DEF_CHK_TRESHOLD_SEC;

    EventEnum.ELDMalFunctionCode malFunctionCode;
    EventEnum.ELDDiagnosticEventCode diagCode;
    String keyPrefix;

    /**
     * The codes, period, threshold and prefix are stored before init runs, because init builds the
     * rolling checker from them.
     */
    ComplianceMonitor(EventEnum.ELDMalFunctionCode malFunctionCode, EventEnum.ELDDiagnosticEventCode diagCode,
                      int maxCheckPeriod, int thresout, String keyPrefix) {
        this.malFunctionCode = malFunctionCode;
        this.diagCode = diagCode;
        this.MAL_FUNC_CHECK_PERIOD_SEC = maxCheckPeriod;
        this.MAL_FUNC_THLD_SEC = thresout;
        this.keyPrefix = keyPrefix;
        init();
    }

    MalFuncRollingChecker malFuncRollingChecker;

    void setDiagMalFuncControl(DiagMalFuncControl diagMalFuncControl) {
        this.diagMalFuncControl = diagMalFuncControl;
    }

    /**
     * Stops the non-compliance timer and re-applies the period and threshold to the checker, which
     * also resets its clear threshold to the log threshold. The checker, the status and the grace
     * timer are created only when absent, so a later call keeps their state and does not restart
     * the grace period.
     */
    protected void init() {
        nonComplianceTimer = new SimplePollingTimer();
        nonComplianceTimer.stop();

        if (malFuncRollingChecker == null) {
            // The tracker key gets the suffix _MF_; for example, the prefix Posit yields
            // Posit_MF_.
            malFuncRollingChecker = new MalFuncRollingChecker(keyPrefix + "_MF_");
        }
        malFuncRollingChecker.init(MAL_FUNC_CHECK_PERIOD_SEC, MAL_FUNC_THLD_SEC);

        if (diagMalFuncStatus == null) {
            diagMalFuncStatus = new DiagMalFuncStatus();
        }

        if (graceTimer == null) {
            graceTimer = new SimplePollingTimer();
            graceTimer.start();
        }
    }

    private long timestampGetter() {
        return TimeUtl.getUTCTimeMSec();
    }

    void logDiagnosticEvent() {
        RuleUtil.d(TAG, "log data diag for " + keyPrefix);
        long ts = timestampGetter();
        diagMalFuncControl.logDataDiagEvent(diagCode, ts);
        diagMalFuncStatus.statusSet(DiagMalFuncStatus.DIAG_MAL_FUNC_ST.DIAG_SET, ts);
    }

    void clrDiagnosticEvent() {
        RuleUtil.d(TAG, "clear data diag for " + keyPrefix);
        long ts = timestampGetter();
        diagMalFuncControl.clrDataDiagEvent(diagCode, ts);
        diagMalFuncStatus.statusClr(DiagMalFuncStatus.DIAG_MAL_FUNC_ST.DIAG_SET, ts);
    }

    void logMalfunction() {
        RuleUtil.d(TAG, "Log mal func for " + keyPrefix);
        long ts = timestampGetter();
        // Monitors with MAL_FUNC_NOT_APPLICABLE never log a malfunction and never set MAL_SET.
        if (malFunctionCode != EventEnum.ELDMalFunctionCode.MAL_FUNC_NOT_APPLICABLE) {
            diagMalFuncControl.logMalFuncEvent(malFunctionCode, ts);
            diagMalFuncStatus.statusSet(DiagMalFuncStatus.DIAG_MAL_FUNC_ST.MAL_SET, ts);
        }
    }

    void clrMalfunction() {
        if (malFunctionCode != EventEnum.ELDMalFunctionCode.MAL_FUNC_NOT_APPLICABLE) {
            RuleUtil.d(TAG, "clear mal func for " + keyPrefix);
            long ts = timestampGetter();
            diagMalFuncControl.clrMalFuncEvent(malFunctionCode, ts);
            diagMalFuncStatus.statusClr(DiagMalFuncStatus.DIAG_MAL_FUNC_ST.MAL_SET, ts);
        }
    }

    SimplePollingTimer testTimer;

    protected void enableTest() {
        TEST_ENABLE = true;
    }

    /*
    * Entry compliance check.
    * return false for non-compliance, true for compliance.
    *
    */
    protected boolean isCompliance() {
        // Unless testing is enabled, the result is compliant. With testing, the first call only
        // starts testTimer. After that, calls return true until 60 s have passed and false
        // afterwards, and at 120 s the timer restarts, which gives a cycle of one compliant minute
        // followed by one non-compliant minute.
        boolean ret = true;

        if (TEST_ENABLE) {
            if (testTimer == null) {
                testTimer = new SimplePollingTimer();
                testTimer.start();
            } else {
                if (testTimer.isTimeout(120000)) {
                    testTimer.start();
                }
                if (testTimer.isTimeout(60000)) { // 1 min
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * Non-compliant time counts toward the malfunction only while the vehicle is in motion or a
     * test is enabled; otherwise the checker is fed false.
     */
    protected boolean isToChkMalFunc() {
        return TEST_ENABLE || singletonCoordinator.isInMotion();
    }

    /**
     * The diagnostic is logged when non-compliance begins and cleared when compliance returns, not
     * on every poll, because nonComplianceTimer is started or stopped only on those transitions.
     */
    public void check() {
        final boolean rolling = true;

        if (graceTimer.isTimeout(30000)) { // 30 sec after the monitor started
            if (isCompliance()) { // if compliance
                if (nonComplianceTimer.isTicking()) { //if duration is ticking, clear the non-compliance.
                    if (!logDiag) {
                        clrDiagnosticEvent(); // clear when compliance, for those diag monitor w/o rolling tracker.
                    }
                    nonComplianceTimer.stop();
                }
                // Since rolling is the constant true, every compliant poll passes false to the
                // checker.
                malFuncRollingChecker.checkStatus(!rolling, 0);

            } else { // not compliance
                if (!nonComplianceTimer.isTicking()) {
                    // log it
                    if (!logDiag) {
                        logDiagnosticEvent(); // to log / restore for those diag monitor w/o Rolling tracker.
                    }
                    nonComplianceTimer.start();
                }

                // For the base rule, a non-compliant but stationary vehicle feeds false, which can
                // clear a logged malfunction once the accumulated time is no longer above the
                // clear threshold.
                malFuncRollingChecker.checkStatus(isToChkMalFunc(), 0);
            }
        }
    }

    public boolean isDiagSet() {
        return diagMalFuncStatus.isStatusSet(DiagMalFuncStatus.DIAG_MAL_FUNC_ST.DIAG_SET);
    }

    public boolean isMalSet() {
        return diagMalFuncStatus.isStatusSet(DiagMalFuncStatus.DIAG_MAL_FUNC_ST.MAL_SET);
    }

    /**
     * True only when both the diagnostic bit and the malfunction bit are set.
     */
    public boolean isDiagMalSet() {
        return isMalSet() && isDiagSet();
    }

    public void setLogDiag(boolean saveDiag) {
        logDiag = saveDiag;
    }

    /**
     * Must be called after init, because init resets thresholdClr to the log threshold.
     */
    public void setClrThreashold(int sec) {
        malFuncRollingChecker.thresholdClr = sec;
    }

    /**
     * Wraps a RollingTracker keyed by the prefix; logged records whether the event was emitted, so
     * each crossing logs or clears only once.
     */
    class MalFuncRollingChecker {
        // rolling checking cfg
        int checkPeriodSec;
        int thresholdSec;
        int thresholdClr;
        RollingTracker rollingTracker;
        boolean logged;
        String keyPrefix;

        MalFuncRollingChecker(String keyPrefix) {
            this.keyPrefix = keyPrefix;
        }

        void init(int perdSec, int thresSec) {
            checkPeriodSec = perdSec;
            thresholdSec = thresSec;
            thresholdClr = thresSec;

            if (rollingTracker == null) {
                rollingTracker = new RollingTracker(keyPrefix);
            }
        }

        /**
         * A true status marks the poll as non-compliant time. The event is logged when it is not
         * yet logged and the tracker reports the accumulated time for checkPeriodSec above
         * thresholdSec. It is cleared only after being logged, once that time is no longer above
         * thresholdClr, so a lower thresholdClr adds hysteresis, for example 30 minutes to log and
         * 15 minutes to clear.
         */
        public void checkStatus(boolean status, long ts) {
            rollingTracker.checkStatus(status, ts);

            if (status) {
                if (!logged) {
                    if (rollingTracker.accuTimeGreaterBy(checkPeriodSec, thresholdSec, true)) {
                        if (logDiag) {
                            RuleUtil.e("DebugERR", "It shoudl set unident... r diganoo...");
                            logDiagnosticEvent(); // log
                        } else {
                            logMalfunction();
                        }
                        logged = true;
                    }
                }
            } else {
                if (logged &&
                        !rollingTracker.accuTimeGreaterBy(checkPeriodSec, thresholdClr, true)) {
                    RuleUtil.e("DebugERR", "It shoudl clear diganoo...");

                    if (logDiag) {
                        clrDiagnosticEvent(); // clear
                    } else {
                        clrMalfunction();
                    }

                    logged = false;
                }
            }
        }
    }

    /**
     * Holds a two-bit record of one monitor's diagnostic and malfunction state, with the time of
     * the last set or clear.
     */
    public static class DiagMalFuncStatus {
        int bitMask;
        private long ts;

        public enum DIAG_MAL_FUNC_ST {
            DIAG_SET,
            MAL_SET;

            int bitMaskGetter() {
                return 1 << ordinal();
            }

            int bitMaskInvertGetter() {
                // With two constants this is (1 << 3) - 1 = 7, so DIAG_SET (bit value 1) yields 6
                // and MAL_SET (bit value 2) yields 5; ANDing with either keeps the other bit.
                int invertBit = (1 << (values().length + 1)) - 1;
                return invertBit - bitMaskGetter();
            }
        }

        /**
         * Setting a bit that is already set leaves the mask unchanged but still updates the
         * timestamp.
         */
        public void statusSet(DIAG_MAL_FUNC_ST st, long ts) {
            bitMask |= st.bitMaskGetter();
            tsSetter(ts);
        }

        public void statusClr(DIAG_MAL_FUNC_ST st, long ts) {
            int inverter = st.bitMaskInvertGetter();
            bitMask &= inverter;
            tsSetter(ts);
        }

        public boolean isStatusSet(DIAG_MAL_FUNC_ST st) {
            RuleUtil.d(TAG, "Bitmask: " + bitMask);
            return (bitMask & st.bitMaskGetter()) == 0 ? false : true;
        }

        public void tsSetter(long ts) {
            this.ts = ts;
        }

        public long tsGetter() {
            return ts;
        }
    }
}
