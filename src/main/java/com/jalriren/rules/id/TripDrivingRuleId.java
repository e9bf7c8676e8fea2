/*
 * Builds the trip-scope rule-breaker meter for consecutive driving from a
 * BreakMaxConsecutiveOnDutyDrivingRuleSpec. That spec takes the minimum rest first and the driving
 * limit second, both in minutes, with DAY_ALL OR-ed into count_mask.
 */
package com.jalriren.rules.id;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleConfig;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleId;
import com.jalriren.rules.spec.BreakMaxConsecutiveOnDutyDrivingRuleSpec;

public class TripDrivingRuleId extends RuleId {
    public TripDrivingRuleId( int count_mask, int min_rest_minute, int max_driving_minute) {
        super(RuleConfig.MeterNames.TRIP_DRIVING, new BreakMaxConsecutiveOnDutyDrivingRuleSpec(min_rest_minute, max_driving_minute),
                Terms.TERMS.RULE_DESC_TRIP_DRIVING.getStr(),
                1800000, RuleEnum.MeterType.RULE_BREAKER, RuleEnum.MeterScope.TRIP,
                RuleEnum.CycleType.DAY_ALL.bitMask|count_mask);
    }
}
