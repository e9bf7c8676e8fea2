/*
 * Tracks one local day of off-duty time for a RuleChecker and posts off-duty warnings and break
 * reports back to it. Each check() call first anchors the day at the start of the day containing
 * its timestamp, then moves the shift-reset meter's reference to that midnight. It then credits
 * qualifying off-duty time to lower the shift-reset threshold. Finally it compares off-duty
 * accumulated today, plus off-duty found in the event history before the shift, against
 * offDutyThld. localTimeStampGMT, offDutyTotal and the cached pre-shift value carry state between
 * calls, and reset() clears them so the next check() opens a new day.
 */
package com.jalriren.rules;

import java.util.Date;

public class DayLog {

    static String TAG = DayLog.class.getName();
    RuleChecker ruleChecker;
    TimeMeter offDutyMeter;
    TimeItem offDutyTimer;
    TimeItem offDutyRefTimer;

    Date    localDate = null;
    long    dutyTotal;
    long    drivingTotal;
    /**
     * Start of the current local day in milliseconds; 0 means no day is open yet, which is what
     * isNewLocalDay tests.
     */
    long    localTimeStampGMT = 0;
    /**
     * Off-duty total saved when the off-duty timer last stopped short of the minimum; it is the
     * base the next qualifying stretch is added to.
     */
    long    offDutyTotalLast = 0;
    long    offDutyTotal = 0;
    /**
     * Defaults to 10 hours in milliseconds and is replaced by the meter's base threshold when the
     * meter exists.
     */
    long    offDutyThld = 36000000L;
    /**
     * Off-duty stretches count only from this length (30 minutes), less one minute of tolerance
     * where it is compared.
     */
    long    offDutyMinThld = 1800000L;
    long    offDutyPreShiftInTheSameDay = 0;

    /**
     * When the RuleChecker has no DAY_OFF_DUTY meter, both timers stay null and check() does
     * nothing.
     */
    DayLog(RuleChecker ruleChecker) {
        this.ruleChecker = ruleChecker;

        int bitMask = RuleEnum.Status.OFF_ROAD.bitMask;

        offDutyMeter = ruleChecker.getMeter(RuleConfig.MeterNames.DAY_OFF_DUTY);
        if (offDutyMeter != null) {
            offDutyTimer = offDutyMeter.getBase();
            offDutyThld = offDutyMeter.ruleId.specId.baseThreshold;
            RuleUtil.t(TAG, "OffDuty threshold is :" + offDutyThld + " -- " + offDutyThld / 3600000L);
            offDutyRefTimer = offDutyMeter.getReference();
        }
    }

    /**
     * Builds a YELLOW result for the off-duty meter, stamps ts as the yellow user time and hands
     * it to the rule checker.
     */
    private void createOffDutyBreakYellowWarn(int yellow_overdue, long ts) {
        CheckResult result = CheckResult.getChkResult(offDutyMeter,
                1000,
                yellow_overdue,
                CheckResult.DueState.YELLOW);
        result.setTimeStampYellowUser(ts);
        ruleChecker.addCheckResult(result);
    }

    /**
     * Builds a RED result for the off-duty meter with fixed values, stamps ts as the red user time
     * and hands it to the rule checker.
     */
    private void createOffDutyBreakReport(int red_overdue, long ts) {
        CheckResult result = CheckResult.getChkResult(offDutyMeter,
                1000,
                1000,
                CheckResult.DueState.RED);
        result.setTimeStampRedUser(ts);
        ruleChecker.addCheckResult(result);
    }

    private void setLocalDayStartingTime(long time_stamp) {
        localDate = TimeUtl.getDateStartOfDay(time_stamp, 0);
        localTimeStampGMT = TimeUtl.getTimeMilsStartOfDay(time_stamp, 0, 0);
    }

    /**
     * Returns true only while no local day is set, i.e. after construction or reset(); time_stamp
     * is not consulted, so a new day opens only after reset().
     */
    private boolean isNewLocalDay(long time_stamp) {
        boolean is_new_local_day = false;

        if (localTimeStampGMT == 0) {
            is_new_local_day = true;
        }
        return is_new_local_day;
    }

    /**
     * The day has ended once the reference timer's restart time plus its accumulated total lies
     * more than 24 hours past local midnight. Example: restart at 20h and total 5h gives 25h >
     * 24h, so true. A restart time of 0 always gives false.
     */
    private boolean isEndOfLocalDay(long time_stamp) {
        boolean end_of_day = false;

        long ref_timer_started = offDutyMeter.getReference().getTimeOnRestarted();
        if (
                ( (ref_timer_started != 0) &&
                        ((ref_timer_started - localTimeStampGMT + offDutyRefTimer.getTotal()) > 86400000L)
                )
            ) {
            end_of_day = true;
        }
        return end_of_day;
    }

