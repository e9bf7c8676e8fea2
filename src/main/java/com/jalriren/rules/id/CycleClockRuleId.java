/*
 * Builds the informational cycle-scope clock meter from a BreakCycleMaxHourRuleSpec for one cycle
 * day. The country mask goes in unchanged, and the cycle day is then handed to
 * updateCycleDayBitMask.
 */
package com.jalriren.rules.id;

import com.jalriren.rules.RuleConfig;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleId;
import com.jalriren.rules.spec.BreakCycleMaxHourRuleSpec;

public class CycleClockRuleId extends RuleId {
    public CycleClockRuleId(int country_mask, int cycle_day) {
        super(RuleConfig.MeterNames.CYCLE_CLOCK, new BreakCycleMaxHourRuleSpec(cycle_day), "Cycle clock", 18000000,
                RuleEnum.MeterType.INFO, RuleEnum.MeterScope.CYCLE, country_mask);
        updateCycleDayBitMask(cycle_day);
    }
}
