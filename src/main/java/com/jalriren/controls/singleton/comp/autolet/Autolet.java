/*
 * Watches a status code across repeated polls and decides whether to do nothing, prompt the user
 * to change, or change automatically to the code in changeTo. Each poll goes through chkRet, which
 * records the code, starts a timer on the next matching poll, and compares elapsed time with two
 * thresholds. Subclasses narrow which states qualify by overriding needChkStatus. A single
 * SingletonRet is reused and overwritten on every call.
 */
package com.jalriren.controls.singleton.comp.autolet;

import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.controls.singleton.SingletonRet;
import com.jalriren.controls.status.StatusEnum;
import com.jalriren.rules.TimeUtl;

public class Autolet {
	AutoletHelper autoletHelper;
	boolean  disabled = false;
	StatusEnum.CODE prevStatusCode = null;
	StatusEnum.CODE statusChkOn;
	StatusEnum.CODE changeTo;
	int promtThreashold;
	int autoChangeThreshold;
	SingletonRet ret;
	SimplePollingTimer timer;

	
	
	public Autolet(StatusEnum.CODE statusChkOn, StatusEnum.CODE changeTo, int promtThreashold, int autoChangeThreshold) {
		super();
		
		this.statusChkOn = statusChkOn;
		this.changeTo = changeTo;
		this.promtThreashold = promtThreashold;
		this.autoChangeThreshold = autoChangeThreshold;
		
		if (this.ret == null) {
			this.ret = new SingletonRet();
		}
		
		if (this.timer == null) {
			this.timer = new SimplePollingTimer();
			this.timer.stop();
		}
	}

	public void setAutoletHelper(AutoletHelper autoletHelper) {
		this.autoletHelper = autoletHelper;
	}
	
	
	/**
	 * Whether status code need to be checked for status automatic change
	 */
	protected boolean needChkStatus(StatusEnum.CODE new_status_code) {
		return (statusChkOn == null || statusChkOn == new_status_code);		
	}
	
	/**
	 * check Return Code for the given status code
	 * @param new_status_code new status_code to be checked
	 * @return SGTN_RET.PROMPT_TO_CHANGE/SGTN_RET.AUTO_CHANGE/SGTN_RET.NONE
	 */
	public SingletonRet chkRet(StatusEnum.CODE new_status_code) {
		
		// A new or different code only records itself, stops the timer and returns NONE, so timing
		// starts on the second consecutive poll with the same code.
		if ((prevStatusCode != null) && (prevStatusCode == new_status_code)) {
			
			if (!needChkStatus(new_status_code)) {
				ret.setNone();
				stopTimer();
				return ret;			
			}
			
			if (disabled) {
				ret.setRet(SingletonRet.SGTN_RET.NONE);
				return ret;			
			}
			
			// The auto-change threshold is tested before the prompt threshold, so once both have
			// passed the result is AUTO_CHANGE. A prompt threshold of zero or less turns prompting
			// off.
			if (timer.isStopped()) {
				timer.start();
				ret.setRet(SingletonRet.SGTN_RET.NONE);
			} else if (timer.isTimeout(autoChangeThreshold)) {
				ret.setRet(SingletonRet.SGTN_RET.AUTO_CHANGE);
				ret.setStatusCode(changeTo);
			} else if ((promtThreashold > 0) && timer.isTimeout(promtThreashold)) {
				ret.setRet(SingletonRet.SGTN_RET.PROMPT_TO_CHANGE);
				ret.setStatusCode(changeTo);
				// The remaining time is in milliseconds. With DrivingToOnDuty's 300000 and 360000,
				// an elapsed time of 320000 gives 40000.
				int time_to_go = autoChangeThreshold - timer.getTimeElapsed();
				ret.setPromptStr("It may switch to " + changeTo.getMajorStateName() + " automatically in " + TimeUtl.millisToTwoValueString(time_to_go) + " seconds.");
			} else {
				ret.setRet(SingletonRet.SGTN_RET.NONE);
			}
			
		} else {
			prevStatusCode = new_status_code;
			stopTimer();
			ret.setNone();
		}
		
		return ret;
	}
	
	/**
	 * Fills the caller's SingletonRet with a copy, so the caller's object does not change when the
	 * shared one is reused.
	 */
	public void chkRet(SingletonRet ret, StatusEnum.CODE new_status_code) {
		chkRet(new_status_code);
		if (ret != null && this.ret != null) {
			ret.copy(this.ret);
		}
		
	}
	
	
	public void stopTimer() {
		if(timer != null) {
			timer.stop();
		}
	}

	
	public void setDisabled(boolean val) {
		this.disabled = val;
	}
}