    /**
     * Computed once and cached while positive; returns 0 when no day is open. It sums OFF_DUTY and
     * SLEEP events of at least 30 minutes from local midnight up to the reference restart. If that
     * restart is not after midnight, it passes 0 as the end, which leaves the range open. The sum
     * is capped at 10 hours. A result of 0 is recomputed on the next call.
     */
    private long getOffDutyPreShiftInTheSameDay() {
        long ret = 0;

        if (localTimeStampGMT != 0) {
            if (offDutyPreShiftInTheSameDay <= 0) {
                RuleUtil.t(TAG, "OffDuty preshift try to get offDuty for local: " + new Date(localTimeStampGMT));
                if (offDutyMeter.getReference().getTimeOnRestarted() > localTimeStampGMT) {
                    offDutyPreShiftInTheSameDay = ruleChecker.getEventHistory().getTotal(
                        RuleEnum.Status.OFF_DUTY,
                            localTimeStampGMT,
                            offDutyMeter.getReference().getTimeOnRestarted(),
                            1800000,
                            RuleEnum.Status.SLEEP
                    );
                } else {
                    RuleUtil.t(TAG,"OffDuty preshift referenenc time start at: " + TimeUtl.getDateStrFromUTCSec(offDutyMeter.getReference().getTimeOnRestarted()));
                    offDutyPreShiftInTheSameDay = ruleChecker.getEventHistory().getTotal(
                            RuleEnum.Status.OFF_DUTY,
                            localTimeStampGMT,
                            0,
                            1800000,
                            RuleEnum.Status.SLEEP
                    );
                }
                if (offDutyPreShiftInTheSameDay > 36000000L) {
                    offDutyPreShiftInTheSameDay = 36000000L;
                }
            }
            RuleUtil.t(TAG, "OffDuty preshift is " + offDutyPreShiftInTheSameDay);
            ret = offDutyPreShiftInTheSameDay;
        }

        return ret;
    }

    /**
     * Restarts the shift-reset reference at the local day start only when the base timer has no
     * time yet or started after that moment.
     */
    private void adjustShiftResetRef(RuleEnum.Status new_status, long local_timestamp) {
        TimeMeter shift_reset = ruleChecker.getMeter(RuleConfig.MeterNames.SHIFT_RESET);

        if ( (shift_reset.getBase().getTotal() == 0) ||
                (shift_reset.getBase().getTimeOnStarted() > local_timestamp) ) {
    /* update shift reset timer's reference starting GMT in a local time manner */
            shift_reset.getReference().clear();
            shift_reset.getReference().update(new_status, local_timestamp);
        }
    }

    /**
     * Lowers the shift-reset red threshold by off-duty credit. The credit is capped at 2 hours and
     * at the red threshold minus 8 hours. Example: 3h credit with a 10h threshold is cut to 2h,
     * giving -2h; with a 9h threshold it is cut to 1h; at 8h or below, no change is made.
     */
    private void adjustShiftResetThreshold(long timestamp) {
//    adjust the Threshold to include off_duty in the same day before shift timer start

        int thldAdst = (int)offDutyTotal;

        RuleUtil.t(TAG, "Shift Reset to adjustShiftThreshold at " + TimeUtl.getDateStrFromUTCSec(timestamp)
            + " with offDutyTotal " + offDutyTotal);

        if (offDutyTotal == 0) {
            long max_off_duty_pre_shift = getOffDutyPreShiftInTheSameDay();

            RuleUtil.t(TAG, "Shift Reset get max off duty pre shift as " + max_off_duty_pre_shift);

            // accept one minute less than the minimum off duty threshold
            if (max_off_duty_pre_shift >= (offDutyMinThld - 60000L) ) {
                thldAdst = (int)max_off_duty_pre_shift;
                // Sets offDutyTotal to 1 as a marker so that check() stops calling this on every
                // pass once the pre-shift credit has been applied.
                offDutyTotal = 1;
            }
        }

        RuleUtil.t(TAG, "Shift Reset to thldAdjust = " + thldAdst);
        if (thldAdst > 0) {
            /* credit max off_duty of 2 hours before shift start to reduce the threshold */
            if (thldAdst >= 7200000 ) {
                thldAdst = 7200000;
            }
            TimeMeter shift_reset = ruleChecker.getMeter(RuleConfig.MeterNames.SHIFT_RESET);
            long resetThld = shift_reset.getBase().getTotalRedThld();
            int max_adjust = (int)resetThld - 28800000;
            if (thldAdst >= max_adjust) thldAdst = max_adjust;
            if (thldAdst > 0) shift_reset.getBase().adjustThld(-thldAdst, timestamp);
        }
    }

