/*
 * Specifies the start-of-shift check as two limits. The first pairs the rest hours with the
 * OFF_DUTY status and the stop, less, reset and reference-check flags; the second pairs the shift
 * hours with ALL statuses and NO_LESS. After super, the literal description is replaced by
 * localized text, and the spec key is set.
 */
package com.jalriren.rules.spec;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleSpec;

public class BreakStartOfShiftRuleSpec extends RuleSpec {

    public BreakStartOfShiftRuleSpec(final int hour_rest, final int max_shift_work_hour) {
        // Hours are converted to milliseconds, so a 10-hour rest gives 36,000,000. The int product
        // overflows at 597 hours or more.
        super(RuleEnum.RuleQuote.SHIFT_RESET_AFTER_10_HOUR_REST,
                "Start of work shift violation:  You must have xxx consecutive hours off duty before starting a shift",
                hour_rest*3600000, RuleEnum.Status.OFF_DUTY.bitMask|
                RuleEnum.MeterMethod.bitsMask(RuleEnum.MeterMethod.CHK_ON_STOP, RuleEnum.MeterMethod.LESS,
                        RuleEnum.MeterMethod.RESET_ON_STOP, RuleEnum.MeterMethod.CHK_ON_DIFF_REF,
                        RuleEnum.MeterMethod.CHK_ON_REF_DUE),
                max_shift_work_hour*3600000, RuleEnum.Status.ALL.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask);
        String desc = Terms.stringFormatIntList(Terms.TERMS.SF_BREAK_START_OF_SHIFT.getStr(),""+hour_rest);
        updateDesc(desc);
        setSpecKey("StartOfShift", hour_rest+"h", max_shift_work_hour+"h");

    }
}
