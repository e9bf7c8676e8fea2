/*
 * Connects to an ELD over BLE through the library's EldManager and copies live vehicle data into
 * the shared Singleton. connectELD starts a scan. The scan callback takes the first device found,
 * connects by its ID, updates the progress dialog and dismisses it about a second later. Data
 * records arrive on the library's callback and are posted to the UI thread, where ELD_DATA_RECORD
 * values overwrite Singleton fields. A disconnect notice clears the connection flag and the
 * position. The context must be an Activity, because both callbacks cast it to call runOnUiThread.
 */
package com.jalriren.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.jalriren.controls.constant.Cfg;
import com.jalriren.hawk_android.Singleton;
import com.sollaria.eldblelib.EldBleConnectionStateChangeCallback;
import com.sollaria.eldblelib.EldBleDataCallback;
import com.sollaria.eldblelib.EldBleError;
import com.sollaria.eldblelib.EldBleScanCallback;
import com.sollaria.eldblelib.EldBroadcast;
import com.sollaria.eldblelib.EldBroadcastTypes;
import com.sollaria.eldblelib.EldCachedDataRecord;
import com.sollaria.eldblelib.EldCachedPeriodicRecord;
import com.sollaria.eldblelib.EldDataRecord;
import com.sollaria.eldblelib.EldDriverBehaviorRecord;
import com.sollaria.eldblelib.EldFirmwareUpdateCallback;
import com.sollaria.eldblelib.EldManager;
import com.sollaria.eldblelib.EldScanObject;

import java.util.ArrayList;
import java.util.EnumSet;

public class ELDHelper {

    /**
     * Request code given to EnableBluetooth when a scan reports Bluetooth turned off.
     */
    private static final int REQUEST_BT_ENABLE = 101;
    private static final int REQUEST_BASE = 100;
    private EldManager mEldManager;
    private Context context;
    private ProgressDialog progressDialog;

    private Singleton singleton;

    public ELDHelper(Context context, ProgressDialog progressDialog) {
        this.context = context;
        this.progressDialog = progressDialog;
        singleton = Singleton.getInstance();
        if (hasBlePermissions() && areLocationServicesEnabled(this.context)) {
        }
        // The manager is created whatever the permission and location state, and its API and
        // firmware versions are copied into the singleton at once.
        mEldManager = EldManager.GetEldManager(context, "123456789A");
        singleton.apiVersion = mEldManager.GetApiVersion();
        singleton.firmwareVersion = mEldManager.GetFirmwareVersion();
    }

