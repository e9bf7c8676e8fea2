/*
 * Builds the informational day-off-duty meter with no meter scope. Its BreakDayMinOffDutyRuleSpec
 * takes the minimum rest minutes, the minimum off-duty minutes and the day length in hours.
 */
package com.jalriren.rules.id;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleConfig;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleId;
import com.jalriren.rules.spec.BreakDayMinOffDutyRuleSpec;

public class DayOffDutyRuleId extends RuleId {
    public DayOffDutyRuleId(int country_mask, int rest_min_minute, int min_off_duty_minute, int day_hour) {
        super(RuleConfig.MeterNames.DAY_OFF_DUTY, new BreakDayMinOffDutyRuleSpec(rest_min_minute,
                min_off_duty_minute, day_hour),
                Terms.TERMS.RULE_DESC_DAY_OFF_DUTY.getStr(),0,
                RuleEnum.MeterType.INFO, RuleEnum.MeterScope.NONE,
                RuleEnum.CycleType.DAY_ALL.bitMask|country_mask);
    }
}
