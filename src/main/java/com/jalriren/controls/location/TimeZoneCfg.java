/*
 * Pairs a zone name with its UTC offset in minutes and builds a label from them, such as "Pacific
 * TZ (UTC-8:00)" for -480.
 */
package com.jalriren.controls.location;

public class TimeZoneCfg {
	public String name;
	public int utcOffsetMin; // UTC offset in minute
	
	public boolean observeDST = true;
	
	public TimeZoneCfg(){
		
	}
	
	TimeZoneCfg(String name, int utcOffsetMin ){
		this.name  = name;
		this.utcOffsetMin = utcOffsetMin;
	}
	
	String hhMMFromMinute(){
		// Division truncates toward zero and the remainder keeps the sign, so -210 gives hour -3
		// and min -30, printed as -3:30.
		final int hour = utcOffsetMin/ 60;
		final int min = utcOffsetMin % 60;
		return String.format("%02d:%02d", hour, Math.abs(min));
	}
	public String labelGetter(){
		return (this.name+ " TZ (UTC"+ hhMMFromMinute()+")");
	}	
	
	boolean isSameTZByMin(int utlOffsetMin){
		return (this.utcOffsetMin==utlOffsetMin) ;
	}
	
	public int tzOffsetMinuteGetter(){
		return this.utcOffsetMin;
	}
}