    /**
     * Either fine or coarse location is enough for this check to pass.
     */
    public boolean hasBlePermissions() {
        // At least one of these permissions must be granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check for location services.
     */
    public boolean areLocationServicesEnabled(Context context) {
        // Stays false when a provider check throws, because the exception is caught and only
        // printed.
        boolean result = false;
        LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try {
            if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER) || locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                result = true;
        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;
    }

    private void ScanForEld() {
        EldBleError bleError = mEldManager.ScanForElds(bleScanCallbackList);
        // Only BLUETOOTH_NOT_ENABLED is acted on, and the scan is not restarted after asking to
        // enable Bluetooth.
        if (bleError == EldBleError.BLUETOOTH_NOT_ENABLED) {
            mEldManager.EnableBluetooth(REQUEST_BT_ENABLE);
        }
    }

    private EldBleScanCallback bleScanCallbackList = new EldBleScanCallback() {
        @Override
        public void onScanResult(ArrayList deviceList) {
            if (deviceList != null) {
                // Only the first device in the list is used, so with several ELDs in range the
                // first one reported gets the connection.
                EldScanObject so = (EldScanObject) deviceList.get(0);
                String strDevice = so.getDeviceId();
                singleton.eldDeviceID = strDevice;
                progressDialog.setMessage("ELD found now connecting to ELD ....");
                boolean isConnected = connectEldByDeviceId(singleton.eldDeviceID);
                if (isConnected) {
                    progressDialog.setMessage("Eld Connected Successfully");
                } else {
                    progressDialog.setMessage("Cannot connect Eld. Please try again");
                }

                // The tick interval equals the total, so the timer just waits about one second
                // before onFinish, which leaves the final message on screen briefly.
                countDownTimer(1000);

            } else {
                progressDialog.setMessage("Cannot find ELD device");
                countDownTimer(1000);
            }
        }
    };


    /**
     * Subscribes to six broadcast types, all delivered to bleDataCallback, while connection
     * changes go to bleConnectionStateChangeCallback. Any exception from the library is caught and
     * reported as false.
     */
    public boolean connectEldByDeviceId(String strDevice) {
        boolean res = false;
        try {
            res = mEldManager.ConnectToELd(bleDataCallback, EnumSet.of(EldBroadcastTypes.ELD_BUFFER_RECORD, EldBroadcastTypes.ELD_CACHED_RECORD, EldBroadcastTypes.ELD_FUEL_RECORD, EldBroadcastTypes.ELD_DATA_RECORD, EldBroadcastTypes.ELD_DRIVER_BEHAVIOR_RECORD, EldBroadcastTypes.ELD_ENGINE_PARAMETERS_RECORD), bleConnectionStateChangeCallback, strDevice);
        } catch (Exception e) {
        }
        return res;
    }


    private EldBleDataCallback bleDataCallback = new EldBleDataCallback() {
        @Override
        public void OnDataRecord(final EldBroadcast dataRec, final EldBroadcastTypes RecordType) {

            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() { // dataRec holds the broadcast data from the ELD

                    if (RecordType == EldBroadcastTypes.ELD_DATA_RECORD) {
                        // The odometer is stored before isConnectedWithELD is set, so the first
                        // record of a connection can seed odoStart from it.
                        singleton.eldOdometer = ((EldDataRecord) dataRec).getOdometer();
                        // On the first data record after connecting, today's log is fetched again.
                        // If it has at most two events, odoStart is set from the odometer through
                        // Cfg.kmToMeter, treating the log as just begun.
                        if (!singleton.isConnectedWithELD) {
                            singleton.drivingLogForToday = singleton.getLogForToday();
                            if (singleton.drivingLogForToday != null) {
                                if (singleton.drivingLogForToday.getEvents().size() <= 2)
                                    singleton.drivingLogForToday.odoStart = Cfg.kmToMeter(singleton.eldOdometer);
                            }

                        }

                        // Set after the seeding step, so later records on the same connection do
                        // not reset odoStart.
                        singleton.isConnectedWithELD = true;

                        singleton.eldSpeed = ((EldDataRecord) dataRec).getSpeed();
                        singleton.latitude = ((EldDataRecord) dataRec).getLattitude();
                        singleton.longitude = ((EldDataRecord) dataRec).getLongitude();
                        singleton.eldVin = ((EldDataRecord) dataRec).getVin();
                        singleton.eldState = ((EldDataRecord) dataRec).getEngineState() + "";
                        singleton.eldEngineHour = ((EldDataRecord) dataRec).getEngineHours();
                        singleton.batteryVoltage = ((EldDataRecord) dataRec).getVoltage();
                        singleton.tripDistance = ((EldDataRecord) dataRec).getTripDistance();
                        // The firmware version is read again on each data record.
                        singleton.firmwareVersion = mEldManager.GetFirmwareVersion();

                    } else if (RecordType == EldBroadcastTypes.ELD_CACHED_RECORD) {
                        EldCachedDataRecord rec = (EldCachedDataRecord) dataRec;
                        if (rec instanceof EldCachedPeriodicRecord) {
                            rec.getEngineHours();
                            ((EldCachedPeriodicRecord) rec).getUnixTime();
                        }

                    } else if (RecordType == EldBroadcastTypes.ELD_DRIVER_BEHAVIOR_RECORD) {
                        EldDriverBehaviorRecord rec = (EldDriverBehaviorRecord) dataRec;
                        if (rec instanceof EldDriverBehaviorRecord) {
                            rec.getAbsStatus();
                        }
                    }
                }
            });
        }
    };

    private EldBleConnectionStateChangeCallback bleConnectionStateChangeCallback = new EldBleConnectionStateChangeCallback() {
        @Override
        public void onConnectionStateChange(final int newState) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    // Connecting only shows a toast. Disconnecting clears the flag and zeroes the
                    // position, then asks the manager to disconnect; other states are ignored.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        Toast.makeText(context, "Eld Connected Successfully", Toast.LENGTH_LONG).show();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        singleton.isConnectedWithELD = false;
                        singleton.latitude = 0.0;
                        singleton.longitude = 0.0;
                        disconnectedELD();
                    }
                }
            });
        }
    };

    /**
     * Puts ELD fields back to placeholder values (empty ID, "N/A" text, zero readings) and shows a
     * toast.
     */
    private void resetDiagnosticData() {
        singleton.isConnectedWithELD = false;
        singleton.eldDeviceID = "";
        singleton.eldSpeed = 0;
        singleton.eldVin = "N/A";
        singleton.eldState = "N/A";
        singleton.eldEngineHour = 0;
        singleton.eldOdometer = 0;
        singleton.batteryVoltage = 0;
        singleton.tripDistance = 0;
        Toast.makeText(context, "Eld Disconnected", Toast.LENGTH_LONG).show();
    }


    public void disconnectedELD() {
        mEldManager.DisconnectEld();
    }

    public void updateFirmware() {
        // Status strings from the update are shown as long toasts through fwUpdateCallback.
        mEldManager.StartUpdate(fwUpdateCallback, null);
    }

    private EldFirmwareUpdateCallback fwUpdateCallback = new EldFirmwareUpdateCallback() {
        @Override
        public void onUpdateNotification(String status) {
            Toast.makeText(context, "Update Status: " + status,
                    Toast.LENGTH_LONG).show();
        }
    };

    public void connectELD() {
        ScanForEld();
    }

    private void countDownTimer(int timeInterval) {
        new CountDownTimer(timeInterval, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            // Clearing isELDPopUpOpen together with the dismissal lets a new ELD popup open
            // afterwards.
            public void onFinish() {
                progressDialog.dismiss();
                singleton.isELDPopUpOpen = false;
            }
        }.start();
    }

}
