/*
 * Keeps a shared Singleton supplied with the device location by running a watchdog-driven Google
 * Play Services fused-location client from the base service's repeating main task. Fused updates
 * reach LocationServiceListener, which converts each one to a RouteLocation and hands it to the
 * LocationServiceControl. On every loop, myMainTask reads the control's last active location back
 * into the singleton, and falls back to the client's last known fix when the singleton is still
 * empty. A timer restarts the client when no location or connection has arrived within the reset
 * timeout. A fail counter in the listener decides when reconnectApi calls connect.
 */
package com.jalriren.hawk_android.services;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.controls.location.LocationServiceControl;
import com.jalriren.hawk_android.MyApplication;
import com.jalriren.hawk_android.R;
import com.jalriren.hawk_android.Singleton;
import com.jalriren.routes.RouteLocation;
import com.jalriren.rules.RuleUtil;

import java.util.Calendar;

public class KBLocationService extends KBService {
	
	final String TAG = KBLocationService.class.getName();
	
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/**
	 * Both intervals are 1000 ms, so updates are requested about once per second and never faster.
	 */
	private static final long UPDATE_INTERVAL = 1000;// in milisecond
	private static final long FASTEST_INTERVAL = 1000;// in milisecond
	/**
	 * Passed to setSmallestDisplacement, which takes meters, so an update is delivered only after
	 * a move of at least 10 m.
	 */
	private static final float LOC_MIN_CHANGE = 10f;

	/**
	 * Last singleton location that test() saw; it is compared against on the next loop so the log
	 * line is written only when the location changes.
	 */
	Location locSingletonLast = null;
	/**
	 * Watchdog for the client: it is reset on every new location, on every connect and on each
	 * restart, and it is checked in initiateGPS.
	 */
	SimplePollingTimer gpsResetTimer = new SimplePollingTimer();
	/**
	 * 2*60*1000 = 120000 ms, so the client is restarted after two minutes without a location or a
	 * connect.
	 */
	int GPS_RESET_TIMEOUT = 2*60*1000; // in mili
	int gpsResetTimeout = GPS_RESET_TIMEOUT;
	
	
	/**
	 * Written only by checkLocationManager and read in onConnected to pick a branch; it starts
	 * true, so it stays true until onResume has checked the providers.
	 */
	boolean locationEnabled = true; 

	// Define an object that holds accuracy and frequency parameters
	private LocationRequest mLocationRequest = null;
    private GoogleApiClient mGoogleApiClient = null;
    private LocationServiceListener locationServiceListener = null;
		
	public KBLocationService() {
		super();
	}
	
	public void onMyCreate() {
		RuleUtil.t(TAG, " hdjdkd, created!!");
		RuleUtil.now("?????????? location service crated!!!");
	}

