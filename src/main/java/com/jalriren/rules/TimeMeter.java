/*
 * Measures a rule's time against thresholds with two TimeItem timers, base and reference, which
 * the constructor builds from the RuleSpec masks and thresholds. update passes each status change
 * and timestamp to both timers and records the timestamp. It then runs chkBaseMeter, which may
 * append one CheckResult to the caller's list. verify runs the same check on the base timer alone,
 * between save and restore, so the status change is judged without being kept. reset clears both
 * timers, and reset(int) does so only for non-RESETTER meters whose scope bit matches.
 */
package com.jalriren.rules;

import java.util.ArrayList;
import java.util.Iterator;

public class TimeMeter {

    private static final long INVALID = 0;
    private long startTime = 0;
    private long endTime = 0;
    private long prevStartTime = 0;
    private long prevEndTime = 0;
    private long lastTimeStamp = 0;
    /**
     * Holds lastTimeStamp while verify runs, so that it can be put back afterwards.
     */
    private long lastTimeStampBak = 0;
    public RuleId ruleId;
    private RuleSpec specId;
    /**
     * Only base is reported; reference only decides whether the base check goes ahead when
     * CHK_ON_REF_DUE or CHK_ON_DIFF_REF is set.
     */
    private TimeItem base, reference;

    public TimeMeter(TMConfig cfg) {
        this.ruleId = cfg.ruleId;
        this.specId = cfg.specId;
        {
            // A RESETTER meter resets its base on stop, and its reference too unless
            // NO_RESET_REF_WHEN_STOP is set; other meter types never reset the reference on stop.
            boolean resetWhenStop = false;
            boolean refReset = false;
            if (ruleId.meterType == RuleEnum.MeterType.RESETTER) {
                resetWhenStop = true;
                if ((specId.baseMask & RuleEnum.MeterMethod.NO_RESET_REF_WHEN_STOP.bitMask) == 0) {
                    refReset = true;
                }
            }
            // reset when stop may also be forced by the base mask:
            if ((specId.baseMask & RuleEnum.MeterMethod.RESET_ON_STOP.bitMask) != 0) {
                resetWhenStop = true;
            }
            int warning_advance = ruleId.warningAdvance;
            base = new TimeItem(specId.baseMask, specId.baseThreshold,
                    warning_advance, resetWhenStop);
            reference = new TimeItem(specId.refMask,
                    specId.refThreshold, warning_advance, refReset);
        }
    }

    /**
     * Compares by identity rather than equals, so two equal but distinct results are both kept; a
     * null result is ignored.
     */
    private void addChkResult(ArrayList<CheckResult> chk_list, CheckResult chk_result) {
        // add the result only if the same instance is not in the list yet
        if (chk_result != null) {
            boolean same_overdue = false;
            for (CheckResult result : chk_list) {
                if (result == chk_result) {
                    same_overdue = true;
                    break;
                }
            }
            if (!same_overdue) {
                chk_list.add(chk_result);
            }
        }
    }

