/*
 * Keeps the status on Driving when an on-duty status is held while the vehicle moves, prompting
 * after two minutes and changing after two and a half.
 */
package com.jalriren.controls.singleton.comp.autolet;

import com.jalriren.controls.status.StatusEnum;
import com.jalriren.rules.RuleUtil;

/** Used to auto-change to Driving */

public class AutoDriving extends Autolet {
	
	private final String TAG = AutoDriving.class.getName();
	
	public AutoDriving(AutoletHelper autoletHelper) {
		super(null, StatusEnum.CODE.DRIVING, 1000*60*2, 1000*60*2 + 1000*30);
		setAutoletHelper(autoletHelper);
		
	}

	@Override
	protected boolean needChkStatus(StatusEnum.CODE new_status_code) {
		boolean result = false;
		
		// Personal Use and Yard Move are checked first so that these on-duty or off-duty
		// sub-states never qualify, even in motion.
		if (  prevStatusCode == StatusEnum.CODE.OFF_DUTY_PC || 
			  prevStatusCode == StatusEnum.CODE.ON_DUTY_YM) {
			RuleUtil.d(TAG, "Yard Move/Personal Use not allow auto driving state change");
		} else if (prevStatusCode.isMajorState(StatusEnum.MAJOR_STATE.ON_DUTY)) {
			if (autoletHelper.isInMotion()) {
				RuleUtil.now(TAG+ " it should be Auto Drive true");
				result = true;
			}
		}
		
		return result;
	}

}
