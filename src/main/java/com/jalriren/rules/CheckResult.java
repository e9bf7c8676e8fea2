/*
 * Keeps one mutable alert record per rule, deriving a severity from the caller's due state and
 * stamping when red or yellow began. A static pool keyed by RuleId returns the same instance for a
 * rule on every non-green request, and the factory methods update it in place. The meter-based
 * factory attaches a TimeMeter and runs chkSeverity, which sets timestamps only when severity
 * actually changes, because severityLast carries the previous outcome between calls. getSpecDesc
 * then reads that attached meter to fill in progress figures, so it relies on the meter-based
 * factory having been used first.
 */
package com.jalriren.rules;

import java.util.HashMap;

public class CheckResult {

    public static final String ANSI_BLACK = "\u001B[30m";
    public static final String ANSI_RED = "\u001B[31m";
    public static final String ANSI_GREEN = "\u001B[32m";
    public static final String ANSI_YELLOW = "\u001B[33m";
    public static final String ANSI_BLUE = "\u001B[34m";
    public static final String ANSI_PURPLE = "\u001B[35m";
    public static final String ANSI_CYAN = "\u001B[36m";
    public static final String ANSI_WHITE = "\u001B[37m";
    public static final String ANSI_RESET = "\u001B[0m";
    /**
     * Log tag used by displayInfo.
     */
    public static String TAG = CheckResult.class.getName();

    public enum Severity {
        GREEN,
        YELLOW,
        RED,
    }

    /**
     * Supplied by callers; chkSeverity maps each value onto the Severity of the same name.
     */
    public enum DueState {
        GREEN,
        YELLOW,
        RED,
    }
    /**
     * User timestamps are written once until reset and act as a floor for the effective timestamp.
     */
    private long timeStampRedUser;
    private long timeStampYellowUser;

    public Severity severity = Severity.GREEN;
    /**
     * Severity from the previous chkSeverity call, compared to detect a transition into red or
     * yellow.
     */
    public Severity severityLast = Severity.GREEN;
    public Severity severityBak = Severity.GREEN;
    public DueState due_state = DueState.GREEN;
    private String specIdDesc = null;
    private long timeStampRed;
    private long timeStampYellow;
    private long timeStampGreen;
    private int progressTotalSec;
    private int progressSec;
    private int progressPert;
    public RuleId ruleId;
    private String specDesc;
    /**
     * Milliseconds subtracted from the red start when no confirmation is required.
     */
    int overdueRed;
    int overdueYellow;
    /**
     * Time at which this red episode was last reported by needLog; zero after reset.
     */
    long timeStampRedLogged;
    private TimeMeter timeMeter;

    public int getOverdueRed() {
        return overdueRed;
    }

    public int getOverdueYellow() {
        return overdueYellow;
    }

    public boolean isRed(){
        return  severity == Severity.RED;
    }

    public boolean isYellow(){
        return  severity == Severity.YELLOW;
    }

    public boolean isGreen(){
        return  severity == Severity.GREEN;
    }

    /**
     * Yellow timestamp changes alone do not count: two yellow results with different yellow stamps
     * are reported unchanged, while two red ones differing in timeStampRed are changed.
     */
    public boolean isChanged(CheckResult another){
        boolean changed = false;
        if (severity != another.severity)
            changed = true;
        else if (severity == Severity.RED && timeStampRed != another.timeStampRed) {
            changed = true;
        }
        return changed;
    }

    /**
     * Copies only severity and the red and yellow stamps; user stamps, due state and the meter are
     * kept.
     */
    public void backup(CheckResult another){
        severity = another.severity;
        timeStampRed = another.timeStampRed;
        timeStampYellow = another.timeStampYellow;
    }
    /**
     * Inclusive window around the effective timestamp, e.g. ts 10000, timestamp 10400, variance
     * 500 gives true, variance 300 gives false.
     */
    public boolean isNew(long timestamp, int variance){
        long ts = getTimeStampMilliSec();
        return Math.abs(timestamp - ts) <= variance;
    }

    public boolean isRedNew(long timestamp, int variance){
        return isRed() ? isNew(timestamp, variance) : false;
    }

    public void setSpecIdDesc(String desc) {
        specIdDesc = desc;
    }