    /**
     * Reads the masks through ruleId.specId and returns early without adding anything when a gate
     * fails. The due state comes from the first checkDue call, before any gating.
     */
    private void chkBaseMeter(ArrayList<CheckResult> chk_list) {
        CheckResult.DueState due_state = base.checkDue();
        if ((ruleId.specId.baseMask & RuleEnum.MeterMethod.CHK_ON_REF_DUE.bitMask) != 0) {
            CheckResult.DueState ref_due_state = reference.checkDue();
            // Trace logging is limited to the SHIFT_RESET meter.
            if (ruleId.meterName == RuleConfig.MeterNames.SHIFT_RESET) {
                RuleUtil.t("RuleChecker", "Reference timer for [" + ruleId.meterName + "] ref due" + ref_due_state);
                RuleUtil.t("RuleChecker", "Reference total " + reference.getTotal()
                        + " red threshold " + reference.getTotalRedThld());
            }
            // While the reference is still GREEN or YELLOW, the base is checked only if
            // CHK_ON_SAME_REF is set and both totals are equal.
            if (ref_due_state == CheckResult.DueState.GREEN
                    || ref_due_state == CheckResult.DueState.YELLOW) {
                if ((ruleId.specId.baseMask & RuleEnum.MeterMethod.CHK_ON_SAME_REF.bitMask) == 0
                        || (base.getTotal() != reference.getTotal())) {
                    return;
                }
            }
        }

        base.checkDue();

        if ((ruleId.specId.baseMask & RuleEnum.MeterMethod.CHK_ON_DIFF_REF.bitMask) != 0) {
            long tick_base = base.getTotalOnStop();
            long tick_ref = reference.getTotal();
            // Goes ahead only when the reference total exceeds the base's total on stop by more
            // than 1: reference 10 against base 9 gives 1 and skips, while base 8 gives 2 and
            // continues.
            if (tick_ref - tick_base <= 1) {
                return;
            }
        }

        // INFO meters go through the checks but never produce a result.
        if (ruleId.meterType != RuleEnum.MeterType.INFO) {
            CheckResult chk_result = CheckResult.getChkResult(this, base.getOverdueRed(),
                    base.getOverdueYellow(), due_state);
            addChkResult(chk_list, chk_result);
        }
    }

    /**
     * An overdue value of zero or more counts as reaching the threshold; a negative value is time
     * still left.
     */
    boolean isBaseYellowOverDue() {
        int yellowDue = getBase().getOverdueYellow();
        if (yellowDue >= 0) {
            return true;
        }
        return false;
    }

    boolean isBaseRedOverDue() {
        int overdue = getBase().getOverdueRed();
        return (overdue >= 0);
    }

    public int getWarningBuffer() {
        return ruleId.warningAdvance;
    }

    public int getDueRedRemainSec() {
        return base.getDueRedRemainSec();
    }

    // updates both timers with the new status and checks the base meter
    public void update(ArrayList<CheckResult> chk_list, RuleEnum.Status new_status, long time_stamp) {
        // A zero timestamp stands for now, taken from the wall clock in milliseconds.
        if (time_stamp == 0) {
            time_stamp = TimeUtl.getUTCTimeMSec();
        }
        base.update(new_status, time_stamp);
        reference.update(new_status, time_stamp);
        lastTimeStamp = time_stamp;
        chkBaseMeter(chk_list);
    }

    // test if the status change will really cause a warning
    public void verify(ArrayList<CheckResult> chk_list, RuleEnum.Status new_status, long time_stamp) {
        // The reference is neither updated nor saved here, so only the base state needs restoring.
        base.save();
        lastTimeStampBak = lastTimeStamp;
        base.update(new_status, time_stamp);
        chkBaseMeter(chk_list);
        base.restore();
        lastTimeStamp = lastTimeStampBak;
    }

    /**
     * Both timers are always reset, with no short-circuit; the result is true if either one
     * reports that it reset.
     */
    public boolean reset() {
        boolean reset = false;
        if (base.reset()) {
            reset = true;
        }
        if (reference.reset()) {
            reset = true;
        }
        lastTimeStamp = 0;
        lastTimeStampBak = 0;
        return reset;
    }

    public long getLastTimeStamp() {
        return lastTimeStamp;
    }

    public long getBaseDueTimeStamp() {
        return base.getTimeOnRedDue();
    }

    public boolean reset(int scope_mask) {
        // scope_mask may carry several scope bits, and any overlap with this meter's scope bit
        // triggers the reset.
        if (ruleId.meterType != RuleEnum.MeterType.RESETTER && ((ruleId.meterScope.bitMask & scope_mask) != 0)) {
            return reset();
        }
        return false;
    }

    public double getBaseRemainPert() {
        // The red overdue is negated, so the value falls as the base nears its red due and turns
        // negative once it is past it.
        return -base.getOverdueRed() / base.getTotalRedThld();
    }

    public TimeItem getBase() {
        return base;
    }

    public TimeItem getReference() {
        return reference;
    }

    // producer config
    public static class TMConfig {
        RuleId ruleId;
        RuleSpec specId;
    }


}
