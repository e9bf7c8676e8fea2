/*
 * Maps North American UTC offsets to a fixed table of six zones, ordered west to east, and looks
 * up entries or labels by index or by offset. Lookups by offset go through getTZIndexByMinute, so
 * an unknown offset falls back to index 0, the Pacific entry.
 */
package com.jalriren.controls.location;

public class TimeZoneMgr {
	private static TimeZoneCfg[] timeZoneCfgList = {new TimeZoneCfg("Pacific",-480),
			new TimeZoneCfg("Mountain", -420)
			, new TimeZoneCfg("Central", -360 ), 
			new TimeZoneCfg("Eastern", -300 ), 
			new TimeZoneCfg("Atlantic", -240 ), 
			new TimeZoneCfg("Newfundland", -210 ), 
			};
	//PST, MST/MDT, CST/CDT, EST/EDT, AST/ADT, NST/NDT
	// only handles timezones in North America

	public static String getTimeZoneLabel(int tz_idx){
		// An index outside 0..5 throws ArrayIndexOutOfBoundsException.
		TimeZoneCfg tz_cfg = timeZoneCfgList[tz_idx];
		return tz_cfg.labelGetter();
	}
	public static String getTimeZoneLabelByOffsetMin(int tzOffsetMin){
		TimeZoneCfg tz_cfg = getTimeZoneCfgByOffsetMin(tzOffsetMin);
		return tz_cfg.labelGetter();
	}
	public static TimeZoneCfg getTimeZonCfgByIdx(int tz_idx){
		return timeZoneCfgList[tz_idx];
	}
	public static TimeZoneCfg getTimeZoneCfgByOffsetMin(int tzOffsetMin){
		final int tz_idx= getTZIndexByMinute(tzOffsetMin);
		return getTimeZonCfgByIdx(tz_idx);
	}
	//utc offset to timezone index 
	public static int getTZIndexByMinute(int tzOffsetMin){
		// ret counts the entries passed before a match, so -300 stops at 3. With no match the loop
		// ends at the array length, which is then reset to 0.
		int ret = 0;
		for (TimeZoneCfg TimeZoneCfg : timeZoneCfgList) {
			if(TimeZoneCfg.isSameTZByMin(tzOffsetMin)){
				break;
			}			
			ret++;
		}
		if(ret>=timeZoneCfgList.length)
			ret=0;
		return ret;
	}
	
	public static int getTZCount(){
		return timeZoneCfgList.length;
	}
}
