/*
 * Reads the device position through the platform LocationManager, preferring GPS and falling back
 * to the network provider, and caches the last known fix, its coordinates and the time of the
 * read. The constructor runs getLocation once. Callers then read getLatitude, getLongitude,
 * getTimeStamp and canGetLocation, and call getLocation again to refresh, because the listener
 * callbacks are empty. A disabled provider triggers a settings dialog at most once per case, and
 * missing permissions are requested through the application's current activity. stopUsingGps
 * unregisters the listener, and a nested dialog fragment shows a fixed no-location message.
 */
package com.jalriren.hawk_android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Created directly with a context and activity rather than started as a service; the permission
 * checks and the application come from that context.
 */
public class GpsLocationTracker extends Service implements LocationListener {

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATE = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_FOR_UPDATE = 1000 * 60 * 1; // 1 minute

    /**
     * mContext supplies the system service, the permission checks, the application and the dialog
     * theme; mActivity is stored but no method of this class reads it.
     */
    private Context mContext;
    private Activity mActivity;

    // Flag for GPS status
    private boolean isGpsEnabled = false;

    // Flag for network status
    private boolean isNetworkEnabled = false;

    // Flag for whether a location can be obtained
    private boolean canGetLocation = false;

    /**
     * Each flag limits its settings dialog to one showing per tracker. getLocation sets the flag
     * to true after showSettingsAlert returns, which overrides that method's reset to false.
     */
    private boolean gpsNetworkAlertSet = false;
    private boolean gpsAlertSet = false;
    private boolean networkAlertSet = false;

    /**
     * Last fix read by getLocation; the empty onLocationChanged never replaces it, so it changes
     * only when getLocation runs again.
     */
    private Location mLocation; // Location

    /**
     * Coordinates keep their previous values when mLocation becomes null, and are 0.0 before any
     * fix.
     */
    private double mLatitude; // Latitude

    private double mLongitude; // Longitude

    /**
     * Set at the end of every getLocation run that does not return early for permissions, even
     * when no fix was found.
     */
    private Date mTimeStamp;

    private LocationManager mLocationManager;

    /**
     * Construction already registers for updates and may show a settings dialog or ask for
     * permission, since getLocation runs here.
     */
    public GpsLocationTracker(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        getLocation();
    }

