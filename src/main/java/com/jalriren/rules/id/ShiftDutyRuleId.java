/*
 * Builds the shift-scope rule-breaker meter for on-duty time from a BreakShiftMaxDutyRuleSpec. It
 * passes the duty limit in hours and the day length, a localized description, and DAY_ALL OR-ed
 * into the country mask.
 */
package com.jalriren.rules.id;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleConfig;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleId;
import com.jalriren.rules.spec.BreakShiftMaxDutyRuleSpec;

public class ShiftDutyRuleId extends RuleId {
    public ShiftDutyRuleId(int country_mask, int max_duty_hour, int day_hour) {
        super(RuleConfig.MeterNames.SHIFT_DUTY, new BreakShiftMaxDutyRuleSpec(max_duty_hour, day_hour),
                Terms.TERMS.RULE_DESC_SHIFT_ON_DUTY.getStr(), 3600000,
                RuleEnum.MeterType.RULE_BREAKER, RuleEnum.MeterScope.SHIFT,
                RuleEnum.CycleType.DAY_ALL.bitMask|country_mask);
    }
}
