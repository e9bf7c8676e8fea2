/*
 * Intermediate-log variant of the status event: both constructors set type INTERMEDIATE_LOG,
 * active status and automatic origin; with no arguments, the code is conventional location
 * precision at timestamp 0.
 */
package com.jalriren.controls.ELD.Event;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;

public class ELDStatusIntermediateEvent extends ELDStatusEvent{
	private void init(EventEnum.ERCode code, long timestamp){
		initWithTypeCodeTimestamp( EventEnum.ERType.INTERMEDIATE_LOG, code, timestamp );
		eSts=EventEnum.ERStatus.ACTIVE;
		origin= EventEnum.EROrigin.AUTOMATICALLY_RECORDED;
	}
	public ELDStatusIntermediateEvent(){
		init(EventEnum.ERCode.INTERMEDIATE_LOG_CONVENTIONAL_LOC_PRECISION,0);
	}
	public ELDStatusIntermediateEvent(EventEnum.ERCode code, long timestamp){
		init(code,timestamp);
	}
}
