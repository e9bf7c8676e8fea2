/*
 * Builds the trip-scope rule-breaker meter for speed by wrapping a BreakSpeedLimitRuleSpec, with
 * DAY_ALL OR-ed into the country mask.
 */
package com.jalriren.rules.id;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleConfig;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleId;
import com.jalriren.rules.spec.BreakSpeedLimitRuleSpec;

public class OverSpeedRuleId  extends RuleId {

    public OverSpeedRuleId(int country_mask, int speed_max_sec, int max_speed) {
        // The spec takes the speed limit first and the seconds second, which is the reverse of
        // this constructor's parameter order.
        super(RuleConfig.MeterNames.TRIP_DRIVING, new BreakSpeedLimitRuleSpec(max_speed,speed_max_sec),
                Terms.TERMS.RULE_DESC_TRIP_RESET.getStr(), 0,
                RuleEnum.MeterType.RULE_BREAKER, RuleEnum.MeterScope.TRIP,
                RuleEnum.CycleType.DAY_ALL.bitMask|country_mask);
    }

}
