/*
 * Turns a maximum of on-duty hours and a cycle length in days into RuleSpec limits in
 * milliseconds. It picks the regulation quote for known pairs, sets a localized description, and
 * sets a spec key from "CycleDuty", the hours and the days, such as 70h and 8d.
 */
package com.jalriren.rules.spec;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleSpec;

/**
 * Break rule on the on-duty hours (driving and on duty) of a working cycle, e.g. 70 hours in 8 days.
 */
public class BreakCycleDutyMaxHourRuleSpec extends RuleSpec {

    /**
     * The products are int arithmetic: 70 hours gives 252000000 ms and 8 days gives 691200000 ms;
     * cycle_day must stay at or below 24 for the day product to fit an int.
     */
    public BreakCycleDutyMaxHourRuleSpec(int max_hour, int cycle_day) {
        // The first limit counts DRIVING and ON_DUTY time and is broken only by driving on from
        // max_hour; the second limit is the cycle itself, every status for cycle_day days.
        super(getQuote(max_hour, cycle_day),
                "Cycle Duty Violation: You may only be on duty for xxx hours in a working cycle",
                max_hour*3600000, RuleEnum.Status.ON_ROAD.bitMask|
                RuleEnum.MeterMethod.bitsMask(RuleEnum.MeterMethod.NO_LESS, RuleEnum.MeterMethod.CHK_ON_DRIVING),
                cycle_day*86400000, RuleEnum.Status.ALL.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask);
        // Replaces the English text given to super with the localized format, filled with the hour
        // and day counts as text.
        String desc = Terms.stringFormatIntList(Terms.TERMS.SF_BREAK_CYCLE_DUTY_MAX_HOUR.getStr(),
                ""+max_hour, ""+cycle_day);
        updateDesc(desc);
        setSpecKey("CycleDuty", max_hour+"h", cycle_day+"d");
    }

    private static RuleEnum.RuleQuote getQuote(int max_hour, int cycle_day) {
        // Pairs that are not listed keep NA_SPEC, for example 60 hours in 8 days; both numbers
        // must match exactly.
        RuleEnum.RuleQuote quote = RuleEnum.RuleQuote.NA_SPEC;
        if (max_hour == 60 && cycle_day == 7)
            quote = RuleEnum.RuleQuote.CYCLE_DUTY_MAX_60HOUR_IN_7_DAYS;
        else if (max_hour == 70 && cycle_day == 8)
            quote = RuleEnum.RuleQuote.CYCLE_DUTY_MAX_70HOUR_IN_8_DAYS;
        else if (max_hour == 70 && cycle_day == 7)
            quote = RuleEnum.RuleQuote.CYCLE_DUTY_MAX_70HOUR_IN_7_DAYS_ALASKA_CANADA;
        else if (max_hour == 80 && cycle_day == 8)
            quote = RuleEnum.RuleQuote.CYCLE_DUTY_MAX_80HOUR_IN_8_DAYS_ALASKA;
        else if (max_hour == 120 && cycle_day == 14)
            quote = RuleEnum.RuleQuote.CYCLE_DUTY_MAX_120HOUR_IN_14_DAYS;
        return quote;
    }
}
