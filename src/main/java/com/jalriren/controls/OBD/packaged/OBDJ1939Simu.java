/*
 * Produces simulated OBD page frames while the simulated engine is on. setSingletonDataStore must
 * run first, because it seeds the odometer and engine-second totals each simulation step starts
 * from, and getSimuData reads the store. Each getSimuData call advances the SimuCaseMgr scenario,
 * loads its OBDData into the PagesJ1939 set, overlays fixed tell-tale states, and returns one
 * page.
 */
package com.jalriren.controls.OBD.packaged;

import com.jalriren.controls.OBD.OBDData;
import com.jalriren.controls.OBD.simu.SimuCaseMgr;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.rules.RuleUtil;

public class OBDJ1939Simu {
	final String TAG = OBDJ1939Simu.class.getName();

	/**
	 * Passed unchanged to getPageData on every call, since nothing here reassigns it.
	 */
	int simuPageIdx = -1;
	long totalMeter = 0;
	int totalEnHrSec = 0;
	PagesJ1939 pagesSimu = new PagesJ1939();
	SimuCaseMgr simuCaseMgr;
	TellTaleStatus tellTaleStatusSimu;
	SingletonDataStore singletonDataStore;

	OBDJ1939Simu(){
	}
	
	public void setSingletonDataStore(SingletonDataStore
			singletonDataStore){
		this.singletonDataStore = singletonDataStore;
		totalMeter = singletonDataStore.currentTotalOdoMeterGetter();
		RuleUtil.d(TAG, "Get total meter:" + totalMeter);
		totalEnHrSec = singletonDataStore.currentEngHrSecGetter();
		RuleUtil.d(TAG, "GEt total engine sec:" + totalEnHrSec);

	}
	
	public void setSimuJ1708(){
		pagesSimu.useJ1708 = true;
	}
	
	private boolean isEngineOn(){
		return simuCaseMgr.getEngineOn();
	}
	
	/**
	 * The buffer is built once, sized from the packaged layout. The six fixed statuses are
	 * rewritten on each call, and the whole block is copied in at the first tell-tale byte index.
	 */
	private void simuTellTale(){
		if (tellTaleStatusSimu == null){
			tellTaleStatusSimu = new TellTaleStatus(
					OBDJ1939PackagedData.PACKAGE_BYTE.getTotalTellTaleBytes());
		}
		
		tellTaleStatusSimu.setStatus(1, 
				TellTaleStatus.TELL_TALE_ST.RED);
		
		tellTaleStatusSimu.setStatus(2, 
				TellTaleStatus.TELL_TALE_ST.YELLOW);

		tellTaleStatusSimu.setStatus(3, 
				TellTaleStatus.TELL_TALE_ST.INFO);
		
		tellTaleStatusSimu.setStatus(5, 
				TellTaleStatus.TELL_TALE_ST.YELLOW);

		tellTaleStatusSimu.setStatus(14, 
				TellTaleStatus.TELL_TALE_ST.INFO);
		
		tellTaleStatusSimu.setStatus(15, 
				TellTaleStatus.TELL_TALE_ST.RED);
		
		pagesSimu.updateBytesByIdx(
				tellTaleStatusSimu.getTellTaleBytes(),
				OBDJ1939PackagedData.PACKAGE_BYTE.TELLTALE_ST_1_BLOCK_ID.byteIdx,
				OBDJ1939PackagedData.PACKAGE_BYTE.getTotalTellTaleBytes());
		
	}
	
	public byte[] getSimuData() {
		// Created on first use and registered with the coordinator so both share one manager, then
		// given the coordinator's current case.
		if(simuCaseMgr == null){
			simuCaseMgr = new SimuCaseMgr();
			singletonDataStore.singletonCoordinatorGetter()
			.setSimuCaseMgr(simuCaseMgr);
			simuCaseMgr.setSimuCaseEnum(singletonDataStore.
					singletonCoordinatorGetter().simuCaseEnumGetter());
		}
		byte[] ret  = null;		
		// With the engine off this returns null. When isToSimu is false the pages are not
		// refreshed, so the last loaded values are sent again.
		if(isEngineOn()){
			if(simuCaseMgr.isToSimu()){
				simuCaseMgr.runSimu(totalMeter, totalEnHrSec);
				OBDData obdData = simuCaseMgr.getSimuOBDData();
				pagesSimu.OBDDataSetter(obdData);

				if (!singletonDataStore.singletonCoordinatorGetter()
						.isSimulateObdJ1708()) {
					simuTellTale();
				}
				simuCaseMgr.displaySimuData();
			}
			ret =  pagesSimu.getPageData(simuPageIdx);
		}
		return ret;
	}
}
