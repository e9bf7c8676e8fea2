/*
 * Builds the warning raised when a rest stops short; both limits are minute*60000 ms, e.g. 10
 * gives 600,000.
 */
package com.jalriren.rules.spec;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleSpec;

/**
 * Warning for a rest that ends before it lasted minute minutes.
 */
public class WarnShortRestRuleSpec extends RuleSpec {

    public WarnShortRestRuleSpec(int minute) {
        // OFF_DUTY and SLEEP time, checked when the rest stops with LESS. The total is kept on stop:
        // a reset on stop would clear the total on stop too, and every rest would look short.
        super(RuleEnum.RuleQuote.REST_BREAK,
                "You must get at least xxx minutes of consecutive rest",
                minute*60000, RuleEnum.Status.OFF_ROAD.bitMask|
                RuleEnum.MeterMethod.bitsMask(RuleEnum.MeterMethod.CHK_ON_STOP, RuleEnum.MeterMethod.LESS),
                minute*60000, RuleEnum.Status.OFF_ROAD.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask);
        // Uses the same description format as ResetTripDutyMinRestRuleSpec, filled with the
        // minutes; only the key name ShortRest tells the two specs apart.
        String desc = Terms.stringFormatIntList(Terms.TERMS.SF_TRIP_MIN_REST.getStr(), ""+minute);
        updateDesc(desc);
        setSpecKey("ShortRest", minute+"m");
    }
}
