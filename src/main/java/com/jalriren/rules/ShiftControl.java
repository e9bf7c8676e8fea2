/*
 * A shift-level Control with its own DayLog. It converts the given hours into a millisecond limit,
 * binds the shift start, duty and reset meters, and passes every status check on to the day log.
 */
package com.jalriren.rules;

import com.jalriren.local.Terms;

public class ShiftControl extends Control {
	private DayLog shiftDayLog;

	ShiftControl(RuleChecker ruleChecker,long shift_hour) {
		// Example: shift_hour 14 gives 1000*60*60*14 = 50,400,000 ms, and the long literal keeps
		// the product in long arithmetic.
		super("Shift",ruleChecker, 1000l * 60 * 60 * shift_hour);
		nameDisplay = Terms.TERMS.SHIFT.getStr();
		initStartMeter(RuleConfig.MeterNames.SHIFT_START);
		initDutyMeter(RuleConfig.MeterNames.SHIFT_DUTY);
		this.initResetMeter(RuleConfig.MeterNames.SHIFT_RESET);
		shiftDayLog = new DayLog(ruleChecker);
	}

	@Override
	void resetControl() {
		RuleUtil.now("Shift Control: why implement shift reset");
		// Clears the base Control, the checker's shift meters, the day log and the stored check
		// results, in that order.
		super.reset();
		ruleChecker.resetShiftMeters();
		shiftDayLog.reset();
		ruleChecker.resetCheckResults();

	}

	@Override
	boolean resetPermitted() {

		return true;
	}

	@Override
	void subCtrlCheck(RuleEnum.Status new_status, long timeStamp) {
		shiftDayLog.check(new_status, timeStamp);
	}

	boolean allowTrip() {
		boolean ret = allowMoreDuty(RuleConfig.MeterNames.SHIFT_DUTY);
		RuleUtil.v("RuleChecker", "get allow trip " + ret);
		return ret;
	}

}
