/*
 * Shows a notifications console that is rebuilt about once a second while the screen is in the
 * foreground. A Handler runnable calls loadTableData, which clears the row list and refills it
 * from rule-break warnings, the GPS lock, the GPS and location-mode check, and the location and
 * OBD service messages. Each row is a map with keys such as "type", "image" and "comment".
 * onResume starts the cycle, and onPause stops it and releases the location tracker. Tapping a GPS
 * warning row offers the system location settings, and tapping the lock row offers to unlock when
 * the lock allows it.
 */
package com.jalriren.hawk_android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalriren.controls.LockControl;
import com.jalriren.data_model.Warning;
import com.jalriren.hawk_android.services.KBServiceWrapper;
import com.jalriren.helpers.ActivityHelper;
import com.jalriren.helpers.UIHelper;
import com.jalriren.local.Terms;
import com.jalriren.rules.CheckResult;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class NotificationsActivity extends AppCompatActivity implements
        ActionBar.OnNavigationListener {

	static final String TAG = NotificationsActivity.class.getName();
	static final boolean TEST_LOG_GPS = false;
	private static ListView tableView;
	/**
	 * Checked before each reschedule. While it stays false, the refresh loop keeps reposting
	 * itself.
	 */
	volatile boolean shutdown = false;

	/**
	 * Last value read from Settings.Secure.LOCATION_MODE, compared with GPS_MODE ordinals. It
	 * starts at off (0).
	 */
	private int gps_mode = GPS_MODE.LOCATION_MODE_OFF.ordinal();

	private Handler myHandler = new Handler();

    protected MyApplication app;

	private GpsLocationTracker gpsLocationTracker;

	/**
	 * Each run refreshes the table, then reposts itself 1000 ms after the uptime read at the
	 * start, which gives about one refresh per second until removeCallbacks in onPause.
	 */
	private Runnable updateTimerMethod = new Runnable() {
		long uptime;

		public void run() {
			uptime = SystemClock.uptimeMillis();
			if (!shutdown) {
				loadTableData();

				myHandler.postAtTime(updateTimerMethod, uptime + 1000);
			}
		}
	};
	/**
	 * Configuration changes are passed to super unless the new orientation is landscape.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Ignore orientation change because I want to keep the same layout
	    // when orientation changed.
	    if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
		    super.onConfigurationChanged(newConfig);
	    }
	}	
	private ConsoleListviewAdapter tableAdapter;
	
	private ArrayList<HashMap<String, Object>> datarows;
    private static Singleton singleton;
	/**
	 * The constant order matches Android's LOCATION_MODE values 0 to 3, so ordinals compare
	 * directly with the value read from the setting.
	 */
	enum GPS_MODE {LOCATION_MODE_OFF, LOCATION_MODE_SENSORS_ONLY,
		LOCATION_MODE_BATTERY_SAVING, LOCATION_MODE_HIGH_ACCURACY};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Let the action bar overlay the content
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// The overlay feature is requested before setContentView, which window features require.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);

        singleton = Singleton.getInstance();
        app = (MyApplication) getApplication();

        // Set up references.
		tableView = (ListView) findViewById(R.id.tableView);
		
		// This list is given to the adapter and is later cleared and refilled in place rather than
		// replaced.
		datarows = new ArrayList<HashMap<String, Object>>();

		tableAdapter = new ConsoleListviewAdapter(datarows, this);

        tableView.setAdapter(tableAdapter);

        tableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // see if we need to do anything different based on the type.
                if (!datarows.get(position).containsKey("checkResult"))
                {
                    HashMap<String, Object> data = datarows.get(position);
                    String type = (String) data.get("type");
                    String subtype = (String) data.get("subtype");
                    String image = (String) data.get("image");

                    // check type
                    if (type.equals("gps_warning")) {
                        launchLocationSetting();
                    } else if (type.equals("gps_lock")) {
                        launchGpsLock();
                    }

                }

            }
        });



        setTitle(getString(R.string.violations));
        // The unlock prompt is offered once at creation, and only if the lock is ready.
        launchGpsLock();
		UIHelper.dismissKeyboard(this, tableView);
		
	}

	private void loadRuleBreaks()
	{
		// datarows is handed to the coordinator first, so any rows it adds come before the lock
		// row.
		singleton.singletonCoordinator.hasWarningToShow(datarows);

	}

    /**
     * Adds at most one warning row. An invalid GPS fix takes precedence; otherwise the row reports
     * a location mode below high accuracy or a failure to read the mode.
     */
    private void loadGpsWarning() {
        String msg = null;

        trackGpsLocation();

        // check GPS received
        if(!singleton.gpsIsValid()) {
            // A failure inside getStr is caught and printed, which leaves msg null so no row is
            // added.
            try {
                msg = Terms.TERMS.WARN_GPS_CANNOT_FIND_VALID_GPS_LOC.getStr();
            }
            catch(NullPointerException e) {
                e.printStackTrace();
            }


        }
        else {

            try
            {
                int gps_accuracy = Settings.Secure.getInt(getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_MODE);

                // Example: mode 2 (battery saving) differs from 3, so the high-accuracy warning is
                // set.
                if(gps_accuracy != GPS_MODE.LOCATION_MODE_HIGH_ACCURACY.ordinal()) {
                    msg = Terms.TERMS.WARN_GPS_LOCATION_MODE_NOT_IN_HIGH_ACCURACY.getStr();
                }

                // critical!!!
                if(gps_accuracy < gps_mode) {
                    singleton.setCurrentLocation(null);
                }

                gps_mode = gps_accuracy;

            }
            catch (Exception e)
            {
                e.printStackTrace();
                msg = Terms.TERMS.WARN_GPS_FAIL_TO_GET_LOC_MODE.getStr();
            }
        }

        // The row is typed "gps_warning" so that tapping it opens launchLocationSetting.
        if(msg != null) {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            entry.put("type", "gps_warning");
            entry.put("image", "circle_high_priority");
            entry.put("comment", msg);
            datarows.add(entry);
        }


    }

    /**
     * Adds one row with the service's console message. A null wrapper or a null message adds
     * nothing, and a null img falls back to the high-priority icon.
     */
    private void loadServiceMsg(KBServiceWrapper serviceWrapper, String msg_type, String img) {
        if(serviceWrapper != null) {
            String msg = serviceWrapper.getConsoleMsg();

            if(msg != null) {
                HashMap<String, Object> entry = new HashMap<String, Object>();
                entry.put("type", msg_type);
                if(img == null) {
                    entry.put("image", "circle_high_priority");
                }
                else {
                    entry.put("image", img);
                }

                entry.put("comment", msg);
                datarows.add(entry);

            }
        }
    }

    /**
     * Without a valid location the tracker reads one from GPS or the network, once a visit, and
     * asks for the location settings when both are off.
     */
    private void trackGpsLocation() {
        // The tracker stays non-null until onPause, so at most one is created per foreground
        // visit, even while GPS stays invalid across ticks.
        if(!singleton.gpsIsValid() && gpsLocationTracker == null) {
            gpsLocationTracker = new GpsLocationTracker(this, this);
            Location location = gpsLocationTracker.getLocation();
            if(location != null) {
                singleton.latitude = location.getLatitude();
                singleton.longitude = location.getLongitude();
                singleton.currentLocationTimeStamp = gpsLocationTracker.getTimeStamp();
                singleton.setCurrentLocation(location);
            }
        }
    }

    private void loadLocMessage() {
        loadServiceMsg(singleton.locationServiceWrapper, "loc_message", "console_gps");
    }

    private void loadObdMessage() {
        loadServiceMsg(singleton.obdServiceWrapper, "obd_message", null);
    }

    /**
     * The lock row holds the lock status under "gps_lock" in place of an image or comment, and it
     * appears only while a lock is held.
     */
    private void loadGpsLock() {
        LockControl lockControl = singleton.getLockControl();
        if(lockControl.hasLock()) {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            entry.put("type", "gps_lock");
            entry.put("gps_lock", lockControl.getLockStatus());
            datarows.add(entry);
        }
    }

    private void launchGpsLock() {
        final LockControl lockControl = singleton.getLockControl();
        // The prompt appears only when a lock is held and ready to unlock. Unlock calls
        // lockControl.unlock, and Cancel just closes the dialog.
        if(lockControl.hasLock() && lockControl.readyToUnlock()) {
            String msg = lockControl.getUnlockMsg();
            AlertDialog.Builder mAlertDialog= new AlertDialog.Builder(this);
            // Setting Dialog Title

            mAlertDialog.setTitle(getString(R.string.gps_lock));
            // Setting Dialog Message
            mAlertDialog.setMessage(msg);
            // on pressing unlock button
            mAlertDialog.setPositiveButton(getString(R.string.unlock), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    lockControl.unlock();

                }
            });

            mAlertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog mcreateDialog=mAlertDialog.create();
            mcreateDialog.show();
        }
    }

	/**
	 * Function to show settings alert dialog On pressing Settings button will
	 * lauch Settings Options
	 * */
	private void launchLocationSetting()
	{
		String title = null;
		String message = null;

		// gps_mode holds the mode from the last loadGpsWarning read. Example: for 2, the message
		// embeds "LOCATION_MODE_BATTERY_SAVING", which is values()[2].toString(), the constant's
		// name.
		if(gps_mode == GPS_MODE.LOCATION_MODE_OFF.ordinal()) {
			title = getString(R.string.gps_disabled);
			message = getString(R.string.gpt_not_enabled);
		}
		else if((gps_mode == GPS_MODE.LOCATION_MODE_SENSORS_ONLY.ordinal())
            	|| (gps_mode == GPS_MODE.LOCATION_MODE_BATTERY_SAVING.ordinal())) {
			title = getString(R.string.not_in_high_accuracy_mode);

			message = String.format("%s %s. %s", getString(R.string.location_mode_is_in),
                    GPS_MODE.values()[gps_mode].toString(), getString(R.string.do_you_want_to_change_it));

		}
		showSettingsAlert(title, message);
	}

	private void showSettingsAlert(String title, String message) {
		System.out.println("Enter showSettingsAlert.");
		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
		// Setting Dialog Title

		mAlertDialog.setTitle(title);

		// Setting Dialog Message
		mAlertDialog.setMessage(message);

		// On pressing Settings button
		mAlertDialog.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Opens the system location source settings through
				// ActivityHelper.tryStartActivity.
				Intent mIntent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ActivityHelper
                        .tryStartActivity(mIntent, NotificationsActivity.this);
			}
		});

		// on pressing cancel button
		mAlertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog mcreateDialog=mAlertDialog.create();

		// Showing Alert Message
		mcreateDialog.show();
		System.out.println("Exit showSettingsAlert.");
	}

	/**
	 * Rows are cleared and rebuilt each tick: rule breaks, the GPS lock, then the GPS warning and
	 * the location and OBD services' messages.
	 */
	private void loadTableData() {
		// Cleared in place on every tick so rows never accumulate, and the keyboard is dismissed
		// again on each refresh.
		datarows.clear();
		
		UIHelper.dismissKeyboard(this, tableView);
		
		loadRuleBreaks();
		loadGpsLock();
		loadGpsWarning();
		loadLocMessage();
		loadObdMessage();


        // The adapter is notified once, after every loader has run, so the list redraws once per
        // tick.
        tableAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		// Returns false: navigation items are not handled here.
		return false;
	}
	
    // When user presses the back button, not destroy the screen
	@Override
	public void onBackPressed() {
	}


	protected void onResume() {

		super.onResume();
        // Records a screen hit through the application before the refresh restarts.
        app.analyzeScreenHit("Notification Screen");

		resumeStuff();
	}
	
	public void onPause() {
		super.onPause();
		
		// Removing the callbacks stops refreshes while paused. The tracker is stopped and nulled
		// so trackGpsLocation can create a new one after resume.
		if(myHandler != null)
			myHandler.removeCallbacks(updateTimerMethod);
		if(gpsLocationTracker != null) {
			gpsLocationTracker.stopUsingGps();
			gpsLocationTracker = null;
		}
	}

	private void resumeStuff() {
		
		// A zero delay starts the loop. The direct loadTableData call fills the table right away,
		// before the runnable's first run.
		myHandler.postDelayed(updateTimerMethod, 0); 
		
        loadTableData();
	}

	/**
	 * For each check result, copies its timestamp, event name, severity string and description
	 * into a new Warning appended to warningArray. Empty input adds nothing.
	 */
	private void fillWarningsFromCheckResult(ArrayList<Warning> warningArray, 
			ArrayList<CheckResult> checkResults) {
		for(CheckResult result : checkResults) {
				Warning warning = new Warning();
				warning.date = result.getTimeStampMilliSec();
				warning.name = result.getEventName();
			    warning.severity = result.getSevString();
			    warning.comment = result.getSpecDesc();
			warningArray.add(warning);
		}
	}


	@Override 
	protected void onDestroy() {

		super.onDestroy();

	}

	
}
