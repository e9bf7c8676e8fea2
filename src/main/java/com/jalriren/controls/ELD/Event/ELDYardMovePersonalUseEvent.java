/*
 * Personal-use or yard-move variant of the status event: both constructors set that event type,
 * active status and driver-entered origin; with no arguments, the code is authorized personal use
 * at timestamp 0.
 */
package com.jalriren.controls.ELD.Event;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;

public class ELDYardMovePersonalUseEvent  extends ELDStatusEvent{
	private void init(EventEnum.ERCode code, long timestamp){
		initWithTypeCodeTimestamp( EventEnum.ERType.AUTHORIZED_PERSONAL_USE_OR_YARD_MOVES,
				code, timestamp );
		eSts=EventEnum.ERStatus.ACTIVE;
		origin=EventEnum.EROrigin.EDITED_OR_ENTERED_BY_THE_DRIVER;
	}
	public ELDYardMovePersonalUseEvent(){
		init(EventEnum.ERCode.AUTHORIZED_PERSONEL_USE,0);
	}
	public ELDYardMovePersonalUseEvent(EventEnum.ERCode code, long timestamp ){
		init( code, timestamp );
	}
}
