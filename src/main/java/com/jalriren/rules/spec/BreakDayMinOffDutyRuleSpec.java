/*
 * Converts the minimum off-duty minutes and the day length into RuleSpec limits in ms, always
 * under the Canadian shift quote.
 */
package com.jalriren.rules.spec;

import com.jalriren.local.Terms;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleSpec;

/**
 * Day off-duty rule read by DayLog: at least min_off_duty_minute off duty in each day of day_hour
 * hours, counted in rests of at least rest_min_minute.
 */
public class BreakDayMinOffDutyRuleSpec extends RuleSpec {

    /**
     * For example, 600 minutes off in a 24 hour day gives limits of 36000000 and 86400000 ms.
     */
    public BreakDayMinOffDutyRuleSpec(int rest_min_minute, int min_off_duty_minute, int day_hour) {
        // The first limit is one rest of OFF_DUTY and SLEEP time, restarted when the rest stops
        // (DayLog adds the rests up); the second limit is the day, every status for day_hour hours.
        super(RuleEnum.RuleQuote.SHIFT_MIN_ON_ROAD_OFF_DUTY_CANADA,
                "Off duty violation: You must take enough hours off duty every day",
                min_off_duty_minute*60000, RuleEnum.Status.OFF_ROAD.bitMask|
                RuleEnum.MeterMethod.bitsMask(RuleEnum.MeterMethod.NO_LESS, RuleEnum.MeterMethod.RESET_ON_STOP),
                day_hour*3600000, RuleEnum.Status.ALL.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask);
        // The off-duty hours use integer division, so 630 minutes shows as 10.
        String desc = Terms.stringFormatIntList(Terms.TERMS.SF_BREAK_DAY_MIN_OFF_DUTY_CANADA.getStr(),
                ""+min_off_duty_minute/60, ""+day_hour, ""+rest_min_minute);
        updateDesc(desc);
        // The key keeps minutes, not the hours shown in the description, for example 600m and 24h.
        setSpecKey("DayOffDuty", min_off_duty_minute+"m", day_hour+"h");
    }
}
