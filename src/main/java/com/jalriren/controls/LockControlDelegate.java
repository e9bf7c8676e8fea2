/*
 * Combines the SMS and preference interfaces that LockControl needs from its host.
 */
package com.jalriren.controls;

import com.jalriren.controls.intf.PreferenceIntf;
import com.jalriren.controls.intf.SmsIntf;

public interface LockControlDelegate extends SmsIntf, PreferenceIntf {
	
}
