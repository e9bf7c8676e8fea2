/*
 * Builds the elapsed-time drive rule as a RuleSpec with no regulation quote (NA_SPEC), a localized
 * description and a key in minutes and hours.
 */
package com.jalriren.rules.spec;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleSpec;

/**
 * Break rule on the time elapsed in a shift: no driving once max_elapsed_minute have passed since
 * the shift began, e.g. 16 hours in a 24 hour day.
 */
public class BreakShiftDriveDayElapsedRuleSpec extends RuleSpec {

    /**
     * Minutes become ms, e.g. 960 becomes 57600000.
     */
    public BreakShiftDriveDayElapsedRuleSpec(int max_elapsed_minute, int day_hour) {
        // The first limit counts every status and is broken only by driving on from it; the
        // second limit is the day, every status for day_hour hours.
        super(RuleEnum.RuleQuote.NA_SPEC,
                "Work shift drive violation: You may not drive after xxx hours in a working shift",
                max_elapsed_minute*60000, RuleEnum.Status.ALL.bitMask|
                RuleEnum.MeterMethod.bitsMask(RuleEnum.MeterMethod.NO_LESS, RuleEnum.MeterMethod.CHK_ON_DRIVING),
                day_hour*3600000, RuleEnum.Status.ALL.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask);
        // The description shows whole hours only, since the division is on ints: 930 minutes shows
        // as 15.
        String desc = Terms.stringFormatIntList(Terms.TERMS.SF_BREAK_WORK_SHIFT_DRIVE.getStr(),
                ""+max_elapsed_minute/60, ""+day_hour);
        updateDesc(desc);
        // For example, 960 and 24 give the key parts ShiftElapsedDrive, 960m and 24h.
        setSpecKey("ShiftElapsedDrive", max_elapsed_minute+"m", day_hour+"h");
    }
}
