package com.jalriren.hawk_android.services;

import com.jalriren.controls.OBD.OBDControl;

/**
 * Binds KBBluetoothService with an OBDControl and starts the control's timer with delay 100 and
 * period 1500 once connected.
 */
public class OBDServiceWrapper extends KBServiceWrapper<KBBluetoothService,OBDControl> {
	
	
	static final int OBD_CTRL_DELAY = 100;
	static final int OBD_CTRL_PERIOD = 1500;
	
	public OBDServiceWrapper() {
		super(KBBluetoothService.class);
	}
	
    public void onLocalSrvConnected(KBBluetoothService localService) {
    	// mServiceControl must have been supplied through setmServiceControl, since
    	// initServiceControl is not overridden here.
    	mServiceControl.startTimer(OBD_CTRL_DELAY, OBD_CTRL_PERIOD);
    }
	
}
