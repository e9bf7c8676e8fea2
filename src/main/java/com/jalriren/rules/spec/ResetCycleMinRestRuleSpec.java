/*
 * Builds the resetter that starts a new cycle after a long enough rest. It takes its quote, cycle
 * text, key extras and longest cycle from BreakStartOfCycleRuleSpec's helpers, so for the same
 * hours and cycles the two specs stay in step.
 */
package com.jalriren.rules.spec;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleSpec;

/**
 * Resetter that restarts the cycle after enough consecutive rest, e.g. 34 hours for a 7 or 8 day
 * cycle.
 */
public class ResetCycleMinRestRuleSpec extends RuleSpec {

    public ResetCycleMinRestRuleSpec(int hour_rest, int... cycle_days) {
        // Fires once OFF_DUTY and SLEEP time reaches hour_rest without a break; the rest count starts
        // again whenever the driver goes back to work. The second limit is the longest cycle.
        super(BreakStartOfCycleRuleSpec.getQuote(hour_rest),
                "You must get at least xxx hours of continuous rest to start a new cycle",
                hour_rest*3600000, RuleEnum.Status.OFF_ROAD.bitMask|
                RuleEnum.MeterMethod.bitsMask(RuleEnum.MeterMethod.NO_LESS, RuleEnum.MeterMethod.RESET_ON_STOP),
                BreakStartOfCycleRuleSpec.maxDay(cycle_days)*86400000,
                RuleEnum.Status.ALL.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask);
        // The hours come first and the bare cycle text second, e.g. "7/8" without "-day".
        String desc = Terms.stringFormatIntList(Terms.TERMS.SF_RESET_CYCLE_MIN_REST.getStr(), ""+hour_rest,
                BreakStartOfCycleRuleSpec.daysText(cycle_days));
        updateDesc(desc);
        // The extras are the same as the start-of-cycle break's but the name differs, so 34 hours
        // with 7/8 days gives two distinct keys.
        setSpecKey("CycleReset", BreakStartOfCycleRuleSpec.keyExtras(hour_rest, cycle_days));
    }
}
