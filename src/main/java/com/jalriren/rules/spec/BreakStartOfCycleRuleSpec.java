/*
 * Builds the break rule checked when a cycle begins: the rest hours become the first limit in
 * milliseconds, and the longest of the given cycle lengths becomes the second limit, each joined
 * with status and meter-method bits. Its static helpers pick the quote and build the cycle text,
 * the key extras and the longest cycle, and ResetCycleMinRestRuleSpec reuses them, so changing one
 * changes both specs.
 */
package com.jalriren.rules.spec;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleSpec;

/**
 * Break rule that checks the off-duty rest before a cycle starts, e.g. 34 hours before a 7 or 8 day
 * cycle.
 */
public class BreakStartOfCycleRuleSpec extends RuleSpec {

    /**
     * For (34, 7, 8) this gives the 34-hour quote, a first limit of 34*3600000 = 122,400,000 ms
     * and a second of 8*86400000 = 691,200,000 ms. The description gets "7/8-day" and "34", and
     * the key extras are 34h, 7d and 8d.
     */
    public BreakStartOfCycleRuleSpec(int min_reset_hour, int... cycle_days) {
        // As the start of shift: the first limit counts OFF_DUTY and SLEEP time, checked on stop
        // with LESS; the second limit is the longest cycle, every status with NO_LESS.
        super(getQuote(min_reset_hour),
                "Start of cycle violation: You must have xxx consecutive hours off duty before starting a cycle",
                min_reset_hour*3600000, RuleEnum.Status.OFF_ROAD.bitMask|
                RuleEnum.MeterMethod.bitsMask(RuleEnum.MeterMethod.CHK_ON_STOP, RuleEnum.MeterMethod.LESS,
                        RuleEnum.MeterMethod.RESET_ON_STOP, RuleEnum.MeterMethod.CHK_ON_DIFF_REF,
                        RuleEnum.MeterMethod.CHK_ON_REF_DUE),
                maxDay(cycle_days)*86400000, RuleEnum.Status.ALL.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask);
        // The cycle text is passed first and the hours second; ResetCycleMinRestRuleSpec passes
        // its pair the other way round for its own format.
        String desc = Terms.stringFormatIntList(Terms.TERMS.SF_BREAK_START_OF_CYCLE.getStr(),
                daysText(cycle_days)+"-day", ""+min_reset_hour);
        updateDesc(desc);
        // The key carries the hours and every cycle, so specs that differ in either get different
        // keys.
        setSpecKey("StartOfCycle", keyExtras(min_reset_hour, cycle_days));
    }

    // the cycles' days for the description, e.g. "7/8"
    static String daysText(int... cycle_days) {
        String days = "";
        // A slash goes only between values, so (7, 8) gives "7/8", (7) gives "7", and no days give
        // an empty string.
        for (int cycle_day : cycle_days)
            days += (days.isEmpty() ? "" : "/") + cycle_day;
        return days;
    }

    // the spec key's extras: the rest hours, then each cycle's days
    static String[] keyExtras(int hour_rest, int... cycle_days) {
        // One slot for the hours plus one per cycle, in the given order; with no cycles only the
        // hours entry is left.
        String[] extras = new String[cycle_days.length + 1];
        extras[0] = hour_rest+"h";
        for (int i = 0; i < cycle_days.length; i++)
            extras[i + 1] = cycle_days[i]+"d";
        return extras;
    }

    /**
     * Only 36 and 72 have their own quotes; any other value, such as 34 or 60, gets the 34-hour
     * quote.
     */
    static RuleEnum.RuleQuote getQuote(int hour_rest) {
        RuleEnum.RuleQuote quote = RuleEnum.RuleQuote.CYCLE_RESET_AFTER_34_HOUR_REST;
        if (hour_rest == 36)
            quote = RuleEnum.RuleQuote.CYCLE_RESET_AFTER_36_HOUR_REST;
        else if (hour_rest == 72)
            quote = RuleEnum.RuleQuote.CYCLE_RESET_AFTER_72_HOUR_REST;
        return quote;
    }

    static int maxDay(int... cycle_days) {
        // Starting at 0 means that no cycle days, or only non-positive ones, give 0, and so a
        // second limit of 0.
        int max_day = 0;
        for (int cycle_day : cycle_days)
            if (cycle_day > max_day)
                max_day = cycle_day;
        return max_day;
    }
}
