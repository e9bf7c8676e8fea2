/*
 * Builds the cycle-scope rule-breaker meter for on-duty hours by wrapping a
 * BreakCycleDutyMaxHourRuleSpec with its hour limit and cycle day.
 */
package com.jalriren.rules.id;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleConfig;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleId;
import com.jalriren.rules.spec.BreakCycleDutyMaxHourRuleSpec;

public class CycleDutyRuleId extends RuleId {
    public CycleDutyRuleId(int country_mask, int max_hour, int cycle_day) {
        super(RuleConfig.MeterNames.CYCLE_DUTY, new BreakCycleDutyMaxHourRuleSpec(max_hour, cycle_day),
                Terms.TERMS.RULE_DESC_CYCLE_ON_DUTY.getStr(), 18000000,
                RuleEnum.MeterType.RULE_BREAKER, RuleEnum.MeterScope.CYCLE, country_mask);
        // Cycle rules pass the country mask without DAY_ALL and hand their cycle day to
        // updateCycleDayBitMask here instead.
        updateCycleDayBitMask(cycle_day);
    }
}
