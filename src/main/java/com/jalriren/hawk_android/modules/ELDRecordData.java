/*
 * Connects to a Bluetooth ELD device and shows its broadcasts on views the caller supplies.
 * Construction starts a scan at once; the scan callback connects to the first device reported, the
 * connection callback writes connected or disconnected status, and the data callback numbers each
 * broadcast in the log view and, for data records, fills location, speed, VIN, engine hours,
 * odometer and engine state. All view updates are posted through mHandler. The public view fields
 * must be assigned before any callback runs, since the callbacks write to them directly.
 */
package com.jalriren.hawk_android.modules;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalriren.hawk_android.R;
import com.jalriren.hawk_android.Singleton;
import com.sollaria.eldblelib.EldBleConnectionStateChangeCallback;
import com.sollaria.eldblelib.EldBleDataCallback;
import com.sollaria.eldblelib.EldBleError;
import com.sollaria.eldblelib.EldBleScanCallback;
import com.sollaria.eldblelib.EldBroadcast;
import com.sollaria.eldblelib.EldBroadcastTypes;
import com.sollaria.eldblelib.EldDataRecord;
import com.sollaria.eldblelib.EldManager;
import com.sollaria.eldblelib.EldScanObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.UUID;

public class ELDRecordData {

    private final static int REQUEST_BASE = 100;
    /**
     * Request code passed to EnableBluetooth when a scan reports Bluetooth is off; it equals 101.
     */
    private final static int REQUEST_BT_ENABLE = REQUEST_BASE + 1;

    public TextView mStatusView;
    public TextView mDataView;
    public ScrollView mScrollView;
    /**
     * Running number of broadcasts received; it is incremented before use, so the first log line
     * reads 1.
     */
    public int count = 0;
    private Boolean exit = false;
    private ProgressDialog progressDialog;
    private Boolean mServicesDiscovered;

    private Handler mHandler;
    private Handler mDiscoverServicesHandler;

    public TextView lat;
    public TextView lng;
    public TextView speed;
    public TextView vin;
    public TextView engineHour;
    public TextView odometer;
    public TextView state;

    private Context context;
    private UUID eldUUID;
    private EldManager mEldManager;

    private static final long SCAN_PERIOD = 10000;
    private static final Boolean START_SCAN = true;
    private static final Boolean STOP_SCAN = false;
    private Singleton singleton;
    private Boolean mScanning;

    private EldBleDataCallback bleDataCallback = new EldBleDataCallback() {
        @Override
        public void OnDataRecord(final EldBroadcast dataRec, final EldBroadcastTypes RecordType) {
            mHandler.post(new Runnable() {
                public void run() {
                    // Incremented on the handler's thread, so numbering follows the order in which
                    // the posted runnables run.
                    count++;
                    mDataView.append(count + ". " + RecordType + "\n");
                    // Keeps the newest log line in view after each append.
                    mScrollView.fullScroll(View.FOCUS_DOWN);

                    if (RecordType == EldBroadcastTypes.ELD_DATA_RECORD) {
                        EldDataRecord rec = (EldDataRecord) dataRec;
                        // Each field is formatted by a string resource taking the record's value
                        // as its argument.
                        lat.setText(context.getString(R.string.eld_lat, rec.getLattitude()));
                        lng.setText(context.getString(R.string.eld_lng, rec.getLongitude()));
                        speed.setText(context.getString(R.string.eld_speed, rec.getSpeed()));
                        vin.setText(context.getString(R.string.eld_vin, rec.getVin()));
                        engineHour.setText(context.getString(R.string.eld_engine_hour, rec.getEngineHours()));
                        odometer.setText(context.getString(R.string.eld_odometer, rec.getOdometer()));
                        state.setText(context.getString(R.string.eld_state, rec.getEngineState()));
                    }
                }
            });
        }
    };

    private EldBleScanCallback bleScanCallbackList = new EldBleScanCallback() {
        @Override
        public void onScanResult(ArrayList deviceList) {
            if (deviceList != null && !deviceList.isEmpty()) {
                // Only the first device found is used; an empty list is skipped.
                EldScanObject so = (EldScanObject) deviceList.get(0);
                String strDevice = so.getDeviceId();

                // Subscribes to the six listed broadcast types; each is logged by type, but the
                // detail fields are filled only for ELD_DATA_RECORD.
                mEldManager.ConnectToELd(
                        bleDataCallback,
                        EnumSet.of(
                                EldBroadcastTypes.ELD_BUFFER_RECORD,
                                EldBroadcastTypes.ELD_CACHED_RECORD,
                                EldBroadcastTypes.ELD_FUEL_RECORD,
                                EldBroadcastTypes.ELD_DATA_RECORD,
                                EldBroadcastTypes.ELD_DRIVER_BEHAVIOR_RECORD,
                                EldBroadcastTypes.ELD_ENGINE_PARAMETERS_RECORD),
                        bleConnectionStateChangeCallback,
                        strDevice);
            }
        }
    };

    private EldBleConnectionStateChangeCallback bleConnectionStateChangeCallback = new EldBleConnectionStateChangeCallback() {
        @Override
        public void onConnectionStateChange(final int newState) {
            mHandler.post(new Runnable() {
                public void run() {
                    // States other than connected and disconnected, such as connecting, leave the
                    // status text unchanged.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        mStatusView.setText(R.string.eld_connected);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        mStatusView.setText(R.string.eld_disconnected);
                    }
                }
            });
        }
    };

    /**
     * Must be built on a thread with a Looper, usually the main thread, since the Handler created
     * here binds to that thread.
     */
    public ELDRecordData(Context appContext) {
        context = appContext;
        singleton = Singleton.getInstance();
        // The device's callbacks come on a Bluetooth thread; the views are set on this one.
        mHandler = new Handler();

        if (hasBlePermissions() && areLocationServicesEnabled(context)) {

        }

        // The manager is created and the scan started regardless of the permission and location
        // result above.
        mEldManager = EldManager.GetEldManager(context, "123456789A");
        ScanForEld();
    }

    public boolean hasBlePermissions() {
        // True if either fine or coarse location permission is granted.
        return (ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(context,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED);
    }

    public boolean areLocationServicesEnabled(Context context) {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // If a provider check throws, that provider and any not yet checked stay counted as
        // disabled.
        try {

            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Either GPS or network location being enabled is enough to return true.
        if (!gps_enabled && !network_enabled) {
            return false;
        }
        return true;
    }

    private void ScanForEld() {
        // Only BLUETOOTH_NOT_ENABLED is acted on, by asking to enable Bluetooth with request code
        // 101; other statuses are ignored and the scan is not retried.
        EldBleError scanStatus = mEldManager.ScanForElds(bleScanCallbackList);
        if (scanStatus == EldBleError.BLUETOOTH_NOT_ENABLED) {
            mEldManager.EnableBluetooth(REQUEST_BT_ENABLE);
        }
    }


}
