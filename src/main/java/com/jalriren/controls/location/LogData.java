package com.jalriren.controls.location;

import com.jalriren.controls.utl.ByteUtility;
import com.jalriren.rules.RuleEnum;
import com.jalriren.rules.TimeUtl;

/**
 * Base for logged records that encode to a hex string; sendTimeStamp of 0 means not sent yet.
 */
public abstract class LogData{
	
	long timeStamp,  sendTimeStamp;
	public abstract String encode();
	public abstract String encode(LogData referData);
	
	public long getTimeStamp(){
		return timeStamp;		
	}
	/**
	 * Fixed point with 8 decimals as 16 hex digits; for example 1.5 becomes 150000000, 0x8f0d180.
	 */
	static String getDoubleStr(double d){
		long ret = (long)(d*100000000);
		return String.format("%016x", ret);
	}
	static String getStatusHexCode(String status){
		byte ret =RuleEnum.Status.getHexByte(status);
		return ByteUtility.getByteHexStr(ret);
	}
	static String getInt3Str(int i){
		return String.format("%06x", i);
	}
	/**
	 * A record not sent yet goes at once; a sent one goes again once its send is older than
	 * LogGPSControl.SMS_RESEND_STALE without an acknowledgement.
	 */
	static boolean needToSendData(LogData headLogData, long ts_start, boolean chkTSWithin30Sec){
		boolean ret = false;
		if(headLogData.sendTimeStamp==0){// first time data sending
			if(chkTSWithin30Sec){
				// only pick up log data saved within 30 seconds
				if(TimeUtl.areTimestampsWithinRagne(headLogData.timeStamp,ts_start, 30000))
					ret = true;						
			} else
				ret = true;
		} else{// not first time sending. see if it needs to resend
			if((ts_start-headLogData.sendTimeStamp)>LogGPSControl.SMS_RESEND_STALE)
				ret = true;
		}
		return ret;
	}
	// whether the timestamp lies within timeWindow of ts_start
	static boolean isWithin(LogData headLogData, long ts_start, int timeWindow){
		boolean ret = false;
		// The difference is cast to int before abs, so gaps beyond the int range wrap and give a
		// wrong delta.
		int delta = Math.abs((int) (ts_start-headLogData.timeStamp));
		if( delta <= timeWindow)
			ret = true;
		return ret;
	}
}
