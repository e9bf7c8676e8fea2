/*
 * Host services for GPS and duty logging: SMS and preferences, today's event names and times, duty
 * and cycle timing, log summaries, notifications, and the stored locations read back as a JSON
 * array. The two constants name the preference store and the key that hold those locations.
 */
package com.jalriren.controls;

import com.jalriren.controls.intf.PreferenceIntf;
import com.jalriren.controls.intf.SmsIntf;
import com.jalriren.rules.Summary;

import org.json.JSONArray;

public interface LogGPSControlDelegate extends SmsIntf, PreferenceIntf {
    public static String LOCATION_PREF_NAME = "GPSLocations";
    public static String LOCATION_KEY = "locations";
    
	String getEventNameFromToday(int num_of_event_till_today);
	long getEventTimeFromToday(int num_of_event_till_today);
	int getEventNumToday();
	long getLastTimeOnDutyMSec();
	int getCycleRemainedSec();
	void startMonitorSignificantChange();
    Summary getLogSummary();
    void notify(String msg);
    JSONArray getGPSLocations();
    void startLocationService();
    void stopLocationService();
}
