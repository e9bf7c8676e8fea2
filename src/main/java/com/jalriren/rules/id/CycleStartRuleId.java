/*
 * Builds the informational cycle-start meter around a BreakStartOfCycleRuleSpec with the minimum
 * reset hours and the cycle days. The same days are also passed to updateCycleDayBitMask after
 * super.
 */
package com.jalriren.rules.id;

import com.jalriren.rules.RuleConfig;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleId;
import com.jalriren.rules.spec.BreakStartOfCycleRuleSpec;

public class CycleStartRuleId extends RuleId {
    public CycleStartRuleId(int country_mask, int min_reset_hour, int... cycle_days) {
        super(RuleConfig.MeterNames.CYCLE_START, new BreakStartOfCycleRuleSpec(min_reset_hour, cycle_days),
                "Cycle start break", 0,
                RuleEnum.MeterType.INFO, RuleEnum.MeterScope.CYCLE, country_mask);
        updateCycleDayBitMask(cycle_days);
    }
}
