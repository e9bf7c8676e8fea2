package com.jalriren.controls.location;

import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.controls.singleton.StampData;
import com.jalriren.routes.RouteContainer;
import com.jalriren.routes.RouteControl;
import com.jalriren.routes.RouteLocation;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.util.ArrayList;
import java.util.Random;

// This is to mimic gps signal
//
public class LocationSimu {
	static final String TAG = LocationSimu.class.getName();
	// simulation timer
	SimplePollingTimer simuTimer = new SimplePollingTimer();
	// simu route
	RouteLocation currentRouteLocation, nextTarget;
	ArrayList<RouteLocation> route;
	int currentIdx;
	long prevMileage = 0, currentMileage = 0;
	double distNextTarget = 0;
	
	// add demo of rounte control in SW database
	RouteControl demoRouteControl;
	SingletonCoordinator singletonCoordinator;
	// constructor
	public LocationSimu(SingletonCoordinator singletonCoordinator){
		this.singletonCoordinator = singletonCoordinator;
	}

	/**
	 * First call only builds the route and returns without moving; after that the position changes
	 * at most once per 20 seconds of polling.
	 */
	private void simuLocation() {
		// A null current location is the sole signal that the route has not been built yet.
		if (currentRouteLocation == null) {
			// initial simu values
			initRouteLocation();
		} else {
			// simulate by timer
			if (simuTimer.isTimeout(20000,true)) {
				if (singletonCoordinator.isSimulateOBD()) {
					simuByOBD();
				} else {
					randomSimu();
				}
				// always set timestamp to now even when lat/lon not changed
				currentRouteLocation.timestamp = TimeUtl.getUTCTimeMSec();
			}
		}
	}

	// retrieve route from SW database
	private void getRouteList() {
		// Any failure, including a route with fewer than two points, leaves route null so the
		// caller falls back to a generated route.
		try {
			if(demoRouteControl==null){
				demoRouteControl = new RouteControl();
			}
			// get route from database
			final String json_str = singletonCoordinator.getSingletonIntf().getRouteJsonById(null);  // null to get default route
			// convert JASON route string to RouteList data object			
			final RouteContainer routeContainer = demoRouteControl.newRouteContainerFromRouteJSON(json_str);			
			// Needs at least two locations, since the first becomes the current position and the
			// second the first target.
			route = routeContainer.getRouteLocations();			
			RuleUtil.d(TAG, "Get route with size:"+route.size());	
			currentIdx=0;
			currentRouteLocation = route.get(currentIdx);
			currentIdx++;
			nextTarget = route.get(currentIdx);
		} catch (Exception e) {
			RuleUtil.exception(TAG, "getRouteList", e);
			route = null;
		}
	}

	/**
	 * When the stored route cannot be loaded, a straight-ish 32-point route is generated between
	 * two fixed coordinates.
	 */
	private void initRouteLocation() {
		// get route from database
		getRouteList();
		if (route == null) {
			RuleUtil.d(TAG, "can't get route from database, create a random one");
			currentRouteLocation = new RouteLocation();
			currentRouteLocation.speed = 1.0f;			
			currentRouteLocation.longitude = -123.3657;
			currentRouteLocation.latitude = 48.4222;
			currentRouteLocation.timestamp = TimeUtl.getUTCTimeMSec(0);			
			nextTarget = new RouteLocation();
			nextTarget.latitude = 49.2827;
			nextTarget.longitude = -123.1207;
			initRoute();
		}
	}
	/**
	 * Builds start, 30 jittered intermediate points, then the fixed target, and restarts at index
	 * 1.
	 */
	private void initRoute(){
		RouteLocation next = currentRouteLocation;
		route = new ArrayList<RouteLocation>();
		route.add(next);
		// 30 nodes, randomly
		double bearing = currentRouteLocation.getBearingTo(nextTarget);
		double totalDist = currentRouteLocation.distance(nextTarget);
		// Each step is one thirtieth of the total distance, truncated to whole units when passed
		// on.
		double eachDist = totalDist / 30;
		RuleUtil.d(TAG, "total dist:" + totalDist + " bearing:" + bearing);
		for (int i = 0; i < 30; i++) {
			// step towards the target with a bearing jitter of +/-10 degrees
			next = next.nextRandom((int) eachDist, RuleUtil.randInt((int) bearing - 10, (int) bearing + 10));
			route.add(next);
		}
		route.add(nextTarget);
		currentRouteLocation = route.get(0);
		nextTarget = route.get(1);
		distNextTarget = currentRouteLocation.distance(nextTarget);
		currentIdx = 1;
	}
	