	public void onMyDestroy() {
		RuleUtil.t(TAG,"I'm destroyed");
		if(mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	
	/**
	 * Returns true for the same reference, including both null; returns false when exactly one is
	 * null; otherwise compares latitude and longitude with exact double equality, so any tiny
	 * difference counts as a new location.
	 */
	boolean isSameLocation(Location loc1,Location loc2) {
		boolean result = false;
		if(loc1 == loc2) {
			result = true;
		} else 
		if(loc1 ==null || loc2==null) {
			result = false;
		} else {
			if( (loc1.getLatitude() == loc2.getLatitude()) && 
				(loc2.getLongitude() == loc1.getLongitude()) ) {
				result = true;
			} else {
				result = false;
			}
		}
		
		return(result);
	}
	
	int loopCnt;
	/**
	 * Logs the singleton's location, numbered by loopCnt, only when it differs from the one seen
	 * on the previous call. A change to null is logged as well.
	 */
	private void test() {
		
		Location loc = singleton.getCurrentLocation(); 
		
		if(isSameLocation(loc,locSingletonLast) == false) {
			
			locSingletonLast = loc;
			RuleUtil.t(TAG, "Loop "+loopCnt++);
			if(loc != null) {
				RuleUtil.t(TAG, "Get lat:"+loc.getLatitude()+ " -- "+loc.getLongitude() );
			} else {
				RuleUtil.t(TAG, "location is nullllll");
			}
		} 

		
		
	}
	
	/**
	 * Depends on initiateGPS having already created both the listener and the client. Each call
	 * consumes one pending reconnect from the listener's counter, so connect is called only as
	 * many times as failures and resets have been recorded.
	 */
	private void reconnectApi() {
		if(this.locationServiceListener.needToReconnect()) {
			RuleUtil.t(TAG, "try to connect GoogleApiClient");
			mGoogleApiClient.connect();
		}
	}
	
	@Override
	public void sendMessage(String msg) {
		RuleUtil.t(TAG, "todo");
	}
	

	@Override
	public boolean isSrvEnabled() {
		return(true);
	}
	
	private void resetGpsTimer() {
		gpsResetTimer.reset();
	}
	
	/**
	 * The order matters: initiateGPS creates the control, listener and client that reconnectApi
	 * and getLocFromSrvCtrl use. The control's location is copied into the singleton before test()
	 * logs it.
	 */
	public void myMainTask() {

		if(singleton==null) singleton = Singleton.getInstance();
		
		initiateGPS();
		reconnectApi();
		getLocFromSrvCtrl();
		test();
		
		// Falls back to the client's last known fix only when neither the control nor an earlier
		// loop has given the singleton a location.
		if(singleton.getCurrentLocation()==null) {
			
			getLastBestLocation();
			
		}
	}
	
	/**
	 * Writes the same singleton fields as getLocFromSrvCtrl, but takes its fix straight from the
	 * fused provider instead of from the control.
	 */
	public void getLastBestLocation() {
		// Without either permission, permission is only requested from the current activity; the
		// last-location lookup below is skipped.
		if ( ActivityCompat.checkSelfPermission( singleton.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED 
			&& ActivityCompat.checkSelfPermission( singleton.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
			
    		MyApplication myapp = (MyApplication) getApplication();

        	if(myapp.mCurrentActivity != null) {

        		ActivityCompat.requestPermissions(myapp.mCurrentActivity, new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION, 
					Manifest.permission.ACCESS_COARSE_LOCATION
				}, 1);
        		
        	}
        	return;
        }

        // getLastLocation needs a connected client; until onConnected has run, this leaves the
        // singleton unchanged.
        if(mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
        	return;
        }
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);


        if(location != null) {

	      	singleton.setCurrentLocation(location);
	
	        singleton.latitude = location.getLatitude();
	        singleton.longitude = location.getLongitude();
		

	        // Converts the fix time in epoch milliseconds to a Date through the shared cal field,
	        // so the timestamp reflects the fix time rather than the time of the call.
	        cal.setTimeInMillis(location.getTime());
	        singleton.currentLocationTimeStamp = cal.getTime();
	        
	        RuleUtil.d(TAG," get new GPS Location time:"+cal.getTime());
		    singleton.saveNewGPSLocation();
	      
	
	    }

	}
	
	/**
	 * Refreshes locationEnabled before connecting, so onConnected sees the current provider state.
	 */
	public void onResume() {
        checkLocationManager();
        // Connect the client.
        mGoogleApiClient.connect();
    }
	
	/** check if location service was enabled*/
    private void checkLocationManager()
    {
        LocationManager lm = (LocationManager) getBaseContext().getSystemService(getBaseContext().LOCATION_SERVICE);
        // Location counts as disabled only when both the GPS and the network providers are off; a
        // toast then asks the user to enable location services.
        if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled (LocationManager.NETWORK_PROVIDER))
        {
        	locationEnabled = false;
            Toast.makeText(getBaseContext(), getString(R.string.enable_location_services), Toast.LENGTH_SHORT).show();
        } else locationEnabled = true;
    }
    
    private Calendar cal = Calendar.getInstance(); 

    
    
    public LocationServiceControl getLocSrvControl() {
    	return((LocationServiceControl)serviceControl);
    }
    
    /**
     * Copies whatever location the control reports as last active into the singleton and saves it.
     * When no control is registered, or the control has no location, the singleton is left as it
     * was.
     */
    private void getLocFromSrvCtrl() {

    	RouteLocation r_loc = null;
    
    	if(serviceControl != null ) {
 	    	r_loc = getLocSrvControl().getLastActiveLoc();
		    if(r_loc !=null) {
		    	RuleUtil.t(TAG, "Get activeLoc from Control");
		    }
    	}
    	
	    Location location =  getLocation(r_loc);
	    
	    if(location != null){
	    		    	
	      	singleton.setCurrentLocation(location);
	
	        singleton.latitude = location.getLatitude();
	        singleton.longitude = location.getLongitude();
		

	        cal.setTimeInMillis(location.getTime());
	        singleton.currentLocationTimeStamp = cal.getTime();
	        
	        RuleUtil.d(TAG," get new GPS Location time:"+cal.getTime());
		    singleton.saveNewGPSLocation();
	      

	    }
    }
    
    /**
     * Converts a fused fix into the control's RouteLocation, keeping latitude, longitude, speed
     * and time.
     */
    RouteLocation getRLocation(Location location) {

	    RouteLocation r_loc = new RouteLocation( 
	    			   location.getLatitude(), 
	    			   location.getLongitude(), 
	    			   location.getSpeed(),
	    			   location.getTime() 
	    			   );
	    
	    return(r_loc);

    }
    
    /**
     * Reverse of getRLocation, but only latitude, longitude and time are copied, so the speed is
     * lost. The provider name is TAG, and a null input gives null.
     */
    Location getLocation(RouteLocation r_loc) {
    	
    	Location location = null;
    	
	    if(r_loc != null) {

	    	location = new Location(TAG);
	    	
	    	location.setLatitude(r_loc.getLatitude());
	    	location.setLongitude(r_loc.getLongitude());
	    	location.setTime(r_loc.getTime());
	    }

	    return(location);
    }
    
    
    /**
     * Creates the control if none was registered, then builds or restarts the client. The restart
     * happens on the first call, when the client is null, and after the watchdog timeout.
     */
    private void initiateGPS() {

    	if(serviceControl == null ) {
    		serviceControl = new LocationServiceControl();
    	}
    	
    	// Example: a fix at t=0 and none after it; on the first loop after t=120000 ms isTimeout
    	// is true, and the existing client is torn down and rebuilt here.
    	if(mGoogleApiClient ==null || this.gpsResetTimer.isTimeout(gpsResetTimeout)) {
    		if(mGoogleApiClient != null) {
    			if(serviceControl != null ) { 
    				getLocSrvControl().incGpsResetCnt();
    			} else {
    				if(serviceControl == null ) {
    					serviceControl = new LocationServiceControl();
    				}

    				RuleUtil.e(TAG, "Creat new Location Service Control to handle null??");
    			}
	    		// Disconnecting and bumping the listener's counter make reconnectApi, later in
	    		// this same loop, call connect again. The one-second sleep blocks the main task
	    		// thread before that happens.
	    		mGoogleApiClient.disconnect();
	    		if(locationServiceListener!= null) {
	    			locationServiceListener.setNeedToReset();
	    		}
	    		sleepMilliSec(1000);
	    		
	    	}
	    	/** reset timer, the disconnected client will be reconnected */
	    	RuleUtil.now("?????????????restart location service....");
    		// The timer is reset before the permission check, so when permission is missing the
    		// block is not re-entered for another full timeout.
    		this.resetGpsTimer();
    	
	    	if(locationServiceListener == null) locationServiceListener = new LocationServiceListener();
	    	// The client is built only once and reused across restarts; later restarts just
	    	// disconnect it and connect it again.
	    	if(mGoogleApiClient == null) {
	    		
		    	// Create the API client instance once
		    	mGoogleApiClient = new GoogleApiClient.Builder(singleton.getAppContext())
		                .addConnectionCallbacks(locationServiceListener)
		                .addOnConnectionFailedListener(locationServiceListener)
		                .addApi(LocationServices.API)
		                .build();
		    	
	    	}
	    		
	    	if ( ActivityCompat.checkSelfPermission( singleton.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED 
	    		&& ActivityCompat.checkSelfPermission( singleton.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
	        	
	    		MyApplication myapp = (MyApplication) getApplication();
	    		
	        	if(myapp.mCurrentActivity != null) {
	        	
	        	ActivityCompat.requestPermissions(myapp.mCurrentActivity, new String[] {
				        Manifest.permission.ACCESS_FINE_LOCATION, 
				        Manifest.permission.ACCESS_COARSE_LOCATION
				}, 1);
	        	}
	            return;
	        }
	    	
	    	if(mLocationRequest == null) {
		        mLocationRequest = LocationRequest.create()
		                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
		                .setInterval(UPDATE_INTERVAL)
		                .setFastestInterval(FASTEST_INTERVAL);
	    	}
	        // Set on every pass, not only on creation, so the 10 m displacement always applies to
	        // the request used by reqLocationUpdates.
	        mLocationRequest.setSmallestDisplacement(LOC_MIN_CHANGE);
	    	
	        RuleUtil.t(TAG,"create google api");

    	}
        
    }
    
    
    
    
    /**
     * listen to client callbacks 
     * */
	class LocationServiceListener implements GoogleApiClient.ConnectionCallbacks,
 	   GoogleApiClient.OnConnectionFailedListener,
 	   LocationListener {
	    
	    /**
	     * Receives fused updates once reqLocationUpdates has registered this listener.
	     */
	    @Override
	    public void onLocationChanged(Location location) {
		RuleUtil.d(TAG, "onLocationChanged");
		handleNewLocation(location);
	    }
	
	    ConnectionResult  connectionResult = null;
	    Location locationLast = null;
	
	    /**
	     * Resetting the watchdog here is what keeps initiateGPS from restarting the client while
	     * updates keep arriving.
	     */
	    private void handleNewLocation(Location location) { // location can not be null here.
	    	
	    	resetGpsTimer();

	    	RuleUtil.t(TAG, "Get new location");
	    	RuleUtil.now("?????????? 222222: get new loc:"+location);
	    	if(serviceControl != null) {
	    		RuleUtil.t(TAG, "Put object in location service control");
	    		serviceControl.putObj(getRLocation(location));
	    	}
	    	
	    }
	
	    @Override
	    public void onConnectionSuspended(int i) {
	        Log.i(TAG, "Location service suspended");
	    }
	
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			
			
			
			RuleUtil.now("?????????? + googleLocaservic failed :"+connectionResult);
			
			RuleUtil.d(TAG, "Location service connection failed: "+connectFailCounter);
			RuleUtil.t(TAG,connectionResult.toString());
			// Only the most recent failure result is kept.
			this.connectionResult = connectionResult;
			String toast_msg = null;
			
			// Codes 2 and 1 get the upgrade and install messages; any other code shows no toast
			// but is still counted.
			if(connectionResult.getErrorCode() == 2) {
				toast_msg = "Please upgrade google play service";
			}
			
			if(connectionResult.getErrorCode() == 1) {
				toast_msg = "Please install google play service";
			}
			
			if(toast_msg != null){
				Toast.makeText(getBaseContext(), toast_msg, Toast.LENGTH_SHORT).show();
			}
			
			
			// One more pending reconnect, so the next main-task loop calls connect again.
			this.connectFailCounter++;
			
		}
		
		/** reconnection will be attempted if request is larger then 0*/
		int connectFailCounter = 1;
		
		
		/**
		 * Called on each watchdog restart to queue one reconnect. connectFailCounter starts at 1,
		 * so the first loop after the client is created connects without any failure having
		 * occurred.
		 */
		public void setNeedToReset() {
			
			
			connectFailCounter++;

		}
		
		/**
		 * Consumes one pending reconnect per call. Example: the counter is 1, a failure raises it
		 * to 2, and the next two calls return true and leave it at 0, after which calls return
		 * false until another failure or reset.
		 */
		boolean needToReconnect() {
			boolean result = false;
			if(connectFailCounter>0) {
				this.connectFailCounter--;
				result = true;
			}
			return(result);
		}
		
		
		
		/**
		 * Registers this listener for fused updates on the client, using mLocationRequest from
		 * initiateGPS. Without either location permission it only asks the current activity and
		 * returns.
		 */
		public void reqLocationUpdates() {
			
			if ( ActivityCompat.checkSelfPermission( singleton.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED 
				&& ActivityCompat.checkSelfPermission( singleton.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
	    		
	    		MyApplication myapp = (MyApplication) getApplication();
	    		
	        	if(myapp.mCurrentActivity != null) {
	        	
	        	ActivityCompat.requestPermissions(myapp.mCurrentActivity, new String[] {
					        Manifest.permission.ACCESS_FINE_LOCATION, 
					        Manifest.permission.ACCESS_COARSE_LOCATION
					 }, 1);
	        	}
	            return;
	        }
			
			
			try {
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
			} catch(java.lang.NullPointerException null_e) {
				null_e.printStackTrace();
			}
		}
		
		/** some locaiton setup can be done after google service connected */
		@Override
		public void onConnected(Bundle dataBundle) {
			
			// Resetting the watchdog on connect gives the client a full timeout to deliver its
			// first update.
			RuleUtil.d(TAG, "Google Location Service connected");
			RuleUtil.now("????????? logcaton service connected!!!!");
			
			resetGpsTimer();
			
			// With providers disabled, it goes straight to the update request and skips seeding
			// from the last known fix.
			if(locationEnabled == false) { // location providers are disabled
	
				this.reqLocationUpdates();
				
	        } else { // if enable...
	        	
	        	RuleUtil.t(TAG, "Location service connected");
	
	        	if ( ActivityCompat.checkSelfPermission( singleton.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED 
	    			&& ActivityCompat.checkSelfPermission( singleton.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
		    		
		    		MyApplication myapp = (MyApplication) getApplication();
					
		        	if(myapp.mCurrentActivity != null) {
		        	
		        		ActivityCompat.requestPermissions(myapp.mCurrentActivity, new String[] {
		        				Manifest.permission.ACCESS_FINE_LOCATION, 
		        				Manifest.permission.ACCESS_COARSE_LOCATION
		        			 	}, 1);

		        	}
		        	
		            return;
		        }
	        	// Seeds the control with the last known fix, when there is one, before live
	        	// updates start arriving.
	        	Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
	        	if(location != null) {
	        		this.handleNewLocation(location);
	        	}
	
				RuleUtil.d(TAG, "Send request for new location");
				this.reqLocationUpdates();
	        }
			
		}
	
	}   
	
}
