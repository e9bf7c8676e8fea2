/*
 * Accumulates time spent in the statuses that filterMask selects and rates it against red and
 * yellow thresholds. update is called with each status and timestamp. While the status matches,
 * the time since the previous matching call is added to total, and a non-matching status stops the
 * meter and records totalOnStop. checkDue then compares total, or totalOnStop for CHK_ON_STOP
 * meters, with the thresholds using the comparison the mask picks, and records when red was first
 * reached. save and restore snapshot and roll back part of this state.
 */
package com.jalriren.rules;

public class TimeItem {

	private static String TAG = TimeItem.class.getName();

	/**
	 * Holds both status bits, matched against Status.bitMask in update, and MeterMethod option
	 * bits.
	 */
	int filterMask = 0;
	boolean stopped = true;
	boolean onStopped = false;
	long timeOnRestarted = 0;
	long timeOnStarted = 0;
	long timeOnRedDue = 0;
	long timeOnRedDueBak = 0;
	long timeOnRedDueLast = 0;
	long timeOnCurrent = 0;
	boolean resetWhenStop = false;

	long totalRedThldBak = 0;
	long tsThldAdjusted = 0;
	/**
	 * Zero marks timeOnStarted and timeOnRedDue as not yet set.
	 */
	private final static  long INVALID = 0;
	long totalRedThld = 0;
	long totalYellowThld = 0;
	long totalRedThldOrig = 0;
	long totalYellowThldOrig = 0;
	RuleEnum.Status newStatus = RuleEnum.Status.OFF_DUTY;
	long total = 0;
	long totalOnStop = 0;

	long prevGmtTimeMSec = 0;

	long totalSaved = 0;
	long prevGmtTimeMSecSaved = 0;
	boolean stoppedSaved = true;
	private int overdueRed;
	private int overdueYellow;

	long workShiftTime0 = 0;

	/**
	 * Example: threshold 1000 and warningAdvance 200 give red 1000 and yellow 800. The originals
	 * let reset undo adjustThld.
	 */
	TimeItem(int mask, int threshold, int warningAdvance, boolean resetWhenStop) {
		filterMask = mask;
		totalRedThld = threshold;
		totalYellowThld = threshold - warningAdvance;
		totalRedThldOrig = totalRedThld;
		totalYellowThldOrig = totalYellowThld;
		initOverdue();
		this.resetWhenStop = resetWhenStop;
	}

	void initOverdue() {
		if ((filterMask & RuleEnum.MeterMethod.INIT_OVERDUE_RED.bitMask) != 0) {
			// Matches getOverdue for a zero total: red 1000 gives 0 - 1000 = -1000.
			overdueRed = 0 - (int) totalRedThld;
			RuleUtil.e("RuleChecker", "Set overdueRed as " + overdueRed);
		}
	}

	boolean hasJustStopped() {
		return onStopped;
	}

	private boolean overduesAvailable() {

		int overdue_red = getOverdue();
		int overdue_yellow = getOverdueWarning();
		boolean need_check = true;
		// A CHK_ON_STOP meter is judged only on the update where it stops, using the frozen
		// totalOnStop; otherwise this returns false and checkDue stays GREEN.
		if ((filterMask & RuleEnum.MeterMethod.CHK_ON_STOP.bitMask) != 0) {
			need_check = false;
			if (hasJustStopped()) {
				overdue_red = getOverdueOnStop();
				overdue_yellow = getOverdueWarningOnStop();
				need_check = true;
			}
		}
		overdueRed = overdue_red;
		overdueYellow = overdue_yellow;
		return need_check;

	}

	public long getTimeOnStarted() {
		return timeOnStarted;
	}

	public void clear() {
		stopped = true;
		onStopped = false;
		timeOnRestarted = 0;
		timeOnStarted = 0;
		newStatus = RuleEnum.Status.OFF_DUTY;
		total = 0;
		totalOnStop = 0;

		prevGmtTimeMSec = 0;

		totalSaved = 0;
		prevGmtTimeMSecSaved = 0;
		stoppedSaved = true;
		overdueRed = 0;
		overdueYellow = 0;
		workShiftTime0 = 0;
		timeOnRedDue = 0;
		timeOnRedDueBak = 0;
		timeOnCurrent = 0;

	}

