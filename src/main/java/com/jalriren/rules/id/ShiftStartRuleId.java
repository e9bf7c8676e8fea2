/*
 * Builds the informational shift-start meter from a BreakStartOfShiftRuleSpec. The day length is
 * passed as that spec's shift-hour argument, and DAY_ALL is OR-ed into the country mask.
 */
package com.jalriren.rules.id;

import com.jalriren.rules.RuleConfig;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleId;
import com.jalriren.rules.spec.BreakStartOfShiftRuleSpec;

public class ShiftStartRuleId extends RuleId {
    public ShiftStartRuleId(int country_mask, int rest_hour, int day_hour) {
        super(RuleConfig.MeterNames.SHIFT_START, new BreakStartOfShiftRuleSpec(rest_hour, day_hour),
                "Shift Start", 0,
                RuleEnum.MeterType.INFO, RuleEnum.MeterScope.SHIFT,
                RuleEnum.CycleType.DAY_ALL.bitMask|country_mask);
    }
}
