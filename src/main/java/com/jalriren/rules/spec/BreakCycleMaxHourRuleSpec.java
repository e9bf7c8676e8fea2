/*
 * Builds a RuleSpec whose two limits are both the whole cycle in ms. It takes the Canadian quote
 * for 14 days and the US quote for any other length.
 */
package com.jalriren.rules.spec;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleSpec;

/**
 * Cycle clock: the time elapsed in a working cycle of cycle_day days.
 */
public class BreakCycleMaxHourRuleSpec extends RuleSpec {

    public BreakCycleMaxHourRuleSpec(int cycle_day) {
        // Both limits are the whole cycle, cycle_day days of every status.
        super(cycle_day == 14 ? RuleEnum.RuleQuote.CYCLE_CANADA : RuleEnum.RuleQuote.CYCLE_USA,
                "Cycle clock",
                cycle_day*86400000, RuleEnum.Status.ALL.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask,
                cycle_day*86400000, RuleEnum.Status.ALL.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask);
        // Puts the day count in front of the localized term text, for example 7 followed by the
        // DAY_CYCLES text.
        updateDesc(cycle_day + Terms.TERMS.DAY_CYCLES.getStr());
        setSpecKey("CycleClock", cycle_day+"d");
    }
}
