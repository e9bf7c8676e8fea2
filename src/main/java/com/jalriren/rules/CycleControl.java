/*
 * Cycle control built on Control with an interval of cycleDays days in milliseconds, bound to the
 * cycle duty, start and reset meters; it never allows an elapsed-time reset and delegates clearing
 * to the RuleChecker.
 */
package com.jalriren.rules;

import com.jalriren.local.Terms;

public class CycleControl extends Control {

    CycleControl(RuleChecker ruleChecker, int cycleDays){

        super("Cycle", ruleChecker, 86400000 * cycleDays);
        nameDisplay = Terms.TERMS.CYCLE.getStr();
        initDutyMeter(RuleConfig.MeterNames.CYCLE_DUTY);
        initStartMeter(RuleConfig.MeterNames.CYCLE_START);
        initResetMeter(RuleConfig.MeterNames.CYCLE_RESET);

    }

    void resetControl() {
        ruleChecker.resetCycleMeters();
        ruleChecker.resetCheckResults();
    }

    boolean resetPermitted() {
        return false;
    }

    boolean allowShift(){
        return allowMoreDuty(RuleConfig.MeterNames.CYCLE_DUTY);
    }

}
