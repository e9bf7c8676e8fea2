/*
 * Builds the shift-scope rule-breaker meter for driving time from a BreakShiftMaxDrivingRuleSpec.
 * It passes the driving limit and day length, a localized description, and DAY_ALL OR-ed into the
 * country mask.
 */
package com.jalriren.rules.id;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleConfig;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleId;
import com.jalriren.rules.spec.BreakShiftMaxDrivingRuleSpec;

public class ShiftDrivingRuleId extends RuleId {
    public ShiftDrivingRuleId(int country_mask, int max_driving, int day_hour) {
        super(RuleConfig.MeterNames.SHIFT_DRIVING, new BreakShiftMaxDrivingRuleSpec(max_driving, day_hour),
                Terms.TERMS.RULE_DESC_SHIFT_DRIVING.getStr(), 3600000,
                RuleEnum.MeterType.RULE_BREAKER, RuleEnum.MeterScope.SHIFT,
                RuleEnum.CycleType.DAY_ALL.bitMask|country_mask);
    }
}