    public Location getLocation() {
        try {
            mLocationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

            isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, the cached location is dropped and canGetLocation reports
            // false.
            if (!isGpsEnabled && !isNetworkEnabled) {
                // Neither enabled, notify user.
                this.canGetLocation = false;
                mLocation = null;

                if (!this.gpsNetworkAlertSet) {
                    showSettingsAlert("GPS/Network");
                    this.gpsNetworkAlertSet = true;
                }

            } else {
                // True whenever either provider is on, even if permission is missing or no fix
                // exists yet.
                this.canGetLocation = true;
                if (isGpsEnabled) {
                    // get the location by gps

                    if (lacksLocationPermission()) {
                        // Returning null here skips the timestamp update and leaves mLocation as
                        // it was.
                        return null;
                    }
                    // Updates are requested with a minimum of 60000 ms (1000 * 60 * 1) and 10
                    // metres between them. Registering keeps the provider active, so later
                    // getLastKnownLocation calls can return newer fixes.
                    mLocationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_FOR_UPDATE,
                            MIN_DISTANCE_CHANGE_FOR_UPDATE, this);

                    if (mLocationManager != null) {
                        mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (mLocation != null) {
                            mLatitude = mLocation.getLatitude();
                            mLongitude = mLocation.getLongitude();
                        }
                        else if (this.isNetworkEnabled) {

                            // There is no cached GPS fix, so the network provider is registered
                            // and read as a fallback.
                            mLocationManager.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER,
                                    MIN_TIME_FOR_UPDATE,
                                    MIN_DISTANCE_CHANGE_FOR_UPDATE, this);

                            if (mLocationManager != null) {
                                mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                if (mLocation != null) {
                                    mLatitude = mLocation.getLatitude();
                                    mLongitude = mLocation.getLongitude();
                                }
                            }
                        }
                        else
                        {
                            // Reached only when GPS is on, has no cached fix and the network
                            // provider is off.
                            if (!this.networkAlertSet) {
                                showSettingsAlert("Network");
                                this.networkAlertSet = true;

                            }
                        }
                    }
                }
                else {
                    // GPS is off but network is on, so the user is prompted once to enable GPS,
                    // then the network provider supplies the fix.
                    if (!this.gpsAlertSet) {
                        showSettingsAlert("GPS");
                        this.gpsAlertSet = true;

                    }
                    if (lacksLocationPermission()) {
                        return null;
                    }
                    mLocationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_FOR_UPDATE,
                            MIN_DISTANCE_CHANGE_FOR_UPDATE, this);

                    if (mLocationManager != null) {
                        mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (mLocation != null) {
                            mLatitude = mLocation.getLatitude();
                            mLongitude = mLocation.getLongitude();
                            System.out.println("Network mLatitude: " + mLatitude);
                            System.out.println("Network mLongitude: " + mLongitude);

                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any exception is printed and swallowed; the method still stamps the time and returns
            // whatever mLocation held.
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        mTimeStamp = cal.getTime();
        return mLocation;
    }

    /**
     * Stop using GPS listener Calling this function will stop using GPS in your
     * app
     * */
    public void stopUsingGps(){
        // Listener removal is skipped when permission is missing, and in that case
        // lacksLocationPermission issues another permission request.
        if(mLocationManager != null){
            if (!lacksLocationPermission())
                mLocationManager.removeUpdates(GpsLocationTracker.this);
        }
    }

    /**
     * True when neither location permission is granted; it is then requested. Permission can only
     * be requested through an activity; with no current activity nothing is asked.
     */
    private boolean lacksLocationPermission() {
        // Counts as lacking only when both fine and coarse are denied; either one granted is
        // enough to proceed.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The application context must be a MyApplication, or the cast throws; request code 1
            // identifies this request in the activity's permission result callback.
            if (((MyApplication) mContext.getApplicationContext()).mCurrentActivity != null) {
                ActivityCompat.requestPermissions(((MyApplication) mContext.getApplicationContext()).mCurrentActivity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }
            return true;
        }
        return false;
    }

    /**
     * Function to get latitude
     * */
    public double getLatitude(){
        // Re-reads from the cached fix when one is present; otherwise the last stored value, or
        // 0.0, is returned.
        if(mLocation != null){
            mLatitude = mLocation.getLatitude();
        }

        return mLatitude;
    }

    /**
     * Function to get longitude
     * */
    public double getLongitude(){
        if(mLocation != null){
            mLongitude = mLocation.getLongitude();
        }

        return mLongitude;
    }

    /**
     * Time of the last completed getLocation read, not the fix's own time as reported by the
     * provider.
     */
    public Date getTimeStamp() {
        return mTimeStamp;
    }
    /**
     * Function to check GPS/wifi enabled
     *
     * @return boolean
     * */
    public boolean canGetLocation() {
        // Reflects the provider state seen by the last getLocation call; true when either provider
        // was enabled.
        return this.canGetLocation;
    }

    /**
     * Function to show settings alert dialog On pressing Settings button will
     * lauch Settings Options
     * */
    private void showSettingsAlert(String provider) {
        System.out.println("Enter showSettingsAlert.");

        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(
                new android.view.ContextThemeWrapper(mContext,R.style.Theme_TranslucentActionBar_ActionBar_Overlay));

        // Setting Dialog Title
        String title = String.format("%s Disabled", provider);
        // For provider "GPS" the title reads "GPS Disabled" and the message "GPS is not enabled.
        // Do you want to enable GPS?".
        mAlertDialog.setTitle(title);

        // Setting Dialog Message
        String message = String.format("%s is not enabled. Do you want to enable %s?", provider, provider);
        mAlertDialog.setMessage(message);

        // On pressing Settings button
        mAlertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Opens the system location source settings; the tracker does not re-read
                        // the location when the user returns.
                        mContext.startActivity(mIntent);
                    }
                });

        // On pressing cancel button
        mAlertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        AlertDialog mcreateDialog = mAlertDialog.create();
        mcreateDialog.show();

        // Clears the matching flag after showing; getLocation sets it back to true right after
        // this returns. The else branch covers "Network" and any other label.
        if(provider.equals("GPS/Network"))
        {
            gpsNetworkAlertSet = false;

        } else if(provider.equals("GPS"))
        {
            gpsAlertSet = false;
        }
        else
        {
            networkAlertSet = false;

        }

        System.out.println("Exit showSettingsAlert.");

    }

    /**
     * Empty, so delivered updates are ignored; fresh values come only from getLastKnownLocation
     * inside getLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Binding is not supported; the class is constructed and used as a plain object.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Shows a fixed no-location message with a single neutral button whose handler does nothing,
     * so tapping it just closes the dialog.
     */
    static public class LogCommentDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            String messageLine = "No GPS or Networks Available to Determine Location";

            builder.setNeutralButton(R.string.select, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                }
            });

            // Create text view holding the message
            TextView resultMessage = new TextView(getActivity().getApplicationContext());
            // Set the text size
            resultMessage.setTextSize(18);
            // Set the text
            resultMessage.setText(messageLine);
            // Finally center the text into the TextView
            resultMessage.setGravity(Gravity.CENTER);
            // Set the padding, otherwise it will be too close to the edges of the
            // screen
            resultMessage.setPadding(0, 20, 0, 0);
            // The custom TextView, built from the application context with 18 sp text and 20
            // pixels of top padding, takes the place of a plain dialog message.
            builder.setView(resultMessage);

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

}
