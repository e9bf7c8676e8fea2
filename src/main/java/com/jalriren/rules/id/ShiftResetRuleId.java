/*
 * Builds the shift-scope resetter meter from a ResetShiftMinRestRuleSpec with the rest hours and
 * day length, taking the country mask unchanged without DAY_ALL.
 */
package com.jalriren.rules.id;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleConfig;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleId;
import com.jalriren.rules.spec.ResetShiftMinRestRuleSpec;

public class ShiftResetRuleId extends RuleId {
    public ShiftResetRuleId(int country_mask, int hour_rest, int day_hour, int... cycle_days) {
        super(RuleConfig.MeterNames.SHIFT_RESET, new ResetShiftMinRestRuleSpec(hour_rest, day_hour),
                Terms.TERMS.RULE_DESC_SHIFT_RESET.getStr(), 0,
                RuleEnum.MeterType.RESETTER, RuleEnum.MeterScope.SHIFT, country_mask);
        // The cycle days never reach the spec; they go only to updateCycleDayBitMask.
        updateCycleDayBitMask(cycle_days);
    }
}
