/*
 * Builds the shift-scope rule-breaker meter for elapsed driving time from a
 * BreakShiftDriveDayElapsedRuleSpec. It passes the elapsed-hour limit and day length, a localized
 * description, and DAY_ALL OR-ed into the country mask.
 */
package com.jalriren.rules.id;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleConfig;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleId;
import com.jalriren.rules.spec.BreakShiftDriveDayElapsedRuleSpec;

public class ShiftElapsedDriveRuleId extends RuleId {
    public ShiftElapsedDriveRuleId(int country_mask, int max_elapsed_hour, int day_hour) {
        super(RuleConfig.MeterNames.SHIFT_ELAPSED_DRIVING, new BreakShiftDriveDayElapsedRuleSpec(max_elapsed_hour,
                day_hour), Terms.TERMS.RULE_DESC_SHIFT_ELAPSED_DRIVING.getStr(), 0,
                RuleEnum.MeterType.RULE_BREAKER, RuleEnum.MeterScope.SHIFT,
                RuleEnum.CycleType.DAY_ALL.bitMask|country_mask);
    }
}
