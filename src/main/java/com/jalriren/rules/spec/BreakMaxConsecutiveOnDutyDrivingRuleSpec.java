/*
 * Converts rest and driving minutes into RuleSpec limits in ms under the REST_BREAK quote. It then
 * fills a localized description and keys the spec by both minute values.
 */
package com.jalriren.rules.spec;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleSpec;

/**
 * Rest break rule: no driving once max_driving_minute of driving and on-duty time has passed
 * without a rest of min_rest_minute (the trip resetter restarts the count after such a rest).
 */
public class BreakMaxConsecutiveOnDutyDrivingRuleSpec extends RuleSpec {

    /**
     * Minutes become ms, e.g. 480 becomes 28800000.
     */
    public BreakMaxConsecutiveOnDutyDrivingRuleSpec(int min_rest_minute, int max_driving_minute) {
        // Counts DRIVING and ON_DUTY time and is broken only by driving on from the limit; the
        // second limit is the rest that ends the count, OFF_DUTY and SLEEP time.
        super(RuleEnum.RuleQuote.REST_BREAK,
                "Rest break violation: You must take a break before driving on",
                max_driving_minute*60000, RuleEnum.Status.ON_ROAD.bitMask|
                RuleEnum.MeterMethod.bitsMask(RuleEnum.MeterMethod.NO_LESS, RuleEnum.MeterMethod.CHK_ON_DRIVING),
                min_rest_minute*60000, RuleEnum.Status.OFF_ROAD.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask);
        // The format takes the driving limit in hours, e.g. 270 minutes gives 4.5.
        String desc = Terms.stringFormatIntList(Terms.TERMS.SF_BREAK_MAX_CONSECUTIVE_DRIVING.getStr(),
                ""+min_rest_minute, max_driving_minute % 60 == 0 ? ""+max_driving_minute/60 : ""+max_driving_minute/60.0);
        // Replaces the English text given to super; with 30 and 480 the rest limit is 1800000 ms
        // and the description shows 30 and 8, while 250 would show every digit of
        // 4.166666666666667.
        updateDesc(desc);
        // The key keeps both values in minutes, for example 30m and 480m, whatever the description
        // shows.
        setSpecKey("RestBreak", min_rest_minute+"m", max_driving_minute+"m");
    }
}