    public void setTimeStampRed(long timeStampRed) {
        this.timeStampRed = timeStampRed;
    }

    /**
     * Instances come only from the static factories, which also manage pooling.
     */
    private CheckResult(RuleId ruleId, int overdueRed, int overdueYellow, DueState due_state) {
        this.ruleId = ruleId;
        this.overdueRed = overdueRed;
        this.overdueYellow = overdueYellow;
        this.due_state = due_state;
    }
    /**
     * Stamps are taken only on entry to a state, so staying red keeps the original start; e.g.
     * base due time 50000 and overdueRed 2000 give a red start of 48000 when no confirmation is
     * needed.
     */
    private void chkSeverity() {
        switch (due_state) {
            case RED:
                severity = Severity.RED;
                if (severityLast != severity) {
                    if(timeMeter != null)
                        timeStampRed = timeMeter.getBaseDueTimeStamp();
                    if(!RuleChecker.needConfirm)
                        timeStampRed -= overdueRed;
                }
                break;
            case YELLOW:
                severity = Severity.YELLOW;
                if (severity != severityLast) {
                    if(timeMeter != null)
                        timeStampYellow = timeMeter.getLastTimeStamp();
                }
                break;
            case GREEN:
                severity = Severity.GREEN;
                break;
        }
        // Must run after the switch so the next call compares against this outcome.
        severityLast = severity;
    }

    public String getSevString() {
        return severity.toString();
    }

    /**
     * An explicit specIdDesc wins over the rule's spec description; for green the text is returned
     * unprefixed and may be null.
     */
    public String getSpecDesc() {
        String desc = specIdDesc;
        if (desc == null && ruleId !=null && ruleId.specId != null) {
            desc = ruleId.specId.desc;
        }
        getTimeStampMilliSec();
        // Warning buffer is in milliseconds and is converted to seconds; e.g. 600000 ms and 150
        // seconds remaining give 600 total and 25 percent.
        progressTotalSec = timeMeter.getWarningBuffer()/1000;
        progressSec = timeMeter.getDueRedRemainSec();
        RuleUtil.now("HHHHHHHHHHHHH progress sec:"+progressSec);
        // Only the magnitude is kept, so time past the red due point also counts as progress.
        if (progressSec < 0) {
            progressSec = -progressSec;
        }
        // Avoids division by zero when the meter has no warning buffer.
        if(progressTotalSec == 0)
            progressPert = 100;
        else
            progressPert = 100*progressSec/progressTotalSec;
        switch (severity) {
            case RED:
                if (desc != null) {
                    desc = "Please take a rest immediately, you have had " + desc;
                } else {
                    desc = "Please take a rest immediately";
                }
                break;
            case YELLOW:
                if (desc != null) {
                    desc = "Please take a rest soon, you may have " + desc;
                } else {
                    desc = "Please take a rest soon";
                }
                break;
        }
        return desc;
    }

    public int getProgressSec() {
        return progressSec;
    }

    public int getProgressPert() {
        return progressPert;
    }

    /**
     * Joins the rule-break status name and the spec key with an underscore.
     */
    public String getEventName() {
        return RuleEnum.Status.RULE_BREAK.name+"_"+ruleId.specId.getSpecKey();
    }

    /**
     * Red and yellow use the later of the computed and user stamps, e.g. red 1000 and user 1500
     * give 1500; any other severity uses the green stamp.
     */
    public long getTimeStampMilliSec() {
        long ts;
        switch (severity) {
            case RED:
                ts = timeStampRed;
                if(ts < timeStampRedUser)
                    ts = timeStampRedUser;
                break;
            case YELLOW:
                ts = timeStampYellow;
                if(ts < timeStampYellowUser)
                    ts = timeStampYellowUser;
                break;
            default:
            case GREEN:
                ts = timeStampGreen;
                break;
        }
        return ts;
    }

    public void setTimeStampGreen(long timeStampGreen) {
        this.timeStampGreen = timeStampGreen;
    }

    /**
     * Only the first non-zero value sticks until reset; passing zero leaves it open.
     */
    public void setTimeStampRedUser(long timeStampUser) {
        if (timeStampRedUser == 0)
            timeStampRedUser = timeStampUser;
    }

