/*
 * Builds a speeding RuleSpec whose two limits are both speed_max_sec of driving. Its description
 * is a fixed English string, with no localized term.
 */
package com.jalriren.rules.spec;

import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.RuleSpec;

/**
 * Speeding rule: no driving over max_speed for speed_max_sec seconds or more.
 */
public class BreakSpeedLimitRuleSpec extends RuleSpec {

    public BreakSpeedLimitRuleSpec(int max_speed, int speed_max_sec) {
        // Seconds become ms, e.g. 120 s becomes 120000; both limits count DRIVING time.
        super(RuleEnum.RuleQuote.SPEED_LIMIT,
                "Speeding Violation: You may not drive over " + max_speed + " for more than "
                        + speed_max_sec + " seconds.",
                speed_max_sec*1000, RuleEnum.Status.DRIVING.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask,
                speed_max_sec*1000, RuleEnum.Status.DRIVING.bitMask|RuleEnum.MeterMethod.NO_LESS.bitMask);
        // max_speed goes only into the description and the key, with no unit; the limits carry
        // time alone.
        setSpecKey("SpeedLimit", ""+max_speed, speed_max_sec+"s");
    }
}
