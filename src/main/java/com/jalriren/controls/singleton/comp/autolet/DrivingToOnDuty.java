/*
 * Changes Driving to On Duty after six minutes stopped, prompting at five; Fueling sub-states are
 * excluded.
 */
package com.jalriren.controls.singleton.comp.autolet;

import com.jalriren.controls.status.StatusEnum;

/** Used to auto-change from Driving to On Duty */

public class DrivingToOnDuty extends Autolet {
	
	private final String TAG = DrivingToOnDuty.class.getName();
	
	public DrivingToOnDuty(AutoletHelper autoletHelper) {
		super(null, StatusEnum.CODE.ON_DUTY, 1000*60*5, 1000*60*6);
		setAutoletHelper(autoletHelper);
		
	}

	@Override
	protected boolean needChkStatus(StatusEnum.CODE new_status_code) {
		// chkRet calls this only once prevStatusCode is set and equal to the new code.
		return prevStatusCode.isMajorState(StatusEnum.MAJOR_STATE.DRIVING) &&
				!prevStatusCode.isSubState(StatusEnum.SUB_STATE.FUELING) &&
				!autoletHelper.isInMotion();
	}

}
