/*
 * Converts duty and day hours into RuleSpec limits in ms and picks the quote from a threshold on
 * the duty hours. The localized description is filled with the duty hours only.
 */
package com.jalriren.rules.spec;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleSpec;

/**
 * Break rule on the on-duty hours (driving and on duty) of a shift, e.g. 14 hours in a day.
 */
public class BreakShiftMaxDutyRuleSpec extends RuleSpec {

    /**
     * 20 or more picks the 20-hour quote and anything less the 14-hour one; 14 and 24 give
     * 50400000 and 86400000 ms.
     */
    public BreakShiftMaxDutyRuleSpec(int max_duty_hour, int day_hour) {
        // The first limit counts DRIVING and ON_DUTY time and is broken only by driving on from
        // max_duty_hour; the second limit is the day, every status for day_hour hours.
        super(max_duty_hour >= 20 ? RuleEnum.RuleQuote.SHIFT_MAX_DUTY_20HOUR_IN_1_DAY
                        : RuleEnum.RuleQuote.SHIFT_MAX_DUTY_14HOUR_IN_1_DAY,
                "Shift duty violation: You may only be on duty for xxx hours in a day",
                max_duty_hour*3600000, RuleEnum.Status.ON_ROAD.bitMask|
                RuleEnum.MeterMethod.bitsMask(RuleEnum.MeterMethod.NO_LESS, RuleEnum.MeterMethod.CHK_ON_DRIVING),
                day_hour*3600000, RuleEnum.Status.ALL.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask);
        String desc = Terms.stringFormatIntList(Terms.TERMS.SF_BREAK_SHIFT_MAX_DUTY.getStr(), ""+max_duty_hour);
        updateDesc(desc);
        // day_hour shows up only in the limit and the key, for example ShiftDuty, 14h and 24h.
        setSpecKey("ShiftDuty", max_duty_hour+"h", day_hour+"h");
    }
}