    public void setTimeStampYellow(long timeStampYellow) {
        this.timeStampYellow = timeStampYellow;
    }

    public void setTimeStampYellowUser(long timeStampUser) {
        if (timeStampYellowUser == 0)
            timeStampYellowUser = timeStampUser;
    }


    /**
     * Reports a red result once per episode: after logging, the stored time (the given timestamp,
     * or current UTC milliseconds when zero) normally blocks further logging until timeStampRed
     * moves past it.
     */
    public boolean needLog(long timestamp) {
        boolean to_log = false;

        if(severity == Severity.RED){
            if (timeStampRedLogged >= timeStampRed) {
                to_log = false;
            } else {
                long logTime = timestamp == 0 ? TimeUtl.getUTCTimeMSec() : timestamp;
                to_log = true;
                timeStampRedLogged = logTime;
            }
        }
        return to_log;
    }

    /**
     * timeStampGreen, overdue values, ruleId, meter and description are left as they are.
     */
    public void reset(){
        due_state = DueState.GREEN;
        severity = Severity.GREEN;
        severityLast = Severity.GREEN;
        severityBak = Severity.GREEN;
        timeStampRed = 0;
        timeStampRedLogged = 0L;
        timeStampYellow = 0;
        timeStampRedUser = 0;
        timeStampYellowUser = 0;
    }

    /**
     * One shared result per rule id; shown code adds entries and resets them but does not remove
     * them.
     */
    static HashMap<RuleId, CheckResult> chkResultPool = new HashMap<>();

    /**
     * A fresh unpooled result whose due state is RED but whose severity stays GREEN, since
     * chkSeverity is not run here.
     */
    public static CheckResult getNewCheckResult(){
        return getChkResult((RuleId)null, -1, -1, DueState.RED);
    }

    /**
     * A null rule id always yields a new unpooled result, even for GREEN; with an id, GREEN yields
     * null, otherwise the pooled result is updated and its meter detached without recomputing
     * severity.
     */
    public static CheckResult getChkResult(RuleId ruleId, int overdueRed, int overdueYellow, CheckResult.DueState due_state) {
        CheckResult result = ruleId == null ? (new CheckResult(null, overdueRed, overdueYellow, due_state))
                : (due_state == DueState.GREEN ? null : chkResultPool.get(ruleId));
        if(ruleId != null && due_state != DueState.GREEN){
            if (result == null) {
                result = new CheckResult(ruleId, overdueRed, overdueYellow, due_state);
                chkResultPool.put(ruleId, result);
            } else {
                result.due_state = due_state;
                result.overdueRed = overdueRed;
                result.overdueYellow = overdueYellow;
            }
            result.timeMeter =  null;
        }
        return result;
    }

    /**
     * GREEN returns null and leaves any pooled result untouched, so its severity and severityLast
     * keep their old values.
     */
    public static CheckResult getChkResult(TimeMeter meter, int overdueRed, int overdueYellow, CheckResult.DueState due_state) {
        CheckResult result = null;
        RuleId ruleId = meter.ruleId;
        if(due_state != DueState.GREEN){
            result = chkResultPool.get(ruleId);
            if (result == null) {
                result = new CheckResult(ruleId, overdueRed, overdueYellow, due_state);
                chkResultPool.put(ruleId, result);
            } else {
                result.due_state = due_state;
                result.overdueRed = overdueRed;
                result.overdueYellow = overdueYellow;
            }
            result.timeMeter = meter;
            result.chkSeverity();
        }
        return result;
    }

    /**
     * Resets every pooled result in place, keeping the same instances in the pool.
     */
    public static void resetAll(){
        for(CheckResult result : chkResultPool.values()){
            result.reset();
        }
    }

    /**
     * Red output for RED, yellow for any other severity, including GREEN.
     */
    public void displayInfo(){
        String ansi_set = ANSI_YELLOW;
        if(severity == Severity.RED)
            ansi_set = ANSI_RED;
        RuleUtil.t(TAG, ansi_set + " " + severity + " " + ruleId.meterType + " for " +
                ruleId.  meterScope + " --> " + ruleId.specId + " " +ruleId.specId.desc + ANSI_RESET);

        RuleUtil.t(TAG, " overdueYellow --> " + overdueYellow + ", overdueRed--> " + overdueRed);
    }
}
