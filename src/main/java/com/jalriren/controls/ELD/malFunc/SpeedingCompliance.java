/*
 * Checks vehicle speed against a 75 mph limit as one ELD compliance monitor, and mirrors the base
 * monitor's diagnostic and malfunction events onto one shared CheckResult whose severity moves
 * between yellow, red and green. A diagnostic event turns it yellow only when no malfunction is
 * set, and a malfunction turns it red only while a diagnostic is also set. Clearing the
 * malfunction always returns it to green. Callers poll changedCheckResultGetter, which hands the
 * result out only when it differs from the last copy handed out.
 */
package com.jalriren.controls.ELD.malFunc;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.routes.RouteLocation;
import com.jalriren.rules.CheckResult;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.id.OverSpeedRuleId;

public class SpeedingCompliance extends ComplianceMonitor {
    static final String TAG = SpeedingCompliance.class.getName();

    /**
     * Periods are kept in milliseconds and passed on divided by 1000, so the base monitor and the
     * rule id get 240 and 120.
     */
    static int malCheckPeriod = 240000;
    static int malThreshold = 120000;
    static int OVERSPEED_THRESHOLD_MILE_PER_HOUR= 75;
    OverSpeedRuleId overSpeedRuleId = new OverSpeedRuleId(0, malThreshold/1000, OVERSPEED_THRESHOLD_MILE_PER_HOUR);

    SpeedingCompliance() {
        super(EventEnum.ELDMalFunctionCode.MAL_FUNC_SPEEDING, EventEnum.ELDDiagnosticEventCode.SPEEDING_EVENT,
                malCheckPeriod/1000, malThreshold/1000,
                "Speeding");
    }

    void logDiagnosticEvent() {
        super.logDiagnosticEvent();
        if (!isMalSet()) {
            setYellowAlert();
        }
    }

    void clrDiagnosticEvent() {
        super.clrDiagnosticEvent();
        if (!isMalSet()) {
            clrAlert();
        }
    }

    void logMalfunction() {
        super.logMalfunction();
        if (isDiagSet()) {
            setRedAlert();
        }
    }

    void clrMalfunction() {
        super.clrMalfunction();
        clrAlert();
    }

    @Override
    protected boolean isCompliance() {
        boolean compliance = true;
        // With TEST_ENABLE set, the base class's own compliance result is used instead of the live
        // speed.
        if (TEST_ENABLE) {
            compliance = super.isCompliance();
        } else {
            int speed_kmh_x10 = singletonDataStore.speedKmHrX10Getter();
            // Tenths of km/h times 100 gives meters per hour, e.g. 1200 (120.0 km/h) becomes
            // 120000, which is compared with the 75-mile figure from mileToMeter; a speed equal to
            // the limit still counts as compliant.
            if (speed_kmh_x10 * 100 > RouteLocation.mileToMeter(OVERSPEED_THRESHOLD_MILE_PER_HOUR)) {
                compliance = false;
            }
        }

        return compliance;
    }

    /**
     * checkResult is created on first use and then reused; checkResultRet stays null until the
     * first alert change, and checkResultBak holds a copy of the last result handed out.
     */
    CheckResult checkResult = null;
    CheckResult checkResultRet = null;
    CheckResult checkResultBak = CheckResult.getNewCheckResult();

    private void initCheckResult() {
        if (checkResult == null) {
            checkResult = CheckResult.getChkResult(overSpeedRuleId, -1, -1, CheckResult.DueState.YELLOW);
        }
    }

    private void setYellowAlert() {
        initCheckResult();
        // The timestamp is recorded only on a real change of severity, so repeated yellow events
        // keep the first yellow time.
        if (checkResult.severity != CheckResult.Severity.YELLOW) {
            checkResult.severity = CheckResult.Severity.YELLOW;
            checkResult.setTimeStampYellow(diagMalFuncStatus.tsGetter());
            RuleUtil.e(TAG, "SpeedingDebug YELLOW set at:" + diagMalFuncStatus.tsGetter());
        }
        checkResultRet = checkResult;
    }

    private void setRedAlert() {
        initCheckResult();
        if (checkResult.severity != CheckResult.Severity.RED) {
            checkResult.severity = CheckResult.Severity.RED;
            checkResult.setTimeStampRed(diagMalFuncStatus.tsGetter());
            RuleUtil.e(TAG, "SpeedingDebug RED set at:" + diagMalFuncStatus.tsGetter());
        }
        checkResultRet = checkResult;
    }

    private void clrAlert() {
        initCheckResult();
        if (checkResult.severity != CheckResult.Severity.GREEN) {
            checkResult.severity = CheckResult.Severity.GREEN;
            checkResult.setTimeStampGreen(diagMalFuncStatus.tsGetter());
            RuleUtil.e(TAG, "SpeedingDebug clr RED at:" + diagMalFuncStatus.tsGetter());
        }
        checkResultRet = checkResult;
    }

    public CheckResult  changedCheckResultGetter() {
        // The local variable shadows the field; it stays null when no alert has been raised yet or
        // nothing changed since the last call. Backing up before returning makes the next call
        // return null until the severity changes again.
        CheckResult checkResultRet = null;
        if (this.checkResultRet != null && this.checkResultRet.isChanged(checkResultBak)) {
            checkResultBak.backup(this.checkResultRet);
            checkResultRet = this.checkResultRet;
        }

        return checkResultRet;
    }

    public CheckResult checkResultGetter() {
        return checkResultRet;
    }

}
