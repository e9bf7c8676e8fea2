package com.jalriren.controls.singleton.comp;

import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.rules.TimeUtl;

/** Vehicle ID related stuffs */

public class SingletonVID extends SingletonComp {

	public transient String vid = null;
	

	transient long timestampVidChanged = 0;              // the most recent time Vid was changed 
	transient long timestampChkVidChanged = 0;           

	public SingletonVID() {
		super();
	}
	
	
	@Override
	public void init(SingletonDataStore singletonDataStore) {
		super.init(singletonDataStore);
		
		this.vid = null;
	}
	
	/** 
	 * update to a new vid 
	 */
	public void updateVid(String vid) {
		
			
		// Matching ignores case, so a vid differing only in letter case keeps the old value and
		// timestamp; the first call after init always counts as a change.
		if ((this.vid == null) || !(this.vid.equalsIgnoreCase(vid))) {
			this.vid = vid;
			timestampVidChanged = TimeUtl.getUTCTimeMSec();
		}	
		
	}

	/** 
	 * Check if vid has changed since last Check Vid Changed, also book keep vid change
	 */
	public boolean vidChanged(long ts_query) {
		boolean ret = false;
		
		// Reports true at most once per instance: after the first change is seen,
		// timestampChkVidChanged stays non-zero and later changes are not reported.
		if ((timestampVidChanged != 0) &&
		    (timestampChkVidChanged == 0)) {
			ret = true;
			timestampChkVidChanged = TimeUtl.getUTCTimeMSec(ts_query);
		}
		
		return ret;
	}
	
	
}
