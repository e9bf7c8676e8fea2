/*
 * Converts driving and window hours into RuleSpec limits in ms and picks the quote from the
 * driving hours alone.
 */
package com.jalriren.rules.spec;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleSpec;

/**
 * Break rule on the driving hours of a shift, e.g. 11 hours during the 14 hour period.
 */
public class BreakShiftMaxDrivingRuleSpec extends RuleSpec {

    /**
     * Only 15 selects the 20-hour quote; any other value, such as 10, gets the 11-in-14 quote
     * whatever window_hour is, and 11 with 14 gives 39600000 and 50400000 ms.
     */
    public BreakShiftMaxDrivingRuleSpec(int max_driving_hour, int window_hour) {
        // The first limit counts DRIVING time only; the second limit is the period, every status
        // for window_hour hours.
        super(max_driving_hour == 15 ? RuleEnum.RuleQuote.SHIFT_MAX_DRIVING_15HOUR_IN_20HOUR
                        : RuleEnum.RuleQuote.SHIFT_MAX_DRIVING_11HOUR_IN_14HOUR,
                "Driving violation: You may only drive xxx hours during the shift period",
                max_driving_hour*3600000, RuleEnum.Status.DRIVING.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask,
                window_hour*3600000, RuleEnum.Status.ALL.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask);
        String desc = Terms.stringFormatIntList(Terms.TERMS.SF_BREAK_SHIFT_MAX_DRIVING.getStr(),
                ""+max_driving_hour, ""+window_hour);
        updateDesc(desc);
        setSpecKey("ShiftDriving", max_driving_hour+"h", window_hour+"h");
    }
}
