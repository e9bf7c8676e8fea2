/*
 * Builds the cycle-scope resetter meter from a ResetCycleMinRestRuleSpec, using the rest length,
 * the listed cycle days, a localized description and the raw country mask.
 */
package com.jalriren.rules.id;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleConfig;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleId;
import com.jalriren.rules.spec.ResetCycleMinRestRuleSpec;

public class CycleResetRuleId extends RuleId {
    public CycleResetRuleId(final int country_mask, int hour_rest, int... cycle_days) {
        super(RuleConfig.MeterNames.CYCLE_RESET, new ResetCycleMinRestRuleSpec(hour_rest, cycle_days),
                Terms.TERMS.RULE_DESC_CYCLE_RESET.getStr(), 0,
                RuleEnum.MeterType.RESETTER, RuleEnum.MeterScope.CYCLE, country_mask);
        // The same varargs array feeds both the spec and updateCycleDayBitMask, so a call with no
        // cycle days passes an empty array to both.
        updateCycleDayBitMask(cycle_days);
    }
}
