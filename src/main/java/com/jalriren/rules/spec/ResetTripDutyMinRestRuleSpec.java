/*
 * Builds the trip resetter with both limits set to the rest in milliseconds, e.g. 30 minutes gives
 * 1,800,000 ms.
 */
package com.jalriren.rules.spec;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleSpec;

/**
 * Resetter that restarts the trip (the rest break count) after a rest of rest_minute.
 */
public class ResetTripDutyMinRestRuleSpec extends RuleSpec {

    public ResetTripDutyMinRestRuleSpec(int rest_minute) {
        // Fires once OFF_DUTY and SLEEP time reaches rest_minute without a break.
        super(RuleEnum.RuleQuote.REST_BREAK,
                "You must get at least xxx minutes of consecutive rest",
                rest_minute*60000, RuleEnum.Status.OFF_ROAD.bitMask|
                RuleEnum.MeterMethod.bitsMask(RuleEnum.MeterMethod.NO_LESS, RuleEnum.MeterMethod.RESET_ON_STOP),
                rest_minute*60000, RuleEnum.Status.OFF_ROAD.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask);
        String desc = Terms.stringFormatIntList(Terms.TERMS.SF_TRIP_MIN_REST.getStr(), ""+rest_minute);
        updateDesc(desc);
        // The key is TripReset plus the minutes, e.g. "30m"; WarnShortRestRuleSpec uses ShortRest,
        // so both specs can exist for the same minutes.
        setSpecKey("TripReset", rest_minute+"m");
    }
}
