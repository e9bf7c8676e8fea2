package com.jalriren.hawk_android.services;

import com.jalriren.controls.location.LocationServiceControl;

/**
 * Binds KBLocationService with a fresh LocationServiceControl, enables its history and starts its
 * timer with delay 200 and period 5000 once the service connects.
 */
public class LocationServiceWrapper extends KBServiceWrapper<KBLocationService,LocationServiceControl> {
	
	private final int LOC_CTRL_DELAY = 200;
	private final int LOC_CTRL_PERIOD = 5000;
	
	public LocationServiceWrapper() {
		super(KBLocationService.class);
	}
	
	public void onLocalSrvConnected(KBLocationService localService) {
    	
		mServiceControl.setEnableHistory(true);
		mServiceControl.startTimer(LOC_CTRL_DELAY, LOC_CTRL_PERIOD);

	}

	public void initServiceControl() {
		mServiceControl = new LocationServiceControl();
	}
}
