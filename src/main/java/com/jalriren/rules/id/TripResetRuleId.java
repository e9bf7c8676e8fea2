/*
 * Builds the trip-scope resetter meter from a ResetTripDutyMinRestRuleSpec with the rest length in
 * minutes, a localized description and DAY_ALL OR-ed into the country mask.
 */
package com.jalriren.rules.id;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleConfig;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleId;
import com.jalriren.rules.spec.ResetTripDutyMinRestRuleSpec;

public class TripResetRuleId extends RuleId {
    public TripResetRuleId(int country_mask, int rest_in_minute) {
        super(RuleConfig.MeterNames.TRIP_RESET, new ResetTripDutyMinRestRuleSpec(rest_in_minute),
                Terms.TERMS.RULE_DESC_TRIP_RESET.getStr(), 0,
                RuleEnum.MeterType.RESETTER, RuleEnum.MeterScope.TRIP,
                RuleEnum.CycleType.DAY_ALL.bitMask|country_mask);
    }
}