	/**
	 * Returns null at the end of the route, which callers treat as nothing left to skip to.
	 */
	RouteLocation getNextNextTarget(){
		RouteLocation nextRouteLocation = null;
		if(currentIdx+1<route.size()){
			nextRouteLocation = route.get(currentIdx+1);
		}
		return nextRouteLocation;
			
	}
	/**
	 * Advances the target when moving away from it or within 100 m of it, or skips ahead when the
	 * following point is already closer.
	 */
	private RouteLocation getNextTarget(RouteLocation currentLoc) {
		RouteLocation nextTarget;
		if (route == null || route.isEmpty()) {
			nextTarget = this.nextTarget;
		} else {
			double dist = currentLoc.distance(this.nextTarget);  // dist to the current next target
			RuleUtil.d(TAG, "Distance to next:" + dist);
			// distNextTarget holds the previous distance, so a larger value now means the position
			// has passed the target.
			if (dist > distNextTarget || dist < 100) {
				// if you are getting far away or you are close enough (100 m) to the current next target, 
				// go to next one in the route
				changeNextTarget(currentLoc);
				distNextTarget = currentLoc.distance(this.nextTarget);
				nextTarget = this.nextTarget;
			} else {
				// check if the next next target is shorter, then change
				RouteLocation next_next = getNextNextTarget();
				if(next_next!=null){
					// if this is not known, it could be the end of the route
					double dist_next_next = currentLoc.distance(next_next);
					if( dist_next_next< dist ){						
						changeNextTarget(currentLoc);	
						distNextTarget = dist_next_next;
						return this.nextTarget;						
					}
				}
				distNextTarget = dist;					
				nextTarget = this.nextTarget;
			}
		}
		return nextTarget;
	}
	
	/**
	 * Once the index reaches the route size the target stays on the last location and later calls
	 * change nothing.
	 */
	private void changeNextTarget(RouteLocation currentRouteLocation) {
		// get next target
		if (currentIdx < route.size()) {
			currentIdx++;
			RuleUtil.d(TAG, "change to idx:" + currentIdx);
			if (currentIdx < route.size()) {  
				// check if currentIdx is the last location in the route 
				nextTarget = route.get(currentIdx);
			} 
		}
	}
	/**
	 * Moves along the route by the odometer difference since the previous call; the first reading
	 * only sets the baseline.
	 */
	private void simuByOBD(){
		
		StampData stampData = singletonCoordinator.getSingletonDataStore().stampDataByTimestampGetter(0);
		// read current mileage
		currentMileage = stampData.totalMileageMeterGetter();
		RuleUtil.e(TAG, "Current mileage:"+singletonCoordinator.getSingletonDataStore().currentTotalOdoMeterGetter());		
		int mileage_change = 0;
		// A zero baseline means no reading yet, so the first move is 0 m.
		if(prevMileage!=0){
			mileage_change = (int)(currentMileage - prevMileage);  // meter
			prevMileage = currentMileage;			
		} else{
			prevMileage = currentMileage;
		}
		RuleUtil.e(TAG, "Mileage changed:" + mileage_change);
		// after 1st gps location, get next location 
		RouteLocation next = getNextTarget(currentRouteLocation);
		double dir = currentRouteLocation.getBearingTo(next);
		
		RouteLocation.changToNextLoc(currentRouteLocation,dir,mileage_change);			
		RuleUtil.d(TAG,"Bearing:"+dir+" Next lat:"+currentRouteLocation.latitude + " lng: "+currentRouteLocation.getLongitude());
		
	}
	/**
	 * Drifts only north and east by up to 0.0001 degrees per axis, wrapping back when past the
	 * limits.
	 */
	private void randomSimu() {
		Random random = new Random();
		// random longitude movement
		currentRouteLocation.longitude += random.nextDouble() / 10000;
		if (currentRouteLocation.longitude >= 180d)
			currentRouteLocation.longitude = 129.9;
		// random latitude movement
		currentRouteLocation.latitude += random.nextDouble() / 10000;
		if (currentRouteLocation.latitude >= 70d)
			currentRouteLocation.latitude = 34.0;
	}
	
	public RouteLocation getLocation() {
		simuLocation();
		return currentRouteLocation;
	}
}