	// true for has been reset
	public boolean reset() {
		boolean ret = false;
		// A zero total counts as already reset: this returns false and leaves every field,
		// adjusted thresholds included, as it is.
		if (total != 0) {
			ret = true;

			total = 0;
			stopped = true;
			totalOnStop = 0;
			timeOnRestarted = 0;
			workShiftTime0 = 0;
			timeOnRedDue = 0;
			timeOnRedDueBak = 0;
			timeOnCurrent = 0;

			totalRedThld = totalRedThldOrig;
			totalYellowThld = totalYellowThldOrig;

			initOverdue();
		}
		return ret;
	}

	/**
	 * Shifts both thresholds by the same delta, and repeated calls add up. It records the time and
	 * the new red threshold for getTotalRedThldBak.
	 */
	public void adjustThld(int delta, long timestamp) {
		totalRedThld += delta;
		totalYellowThld += delta;
		tsThldAdjusted = timestamp;
		totalRedThldBak = totalRedThld;
	}

	public void add(long delta) {
		total += delta;
	}

	/**
	 * The snapshot leaves out totalOnStop, onStopped, thresholds and timeOnStarted, so restore
	 * does not touch them.
	 */
	public void save() {
		totalSaved = total;
		prevGmtTimeMSecSaved = prevGmtTimeMSec;
		stoppedSaved = stopped;
		timeOnRedDueBak = timeOnRedDue;
	}

	public void restore() {
		total = totalSaved;
		prevGmtTimeMSec = prevGmtTimeMSecSaved;
		stopped = stoppedSaved;
		timeOnRedDue = timeOnRedDueBak;
	}

	public void debug() {

		RuleUtil.t(TAG, "total: " + total);
	}

	public void update(RuleEnum.Status new_status, long tm_gmt_in) {
		long tm_gmt = tm_gmt_in;
		// A zero timestamp means the current time from TimeUtl.
		if (tm_gmt_in == 0)
			tm_gmt = TimeUtl.readUTCTimeMSec();

		// Restart counting from the start of the work shift once a day has passed
		if ((filterMask & RuleEnum.MeterMethod.START_FROM_WORK_SHIFT_TIME_0.bitMask) != 0 ) {
			// workShiftTime0 starts at 0, so the first update re-anchors. After that, once
			// 86,400,000 ms (24 h) have passed since the last anchor, the start and base times
			// move to the day start from getTimeMilsStartOfDay and the meter is marked running, so
			// the next matching update counts from there.
			if (tm_gmt - workShiftTime0 >= 86400000L) {
				workShiftTime0 = TimeUtl.getTimeMilsStartOfDay(tm_gmt, 0, 0);
				RuleUtil.t(TAG, "Set shift time on started to the beginning of work shift" + TimeUtl.getDateStrFromUTCSec(workShiftTime0));
				timeOnStarted = workShiftTime0;
				prevGmtTimeMSec = timeOnStarted;


				stopped = false;
				RuleUtil.t(TAG, "Set timeOnStarted to " + TimeUtl.getDateStrFromUTCSec(workShiftTime0));
			}

		}

		// On non-matching statuses, onStopped is true only on the first such update after running;
		// later ones clear it.
		if ((filterMask & new_status.bitMask) == 0) {
			if (!stopped) {
				stopped = true;
				totalOnStop = total;
				onStopped = true;
				if (resetWhenStop) {
					// reset zeroes totalOnStop, so it is kept and put back so that the stopped
					// total can still be read.
					long total_on_stop = totalOnStop;
					reset();
					totalOnStop = total_on_stop;
				}
			} else {
				onStopped = false;
			}
		} else {
			// mark it as started.
			timeOnCurrent = tm_gmt;
			if (timeOnStarted == INVALID) {
				timeOnStarted = tm_gmt;
			}

			// The first matching update after a stop only sets the base time. Example: matching
			// updates at 1000 and then 4000 add 3000.
			if (stopped) {
				stopped = false;
				prevGmtTimeMSec = tm_gmt;
				timeOnRestarted = tm_gmt;

			} else {
				add(tm_gmt - prevGmtTimeMSec);
				prevGmtTimeMSec = tm_gmt;
			}

			if (onStopped) {
				onStopped = false;
			}

		}
		if ((filterMask & RuleEnum.MeterMethod.START_FROM_WORK_SHIFT_TIME_0.bitMask) != 0) {
			RuleUtil.t(TAG, "Total time is " + total);
		}
		newStatus = new_status;

	}

