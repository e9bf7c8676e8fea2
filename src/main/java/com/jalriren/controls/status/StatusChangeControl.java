/*
 * Holds the fixed list of status options, one per status code string, and finds the option that
 * matches the current status. init must run before any lookup, because the list is created there.
 * A lookup matches by code when a code is given, and by display name only when the code is null.
 * When nothing matches, it returns the Off Duty option.
 */
package com.jalriren.controls.status;

import com.jalriren.rules.RuleUtil;

import java.util.ArrayList;

public class StatusChangeControl {
	private ArrayList<StatusChangeOption> statusOptions;
	
	public void init() {
		this.statusOptions = new ArrayList<StatusChangeOption>();
		this.statusOptions.add(new StatusChangeOption().init("OF", "Off Duty"));
		this.statusOptions.add(new StatusChangeOption().init("ON", "On Duty"));
		this.statusOptions.add(new StatusChangeOption().init("SL", "Sleeping"));
		this.statusOptions.add(new StatusChangeOption().init("DR", "Driving"));
		this.statusOptions.add(new StatusChangeOption().init("OF_PC", "Personal Use"));
		this.statusOptions.add(new StatusChangeOption().init("OF_SB", "Start Break"));
		this.statusOptions.add(new StatusChangeOption().init("ON_YM", "Yard Move"));
		this.statusOptions.add(new StatusChangeOption().init("ON_FL", "Fueling"));
		this.statusOptions.add(new StatusChangeOption().init("ON_CB", "Break Check"));
		this.statusOptions.add(new StatusChangeOption().init("ON_MA", "Maintenance"));
		this.statusOptions.add(new StatusChangeOption().init("ON_PR", "Pre-Trip"));
		this.statusOptions.add(new StatusChangeOption().init("ON_PO", "Post-Trip"));
		this.statusOptions.add(new StatusChangeOption().init("ON_PF", "Pre-Trip & Fueling"));
		this.statusOptions.add(new StatusChangeOption().init("ON_SS", "Shift Start"));
		this.statusOptions.add(new StatusChangeOption().init("OF_SE", "Shift End"));
		this.statusOptions.add(new StatusChangeOption().init("OF_CT", "Cycle Reset"));
		this.statusOptions.add(new StatusChangeOption().init("OF_ST", "Shift Reset"));
		this.statusOptions.add(new StatusChangeOption().init("OF_WU", "Off Duty Wake UP"));
		
	}
	
	/**
	 * When currentStatusCode is non-null, currentStatusName is ignored, even if the code matches
	 * nothing. Both matches ignore case, for example "of_pc" finds the Personal Use option.
	 */
	public StatusChangeOption getStatusOption(String currentStatusName, String currentStatusCode) {
		StatusChangeOption option;
		for (int i = 0; i < this.statusOptions.size(); i++) {
			option = this.statusOptions.get(i);
			if(currentStatusCode != null) {
				if (option.code.toString().equalsIgnoreCase(currentStatusCode)) {
					return option;
				}
			} else if (currentStatusName != null) {
				if (option.name.equalsIgnoreCase(currentStatusName)) { 
					return option;
				}
			}
		}
		// Unmatched input, including two nulls, falls back to a lookup by name, which depends on
		// an option named "Off Duty" staying in the list built by init.
		RuleUtil.d("Bug", "null status option????");
		option = this.getStatusOption("Off Duty", null);
		return option;
	}
}