    public void reset() {
        localTimeStampGMT = 0;
        offDutyPreShiftInTheSameDay = 0;
        offDutyTotal = 0;

        if (offDutyTimer != null) offDutyTimer.reset();
        if (offDutyRefTimer != null) offDutyRefTimer.reset();
    }

    public void check(RuleEnum.Status status, long time_stamp) {

        if (offDutyMeter != null) {
    /* local day start at midnight, daylog is not aware of driving shift
    start, so it need to adjust shift_reset reference to be midnight after local day begin */
            if (isNewLocalDay(time_stamp)) {
                setLocalDayStartingTime(time_stamp);
                adjustShiftResetRef(status, localTimeStampGMT);
            }

    /* adjust threshold before start of off_duty timer
    need to adjust once only, apply 2 hours rule, if it qualify off_duty in the same
    day and finish before DRIVING_SHIFT (shift start at driving)
     */
            if (offDutyTotal == 0) {
                adjustShiftResetThreshold(localTimeStampGMT);
            }

            // At 29 minutes or more, the current stretch is added to the saved total. A stretch
            // that stops below that is not counted, and the total so far becomes the base for the
            // next one.
            if (offDutyTimer.getTotal() >= (offDutyMinThld - 60000L) ) {
                offDutyTotal = offDutyTotalLast + offDutyTimer.getTotal();
                RuleUtil.t(TAG, "offDuty total " + offDutyTotal/1000L);
            } else {
                if (offDutyTimer.hasJustStopped()) {
                    offDutyTotalLast = offDutyTotal;
                }
            }

            // Evaluation starts only once the off-duty reference timer has been started.
            if (offDutyRefTimer.getTimeOnRestarted() != 0) {

                long max_off_duty_pre_shift = getOffDutyPreShiftInTheSameDay();

                if (offDutyTimer.hasJustStopped() && offDutyTotal > 0) {
                    adjustShiftResetThreshold(localTimeStampGMT);
                }

                RuleUtil.t(TAG, "off_duty before shift is " + TimeUtl.millisToThreeValueString(max_off_duty_pre_shift) + " hours:mm:ss");
                RuleUtil.t(TAG, "off_duty total is " + TimeUtl.millisToThreeValueString(offDutyTotal) + " hours:mm:ss");

                // Negative means off-duty is still short of the threshold. Example: 6h today plus
                // 2h pre-shift against 10h gives -2h.
                int offDutyDue = (int)(offDutyTotal + max_off_duty_pre_shift - offDutyThld);

                int yellowDue = 1800000;

                if ( offDutyDue < 0) {
    /* major threshold such as 10 hours is not met yet. if it is the end of the day,
    this spec is violated, create break report */

                    if (isEndOfLocalDay(time_stamp)) {
                        createOffDutyBreakReport(offDutyDue, time_stamp);
                        // Clears the day so the next check() opens a fresh local day.
                        reset();
                    } else {
    /* not yet end of the day,
    there is still hope to get the full 10 hours total, but we have to warn 1/2 hours less */

                        long remained_time = 0;

                        // The window for the remaining off-duty stretches to 48 hours from
                        // midnight once a full day has passed.
                        if ((time_stamp - localTimeStampGMT) > 86400000L) {
                            /* off duty may be done 2 days from begin off offDutyTimer */
                            remained_time = 172800000L - (time_stamp - localTimeStampGMT);
                        } else {
                            remained_time = 86400000L - (time_stamp - localTimeStampGMT);
                        }
                        // Example: at 20h past midnight with -2h due, 4h remain, giving +2h, so no
                        // result. At 22h with -1.75h due, 2h remain, giving +15 minutes, which
                        // warns yellow while driving or on duty. At 23h with -2h due, the result
                        // is -1h, which is a red report.
                        offDutyDue = (int) (offDutyDue + remained_time);

                        if (offDutyDue < 0) {
                            RuleUtil.e(TAG, "no more time for enough off duty in a day");
                            createOffDutyBreakReport(offDutyDue, time_stamp);
                        } else {
                            if (offDutyDue < yellowDue && (status == RuleEnum.Status.DRIVING || status == RuleEnum.Status.ON_DUTY)) {
                            createOffDutyBreakYellowWarn(offDutyDue, time_stamp);
                            }
                        }
                    }
                }
            }
        }
    }
}
