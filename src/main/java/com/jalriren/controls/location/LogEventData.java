/*
 * Encodes a status event as two size-wrapped hex fields, the status code and then the timestamp,
 * and ignores any reference record.
 */
package com.jalriren.controls.location;

import com.jalriren.controls.utl.ByteUtility;

public class LogEventData extends LogData {
	
	String status;  
	
	@Override
	public String encode() {
		return ByteUtility.getSizeStr(getStatusHexCode(status)) + 
				ByteUtility.getSizeStr(ByteUtility.getTimestampStr(timeStamp));
	}
	@Override
	public String encode(LogData referData) {
		return this.encode();
	}
}
