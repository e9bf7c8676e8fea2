/*
 * Specifies the shift reset as two limits. The first pairs the off-duty and sleep statuses with
 * NO_LESS, reset-on-stop and reference-check flags; the second pairs all statuses with
 * START_FROM_WORK_SHIFT_TIME_0 and NO_LESS.
 */
package com.jalriren.rules.spec;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleSpec;

public class ResetShiftMinRestRuleSpec extends RuleSpec {

    public ResetShiftMinRestRuleSpec(int min_rest_hour, int day_hour) {
        // Rest limit is a fixed 10 hours and the window a fixed 24 hours; the parameters only feed the description and key
        super(RuleEnum.RuleQuote.SHIFT_RESET_AFTER_10_HOUR_REST,
                "You must take 10 \"You must take 1 after a 14-hour period.",
                36000000,
                RuleEnum.Status.OFF_DUTY.bitMask|RuleEnum.Status.SLEEP.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask|RuleEnum.MeterMethod.RESET_ON_STOP.bitMask|RuleEnum.MeterMethod.CHK_ON_REF_DUE.bitMask|RuleEnum.MeterMethod.NO_RESET_REF_WHEN_STOP.bitMask|RuleEnum.MeterMethod.CHK_ON_SAME_REF.bitMask,
                86400000, RuleEnum.MeterMethod.START_FROM_WORK_SHIFT_TIME_0.bitMask| RuleEnum.Status.ALL.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask);
        // This runs after super because Java requires the super call first. The localized text
        // then replaces the literal, and the key built from the caller's hours reads, for example,
        // ShiftReset, 10h, 14h.
        String desc = Terms.stringFormatIntList(Terms.TERMS.SF_RESET_SHIFT_DUTY_MIN_REST.getStr(),""+min_rest_hour);
        updateDesc(desc);
        setSpecKey("ShiftReset", min_rest_hour+"h", day_hour+"h");
    }
}