	public long getTotal() {
		return total;
	}

	public long getTotalOnStop() {
		return totalOnStop;
	}

	public long getTimeOnCurrent() {
		return timeOnCurrent;
	}

	public long getTimeOnRestarted() {
		return timeOnRestarted;
	}

	public int getOverdue() {
		// Negative while under the threshold: total 600 and red 1000 give -400.
		int time_still_have = (int) (total - totalRedThld);
		return time_still_have;
	}

	public int getOverdueWarning() {
		int time_still_have = (int) (total - totalYellowThld);
		return time_still_have;
	}

	public int getOverdueOnStop() {
		return (int) (totalOnStop - totalRedThld);
	}

	public int getOverdueWarningOnStop() {
		return (int) (totalOnStop - totalYellowThld);
	}

	private boolean isDue(long val) {
		boolean due = false;
		boolean is_due = false;
		// A CHK_ON_DRIVING meter can be due only while the last status is DRIVING. The operator
		// defaults to NO_LESS, and any unlisted operator value means exactly zero. Example with
		// NO_LESS: total 1000 and red 1000 give 0, which is due.
		if ((filterMask & RuleEnum.MeterMethod.CHK_ON_DRIVING.bitMask) == 0 || newStatus == RuleEnum.Status.DRIVING) {
			int oper_bit = filterMask & RuleEnum.MeterMethod.OPERATOR.bitMask;
			if (oper_bit == 0)
				oper_bit = RuleEnum.MeterMethod.NO_LESS.bitMask;

			if (oper_bit == RuleEnum.MeterMethod.LESS.bitMask) {
				if (val < 0)
					due = true;

			} else if (oper_bit == RuleEnum.MeterMethod.NO_LESS.bitMask) {
				if (val >= 0)
					due = true;
			} else if (oper_bit == RuleEnum.MeterMethod.GREATER.bitMask) {
				if (val > 0)
					due = true;
			} else if (oper_bit == RuleEnum.MeterMethod.NO_GREATER.bitMask) {
				if (val <= 0)
					due = true;

			} else {
				if (val == 0)
					is_due = true;
				due = is_due;
			}

		}

		return due;

	}

	public CheckResult.DueState checkDue() {

		CheckResult.DueState due_state = CheckResult.DueState.GREEN;

		// Red takes priority over yellow. timeOnRedDue keeps the first red time until reset, clear
		// or restore, and timeOnRedDueLast outlives reset and clear.
		if (overduesAvailable()) {
			if (isDue(overdueRed)) {
				due_state = CheckResult.DueState.RED;
				if (timeOnRedDue == 0 ){
					timeOnRedDue = timeOnCurrent;
					timeOnRedDueLast = timeOnRedDue;
				}
			}
			else if (isDue(overdueYellow)) {
				due_state = CheckResult.DueState.YELLOW;
			}
		}
		return due_state;
	}

	public long getTimeOnRedDue() {

		// After reset zeroes timeOnRedDue, this falls back to the last recorded red time.
		return timeOnRedDue != INVALID ? timeOnRedDue : timeOnRedDueLast;

	}

	// The backed-up threshold applies only during the day following an adjustment
	public long getTotalRedThldBak(long timestamp) {

		// Example: adjusted at T, then at T+30 h the delta lies in [24 h, 48 h), so the backup is
		// returned; at T+10 h or T+50 h the current red threshold is.
		long delta = timestamp - tsThldAdjusted;
		return delta > 0 && delta >= 86400000L && delta < 172800000L ? totalRedThldBak : totalRedThld;
	}

	public int getOverdueRed() {
		return overdueRed;
	}

	public int getOverdueYellow() {
		return overdueYellow;
	}

	public int getDueRedRemainSec() {
		// Example: overdueRed -90,000 ms gives 90 s left, and the integer division truncates
		// toward zero.
		return -overdueRed / 1000;

	}

	public long getTotalRedThld()
	{
		return totalRedThld;
	}
}
