/*
 * Computes the 24-hour log day that contains a timestamp, as a start and end pair. The day begins
 * at a configured hour and minute in a given or default time zone. Every constructor feeds
 * initEventLogTime, and sameWorkDayIsTrue and dayDifference then compare other timestamps with
 * that window.
 */
package com.jalriren.controls.ELD.Report;

import com.jalriren.controls.ELD.DataDictionary.ELDDateTime;
import com.jalriren.controls.ELD.DataDictionary.StartTime24HourPeriod;
import com.jalriren.controls.ELD.DataDictionary.TimeZoneOffset;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

//day start, end, in UTC timestamp
public class EventLogTime implements Serializable {
	public ELDDateTime start= new ELDDateTime();
	public ELDDateTime end=new ELDDateTime();

	public EventLogTime() {
		initEventLogTime(0, null, null);
	}

	public EventLogTime(long timestamp) {
		initEventLogTime(timestamp, null, null);
	}

	public EventLogTime(long timestamp, StartTime24HourPeriod start_time_period, TimeZoneOffset tz_offset) {
		initEventLogTime(timestamp, start_time_period, tz_offset);
	}

	/**
	 * A timestamp of 0 means the current UTC time, and with no start period the day begins at
	 * midnight.
	 */
	private void initEventLogTime(long timestamp, StartTime24HourPeriod start_time_period, TimeZoneOffset tz_offset) {
		long ts;
		if (timestamp == 0)
			ts = TimeUtl.getUTCTimeMSec();
		else
			ts = timestamp;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts);
		if (tz_offset != null) {
			String gmt_id = tz_offset.gmtIdGetter();
			RuleUtil.e("MyDebugggggggg","use tzOffset timzone:"+ gmt_id);
			c.setTimeZone(TimeZone.getTimeZone(gmt_id));
		}
		else {

			RuleUtil.e("MyDebuggggggg"," use default timeZone:"+TimeZone.getDefault());
			c.setTimeZone(TimeZone.getDefault());
		}
		if (start_time_period != null) {
			c.set(Calendar.MINUTE, start_time_period.minuteGetter());
			c.set(Calendar.HOUR_OF_DAY, start_time_period.hourGetter());
		}
		else {
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
		}
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		long ts_start = c.getTimeInMillis();
		// Example with a 06:00 start: a timestamp at 03:00 local falls before that day's 06:00, so
		// the window runs from 06:00 the previous day to 06:00 that date. At 09:00 it would run
		// from 06:00 that date to 06:00 the next day.
		if (ts_start <= ts) {	//current timestamp is in the same day
			start.timeSetter(c);
			RuleUtil.d("EventRec", "It's in the same day");
			c.add(Calendar.HOUR_OF_DAY, 24);
			end.timeSetter(c);
		} else {
			end.timeSetter(c);
			c.add(Calendar.HOUR_OF_DAY, -24);
			RuleUtil.d("EventRec", "it's in the previous day");
			start.timeSetter(c);
		}
	}

	/**
	 * Joins each bound's date text and its millisecond timestamp, start first.
	 */
	public String fileNameGetter() {
		return start.YMDGetter() + "_" + start.ts + "-" + end.YMDGetter() + "_" + end.ts;
	}

	public String htmlGetter() {
		return start.YMDGetter();
	}


	public long startTimestamp() {
		return start.ts;
	}

	/**
	 * The window is half-open: a timestamp equal to start counts, one equal to end does not, and 0
	 * means now.
	 */
	public boolean sameWorkDayIsTrue(long timestamp){
		long ts=timestamp;
		if(ts==0)
			ts= TimeUtl.getUTCTimeMSec();
		return ts>=start.ts
				&&ts<end.ts;
	}
	/**
	 * Returns 0 inside the window, a positive count of whole 24-hour periods for earlier times and
	 * a negative count for later ones, measured from start and truncated. For example, 30 hours
	 * before start gives 1 and 30 hours after start gives -1.
	 */
	public int dayDifference(long timestamp) {
		int day_diff;
		long ts = TimeUtl.getUTCTimeMSec(timestamp);
		if(ts >= start.ts) {
			if(ts < end.ts)
				day_diff = 0;
			else    //after current day
				day_diff = -(int)((ts - start.ts) / 86400000L);

		} else
			day_diff = (int)((start.ts - ts) / 86400000L);

		return day_diff;
	}
}
