/*
 * Handles one Bluetooth LE link to an ELD: scanning for it, connecting over GATT, sending short
 * text commands, rebuilding the records it notifies, and swapping firmware, diagnostic and debug
 * data with an HTTP server. One instance from GetEldManager holds all of this state. A scan fills
 * mEldDevice or deviceList, ConnectToELd opens GATT, and onServicesDiscovered picks the notify
 * characteristic that every later command writes to. Notified bytes are joined into
 * CRLF-terminated records and routed by eldBleState: normal records go to the data callback, while
 * flashing and debug lines go into blocking queues that worker threads drain. Commands need
 * eldConnected and a discovered characteristic, and each starts with the rolling txSeqNo byte;
 * while connected, a 10-second timer writes a watchdog command.
 */
package com.sollaria.eldblelib;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class EldManager {
    // The device maker's firmware, DTC and debug upload host: setting eld.device.server
    static final String UPDATE_SERVER = System.getProperty("eld.device.server", "http://127.0.0.1:8092");
    /**
     * Returned by GetApiVersion and placed at the head of every uploaded debug log.
     */
    private String apiVersion = "1.0.27";
    /**
     * Singleton built by GetEldManager; the worker threads and the scan and GATT callbacks reach
     * shared state through it.
     */
    private static EldManager mInstance = null;
    private EldBleDataCallback mEldBleDataCallback;
    private EldBleScanCallback mEldBleScanCallback;
    private EldBleConnectionStateChangeCallback mEldBleStateChangeCallback = null;
    /**
     * Shared compat scanner used to start scans; the stop path gets the scanner again through
     * getScanner().
     */
    private final static BluetoothLeScannerCompat bluetoothLeScanner = BluetoothLeScannerCompat.getScanner();
    private static final Boolean START_SCAN = true;
    private static final Boolean STOP_SCAN = false;
    /**
     * Set when a scan starts and cleared when it stops; an empty batch is reported only while this
     * is true, so an empty result reaches the caller once per scan.
     */
    private Boolean mScanning = false;
    /**
     * Target device, set by a single-device scan or taken from deviceList by id; its MAC also
     * gives the serial sent in every upload.
     */
    BluetoothDevice mEldDevice;
    BluetoothGatt mEldGatt;
    private BluetoothAdapter btAdapter;
    /**
     * Set true as soon as connectGatt is issued, before the link is actually up, and cleared on
     * disconnect; commands also need mNotifyCharacteristic, which exists only after service
     * discovery.
     */
    private Boolean eldConnected = false;
    /**
     * Last complete record, including its trailing CRLF, as cut out of partialString.
     */
    String fullRecord;
    /**
     * Bytes received after the last CRLF, kept until the next CRLF completes a record; cleared
     * when a notification's sequence byte skips a value.
     */
    String partialString = "";
    /**
     * True for ScanForElds, which reports a sorted device list; false for ScanForEld, which keeps
     * the first device found and reports it as a string.
     */
    private boolean scanListMode = false;
    /**
     * Raised when an update starts or when a record containing "Flash" arrives, and cleared when
     * the updater gives up or finishes.
     */
    private Boolean inFirmwareUpdate = false;
    private EldFirmwareUpdateCallback mEldFirmwareUpdateCallback;
    /**
     * Bounded queues between the GATT callback thread and the workers: updateMessageQ holds device
     * lines during flashing, writeSucceededQ holds one result per packet write, and debugDataQ
     * holds debug lines. add() on a full queue throws, and the callback then drops the line.
     */
    private BlockingQueue<String> updateMessageQ = new LinkedBlockingQueue<String>(100);
    private BlockingQueue<String> writeSucceededQ = new LinkedBlockingQueue<String>(10);
    private BlockingQueue<String> debugDataQ = new LinkedBlockingQueue<String>(20);
    /**
     * Only read here: the updater polls it for the location of the downloaded firmware file.
     */
    BlockingQueue<String> downloadStatusQ = new LinkedBlockingQueue<String>(5);
    EldFirmwareDownload downloader = null;
    /**
     * Handle returned by the downloader for the current firmware download; the updater passes it
     * back to CheckDownloadStatus.
     */
    long fwDownloadId = 0;
    /**
     * File size taken from available() on the freshly opened stream; it also sizes the mark, so
     * reset() can rewind to byte 0 during block retries.
     */
    int downloadFilesize = 0;
    /**
     * Result of the last CheckFirmwareUpdate: "0" when the server reports nothing newer, otherwise
     * the text it returned; it keeps its old value if the check fails.
     */
    String firmwareAvailable = "";
    /**
     * Set by the disconnect callback and cleared when an update starts; the updater checks it to
     * stop waiting on a device that is gone.
     */
    private boolean disconnectDetected = false;

    /**
     * Devices from the last list-mode scan, looked up by ConnectToELd when it is given a device
     * id.
     */
    private ArrayList<EldScanObject> deviceList = null;
    /**
     * Decides where each complete incoming record goes; the debug sender and the updater set it
     * back to ELD_NORMAL_DATA when they end.
     */
    private EldBleStates eldBleState = EldBleStates.ELD_NORMAL_DATA;

    Context mAppContext;
    Thread updateThread = null;

    /**
     * Stops DisconnectEld from running twice while a teardown is in progress;
     * delayedGattDisconnect clears it.
     */
    boolean pendingDisconnect = false;

    // Sequence number of the last notification received from the ELD
    byte btSeqId = 0;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * manager; watchdog ticks are posted here so the GATT write runs on that thread and not on the
     * Timer thread.
     */
    private Handler handler = new Handler();

    /**
     * Private, so only GetEldManager creates the instance. It also sets fields declared further
     * down: an empty subscription set, a pending startup debug request, and cleared sequence, DTC
     * and debug-timer state.
     */
    private EldManager(Context appContext, String apiKey) {
        inFirmwareUpdate = false;
        mAppContext = appContext;
        mNotifyCharacteristic = null;
        txSeqNo = 0;
        customerApiKey = apiKey;
        subscribedRecordTypes = EnumSet.noneOf(EldBroadcastTypes.class);
        dtcString = "";
        mDtcCallback = null;
        sendStartupDebug = true;
        startupDebugDate = 0;
        DebugTimer = 0;
    }

    /**
     * Returns the app's label: with no label resource (labelRes 0), it uses the non-localized
     * label text, otherwise it resolves the string resource. It is used to tag uploaded debug
     * logs.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Receive modes for onCharacteristicChanged: normal records go to callbacks, debug lines to
     * debugDataQ, and flashing lines to updateMessageQ.
     */
    private enum EldBleStates {
        ELD_NORMAL_DATA,
        ELD_DEBUG_DATA,
        ELD_FIRMWARE_UPDATE,
        ELD_UNKNOWN
    }
	
	/**
	 * Uploads one diagnostic record on a new thread and returns at once. The outcome reaches
	 * mDtcCallback from that worker thread, and each failure clears dtcString, so an identical
	 * record is treated as new and uploaded again when it next arrives.
	 */
	void ProcessDTCString(EldManager eldInst, String dtcString) {
        // Runnable that POSTs the record together with the device serial and stores the server's
        // reply in dtcResponse.
        class EldDiagnosticSender implements Runnable {
            int timeout;
            Boolean foundEnd;
            EldManager eldInstance;
            String dtcStr;

            EldDiagnosticSender(EldManager instance, String s) {
                timeout = 0;
                foundEnd = false;
                eldInstance = instance;
                dtcStr = s;
            }

            /**
             * Reads the stream line by line and puts "\n" back after each line, so a response with
             * no final newline gains one; the stream is closed even when reading fails.
             */
            private String convertStreamToString(InputStream is) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                return sb.toString();
            }

            @Override
            public void run() {

                try {
                    // A null record sends nothing and does not call the callback.
                    if (dtcStr != null) {
                        String urlStr = UPDATE_SERVER + "/eld/dtcs.php";
                        URL url = new URL(urlStr);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                        // Waits at most 15 s to connect and 10 s per read before an exception
                        // sends control to the error path below.
                        urlConnection.setReadTimeout(10000);
                        urlConnection.setConnectTimeout(15000);

                        urlConnection.setRequestMethod("POST");
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        urlConnection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");

                        try {
                            // Builds an encoded form body with source=<serial without colons> and
                            // diagnostics=<record>; the encoding escapes the record's CR and LF.
                            Uri.Builder builder = new Uri.Builder()
                                .appendQueryParameter("source", eldInstance.EldGetSerial())
                                .appendQueryParameter("diagnostics",dtcStr);
                            String params = builder.build().getEncodedQuery();
                            // The fixed length must match the encoded body's byte count exactly,
                            // so the body is measured before it is written.
                            urlConnection.setFixedLengthStreamingMode(params.getBytes().length);
                            PrintWriter out= new PrintWriter(urlConnection.getOutputStream());
                            out.print(params);
                            out.close();

                            urlConnection.connect();
                            // Only HTTP 200 counts as success; any other status clears dtcString
                            // and reports an HTTP error with an empty payload.
                            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {


                                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                                String responseData = convertStreamToString(inputStream);
                                // The raw reply is stored on the manager as well as passed to the
                                // callback.
                                eldInstance.dtcResponse = responseData;
                                if (eldInstance.mDtcCallback != null) {
                                    eldInstance.mDtcCallback.onDtcDetected("Status: OK", responseData);
                                }
                            } else {
                                eldInstance.dtcString = "";
                                if (eldInstance.mDtcCallback != null) {
                                    eldInstance.mDtcCallback.onDtcDetected("Status: Http error", "");
                                }
                            }
                        } finally {
                            urlConnection.disconnect();
                        }
                    }

                } catch (Exception ex) {
                    // Network or encoding failures take the same path as a non-200 reply.
                    eldInstance.dtcString = "";
                    if (eldInstance.mDtcCallback != null) {
                        eldInstance.mDtcCallback.onDtcDetected("Status: Http error", "");
                    }
                }

            }
        }

        // If the thread cannot be started, the upload is treated as failed: dtcString is cleared
        // and the callback hears "Http error".
        Thread dtcUpload = new Thread(new EldDiagnosticSender(eldInst, dtcString));
        try {
            dtcUpload.start();
        } catch (Exception ex) {
            eldInst.dtcString = "";
            if (eldInst.mDtcCallback != null) {
                eldInst.mDtcCallback.onDtcDetected("Http error", "");
            }
        }
    }

	public String GetApiVersion() {
        return (apiVersion);
    }

	/**
	 * Serial is the device MAC with the colons removed, giving 12 hex digits; it needs mEldDevice
	 * to be set by a scan or connect.
	 */
	public String EldGetSerial() {
        return(mEldDevice.getAddress().replace(":",""));
    }

	/**
	 * Read from the latest data record held in EldLatestRecords, so the version reflects the most
	 * recently received record.
	 */
	public String GetFirmwareVersion() {
        return(EldLatestRecords.getInstance().getLastDataRecord().getFirmwareVersion().toString());
    }

    /**
     * Asks the device for its debug dump and switches the receive path to debug mode, so later
     * records go to debugDataQ and not to the data callback. The collector thread starts even when
     * the write fails, and it returns the state to normal when it finishes. Returns the write
     * result, or false when not connected.
     */
    public boolean RequestDebugData() {

        boolean result=false;

        if (eldConnected && (mNotifyCharacteristic != null)) {
            // Framed like every command here: byte 0 is txSeqNo, then the ASCII text; "DEBUG\r\n"
            // is 7 bytes, so 8 are written.
            String strRequest = String.format("DEBUG\r\n");
            byte[] stringBytes = strRequest.getBytes();
            byte[] txData = new byte[stringBytes.length + 1];
            System.arraycopy(stringBytes, 0, txData, 1, stringBytes.length);
            txData[0] = txSeqNo;
            txSeqNo++;
            mNotifyCharacteristic.setValue(txData);
            Boolean writeResult = false;

            if(mEldGatt != null) {
                writeResult = mEldGatt.writeCharacteristic(mNotifyCharacteristic);
            }

            // Set after the write request, so any reply lines that arrive from now on go to
            // debugDataQ.
            eldBleState = EldBleStates.ELD_DEBUG_DATA;
            Thread debugUpdater = new Thread(new EldDebugSender(mInstance));
            try {
                debugUpdater.start();
            } catch (Exception ex) {
            }

            result = writeResult;

        }
        return(result);

    }

	/**
	 * Runs the check on a worker thread but joins it, so the caller blocks for the whole network
	 * round trip and then reads firmwareAvailable.
	 */
	public String CheckFirmwareUpdate () {
        Thread fwCheckThread = new Thread(new EldFirmwareVersionChecker());
        fwCheckThread.start();
        try {
            fwCheckThread.join();
        } catch (Exception ex) {

        }

        return(firmwareAvailable);
    }

    /**
     * Starts an over-the-air update from the server and returns at once; progress and results
     * arrive as text through updateCallback on the updater thread. Returns false, with nothing
     * changed, unless connected with a discovered characteristic.
     */
    public Boolean StartUpdate(EldFirmwareUpdateCallback updateCallback, String firmwareVersion) {

        Boolean result;

        if (eldConnected && (mNotifyCharacteristic != null)) {
            inFirmwareUpdate = true;
            disconnectDetected = false;
            mEldFirmwareUpdateCallback = updateCallback;
            downloader = new EldFirmwareDownload();

            // Download data and send to firmware updater
            Uri file_uri = null;
            // A non-empty firmwareVersion adds reqversion to ask for that version; otherwise the
            // server chooses. Both forms send the MAC without colons and the current firmware
            // version.
            if((firmwareVersion != null) && (firmwareVersion.length() > 0)) {
                file_uri = Uri.parse(UPDATE_SERVER + "/eld/get.php?mac=" +
                    mEldDevice.getAddress().replace(":","") + "&firmware=" +
                    GetFirmwareVersion() + "&reqversion=" + firmwareVersion);
            }
            else {
                file_uri = Uri.parse(UPDATE_SERVER + "/eld/get.php?mac=" +
                    mEldDevice.getAddress().replace(":","") + "&firmware=" +
                    GetFirmwareVersion());
            }
            // The download id lets the updater follow this download through CheckDownloadStatus
            // while it waits for the file on downloadStatusQ.
            fwDownloadId = downloader.DownloadData(file_uri, mInstance);
            mEldFirmwareUpdateCallback.onUpdateNotification("Status: Downloading firmware update file from server");

            // The updater starts in CHECK_DOWNLOAD, so it waits for the download before anything
            // is sent to the device.
            updateThread = new Thread(new EldFirmwareUpdater(mInstance));
            updateThread.start();
            result = true;
        }
        else {
            result = false;
        }

        return(result);
    }

    /**
     * Same as StartUpdate but flashes a file at filepath; the updater starts in CHECK_LOCALFILE
     * and skips the download.
     */
    public Boolean StartUpdateLocal(EldFirmwareUpdateCallback updateCallback, String filepath) {

        Boolean result;

        if (eldConnected && (mNotifyCharacteristic != null)) {
            inFirmwareUpdate = true;
            disconnectDetected = false;
            mEldFirmwareUpdateCallback = updateCallback;
            updateThread = new Thread(new EldFirmwareUpdater(mInstance, filepath));
            updateThread.start();
            result = true;
        }
        else {
            result = false;
        }

        return(result);
    }

	/**
	 * Lazily creates the single manager; later calls return the first instance and ignore their
	 * arguments, including a different context or API key.
	 */
	public static EldManager GetEldManager(Context appContext, String apiKey) {
		if(mInstance == null) {
			mInstance = new EldManager(appContext, apiKey);
			return(mInstance);
		}

		return(mInstance);
	}

	/**
	 * Asks the server, with check=1, whether newer firmware exists for this MAC and current
	 * version, and stores the answer in firmwareAvailable.
	 */
	private class EldFirmwareVersionChecker implements Runnable {

        EldFirmwareVersionChecker() {

        }

        @Override
        public void run() {

            // Reads at most 10 bytes of the reply into a 20-byte buffer, so longer answers are cut
            // to their first 10 bytes.
            byte[] data = new byte[20];


            try {

                String urlStr = UPDATE_SERVER + "/eld/get.php?mac=" +
                    mEldDevice.getAddress().replace(":","") + "&firmware=" +
                    GetFirmwareVersion() + "&check=1";
                URL url = new URL(urlStr);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    int len = in.read(data, 0, 10);
                    // A reply starting with ASCII '0' (0x30) means no update and is stored as
                    // exactly "0"; any other reply keeps the bytes read, decoded as UTF-8.
                    if(data[0] == 0x30) {
                        firmwareAvailable = "0";
                    }
                    else {
                        firmwareAvailable = new String(data, 0, len, "UTF-8");
                    }
                } finally {
                    urlConnection.disconnect();
                }

            }
            catch (Exception ex) {


            }

        }

    }

    /**
     * Writes the one-letter watchdog command "W" with its sequence byte (2 bytes in all). Called
     * from the timer every 10 s while connected.
     */
    private EldBleError ResetBleWatchdog() {

        EldBleError error;

        if (eldConnected && (mNotifyCharacteristic != null)) {
            String strRequest = "W";
            byte[] stringBytes = strRequest.getBytes();
            byte[] txData = new byte[stringBytes.length + 1];
            System.arraycopy(stringBytes, 0, txData, 1, stringBytes.length);
            txData[0] = txSeqNo;
            txSeqNo++;
            mNotifyCharacteristic.setValue(txData);
            Boolean writeResult = mEldGatt.writeCharacteristic(mNotifyCharacteristic);
            if (!writeResult) {
                error = EldBleError.BLE_WRITE_ERROR;
            } else {
                error = EldBleError.SUCCESS;
            }
        } else {
            error = EldBleError.ELD_NOT_CONNECTED;
        }

        return (error);
    }

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Cancels the watchdog timer and purges its queued tasks; a cancelled Timer cannot be reused,
     * which is why startTimer builds a new one.
     */
    private void stopTimer() {

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Starts the watchdog with no initial delay and a 10000 ms period; each tick is moved to
     * handler's thread before writing.
     */
    private void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped during flashing so that the watchdog byte does not get in
                        // between firmware packets or their write confirmations.
                        if (eldBleState != EldBleStates.ELD_FIRMWARE_UPDATE) {
                            ResetBleWatchdog();
                        }
                    }
                });
            }
        };

            timer.schedule(timerTask, 0, 10000);
        }


    /**
     * Asks the user to turn Bluetooth on only if an adapter exists and is off; the prompt is shown
     * only when the manager's context is an Activity, and the result comes back to it with
     * reqCode.
     */
    public void EnableBluetooth(int reqCode) {
		if(btAdapter != null &&! btAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			if (mAppContext instanceof Activity) {
				((Activity)mAppContext).startActivityForResult(enableIntent, reqCode);
			}
		}
	}
	
	/**
	 * Starts a list-mode scan whose batch is reported to scanCallback as a list of EldScanObject
	 * sorted by reverse natural order. Returns BLUETOOTH_NOT_ENABLED without scanning if the
	 * adapter is off.
	 */
	public EldBleError ScanForElds(EldBleScanCallback scanCallback) {
		EldBleError error;
		BluetoothManager btManager = (BluetoothManager)mAppContext.getSystemService(Context.BLUETOOTH_SERVICE);
		btAdapter = btManager.getAdapter();
				
		if((btAdapter != null) && (! btAdapter.isEnabled())) 
		{
			error = EldBleError.BLUETOOTH_NOT_ENABLED;
		}
		else {
			mEldBleScanCallback = scanCallback;
			scanListMode = true;
			// A fresh empty list replaces any result from an earlier scan before the new scan
			// begins.
			deviceList = new ArrayList<EldScanObject>();
			ScanForEld(START_SCAN);
			error = EldBleError.SUCCESS;
		}

		return error;
	}
	
	/**
	 * Starts a single-device scan: the first device in the first non-empty batch becomes
	 * mEldDevice and is reported as "name address". Returns BLUETOOTH_NOT_ENABLED if the adapter
	 * is off.
	 */
	public EldBleError ScanForEld(EldBleScanCallback scanCallback) {
		EldBleError error;
		BluetoothManager btManager = (BluetoothManager)mAppContext.getSystemService(Context.BLUETOOTH_SERVICE);
		btAdapter = btManager.getAdapter();
				
		if((btAdapter != null) && (! btAdapter.isEnabled())) 
		{
			error = EldBleError.BLUETOOTH_NOT_ENABLED;
		}
		else {
			mEldBleScanCallback = scanCallback;
			scanListMode = false;

			ScanForEld(START_SCAN);

			error = EldBleError.SUCCESS;
		}

		return error;
	}

	/**
	 * Connects to the given device unless already connected. A null device returns false but still
	 * replaces the callbacks and the subscription set.
	 */
	public Boolean ConnectToELd(EldBleDataCallback dataCallback, Set<EldBroadcastTypes> subscribedRecordTypes, EldBleConnectionStateChangeCallback stateChangeCallback, BluetoothDevice device) {
		
		Boolean result = false;
		
		if(! eldConnected) {
			mInstance.mEldBleStateChangeCallback = stateChangeCallback;
			mInstance.mEldBleDataCallback = dataCallback;
			// Copies the set, so later changes to the caller's set do not change routing;
			// EnumSet.copyOf throws on an empty plain Set.
			this.subscribedRecordTypes = EnumSet.copyOf(subscribedRecordTypes);
			if(device == null) {
				result = false;
			}
			else {
				mInstance.mEldDevice = device;
				// autoConnect false gives a direct connection attempt; TRANSPORT_LE forces LE for
				// dual-mode devices. Results come back through btleGattCallback.
				mInstance.mEldGatt = mInstance.mEldDevice.connectGatt(mInstance.mAppContext, false, btleGattCallback, BluetoothDevice.TRANSPORT_LE);

				eldConnected = true;
				// The watchdog starts now; its writes do nothing until service discovery sets
				// mNotifyCharacteristic.
				startTimer();
				result = true;
			}
		}
		
		return(result);
	}
	
	/**
	 * Connects to a device from the last list-mode scan, matched by its colon-free MAC; false if
	 * no scan list exists, the id is not in it, or a connection is already active.
	 */
	public Boolean ConnectToELd(EldBleDataCallback dataCallback, Set<EldBroadcastTypes> subscribedRecordTypes, EldBleConnectionStateChangeCallback stateChangeCallback, String deviceId) {

		if(! eldConnected) {
			EldScanObject specifiedDevice = null;
			mInstance.mEldBleStateChangeCallback = stateChangeCallback;
			mInstance.mEldBleDataCallback = dataCallback;
			this.subscribedRecordTypes = EnumSet.copyOf(subscribedRecordTypes);

			if (deviceList != null)
			for (EldScanObject scanObject: deviceList)
			{
				if(scanObject.getDeviceId().equals(deviceId)) {
					specifiedDevice = scanObject;
					break;
				}
			}

			if(specifiedDevice != null) {
				mInstance.mEldDevice = specifiedDevice.getDevice();
				mInstance.mEldGatt = mInstance.mEldDevice.connectGatt(mInstance.mAppContext, false, btleGattCallback, BluetoothDevice.TRANSPORT_LE);
				eldConnected = true;
				startTimer();
				return(true);
			}
			else {

				return(false);
			}
		}

		return(false);

	}

	/**
	 * Connects to mEldDevice, which a single-device scan must have set beforehand; the callbacks
	 * are replaced first.
	 */
	public Boolean ConnectToELd(EldBleDataCallback dataCallback, Set<EldBroadcastTypes> subscribedRecordTypes, EldBleConnectionStateChangeCallback stateChangeCallback) {
		
		Boolean result = false;
		
		if(! eldConnected) {
			mEldBleStateChangeCallback = stateChangeCallback;
			mEldBleDataCallback = dataCallback;
			this.subscribedRecordTypes = EnumSet.copyOf(subscribedRecordTypes);
			mEldGatt = mEldDevice.connectGatt(mAppContext, false, btleGattCallback, BluetoothDevice.TRANSPORT_LE);

			eldConnected = true;
			startTimer();
			result = true;
		}
		
		return(result);
	}

	/**
	 * Like the overload above but keeps any earlier state-change callback.
	 */
	public Boolean ConnectToELd(EldBleDataCallback dataCallback, Set<EldBroadcastTypes> subscribedRecordTypes) {
		
		Boolean result = false;
		
		if(! eldConnected) {
			this.mEldBleDataCallback = dataCallback;
			this.subscribedRecordTypes = EnumSet.copyOf(subscribedRecordTypes);
			mEldGatt = mEldDevice.connectGatt(mAppContext, false, btleGattCallback, BluetoothDevice.TRANSPORT_LE);

			eldConnected = true;
			startTimer();
			result = true;
		}
		
		return(result);
	}
	
	/**
	 * Takes effect for the next record routed, with no reconnect needed.
	 */
	public void updateSubscribedRecordTypes(Set<EldBroadcastTypes> subscribedRecordTypes) {
		this.subscribedRecordTypes = EnumSet.copyOf(subscribedRecordTypes);
	}
	
	/**
	 * Closes the GATT client and clears every connection flag, so a new ConnectToELd can start
	 * from scratch.
	 */
	private void delayedGattDisconnect() {
		Boolean delayedDisconnect = false;

		if(mEldGatt != null) {
			mEldGatt.close();
			if(mNotifyCharacteristic != null) {
				mNotifyCharacteristic = null;
			}
		}
			eldConnected = false;
			pendingDisconnect = false;
			mEldGatt = null;
	}
	
	/**
	 * Turns off notifications, tries to drop the bond, asks for a disconnect, then closes at once
	 * and stops the watchdog. Calls while a teardown is pending are ignored.
	 */
	public void DisconnectEld() {

		if(!pendingDisconnect) {
			pendingDisconnect = true;
			if((mNotifyCharacteristic != null) && (mEldGatt != null)) {
				mEldGatt.setCharacteristicNotification(mNotifyCharacteristic, false);
			}

			if (mEldGatt != null) {
				try {
					// removeBond is a hidden BluetoothDevice method reached by reflection; any
					// failure to find or call it is ignored and the disconnect goes on.
					Method m = mEldGatt.getDevice().getClass()
						.getMethod("removeBond", (Class[]) null);
					m.invoke(mEldGatt.getDevice(), (Object[]) null);
				} catch (Exception ex) {
				}
			}

			if (mEldGatt != null) {
				mEldGatt.disconnect();
			}


			// Closing straight after disconnect() means the disconnect callback may never reach
			// the app.
			delayedGattDisconnect();
			stopTimer();
		}
	}
	
	/**
	 * Asks the device to resend buffered record recNo after checking it against the range of the
	 * last buffer record. Example of a wrapped buffer, start 90 and end 10: 95 and 5 pass, 50
	 * gives RECORD_OUT_OF_RANGE. deleteRec does not change the request.
	 */
	private EldBleError RequestRecord(int recNo, Boolean deleteRec) {
		EldBleError error;
		EldLatestRecords buffRec = EldLatestRecords.getInstance();
		int bufStartSeq = buffRec.getLastBufferRecord().getStartSeqNo();
		int bufEndSeq = buffRec.getLastBufferRecord().getEndSeqNo();
		
		// Normal case: the range runs from start to end inclusive, e.g. 10..90 accepts only 10
		// through 90.
		if(bufStartSeq <= bufEndSeq) {
			if(recNo < bufStartSeq || recNo > bufEndSeq) {
				error = EldBleError.RECORD_OUT_OF_RANGE;
				return(error);
			}
		}
		else {
			// Wrapped case: only values strictly between end and start are outside.
			if(recNo > bufEndSeq && recNo < bufStartSeq) {
				error = EldBleError.RECORD_OUT_OF_RANGE;
				return(error);
			}
		}
		
		// The range check runs first, so an out-of-range number gives RECORD_OUT_OF_RANGE even
		// when disconnected.
		if (eldConnected && (mNotifyCharacteristic != null)) {
	    	String strRequest = String.format("REQUEST,%d\r\n", recNo);
	    	byte[] stringBytes = strRequest.getBytes();
	    	byte[] txData = new byte[stringBytes.length + 1];
	    	System.arraycopy(stringBytes, 0, txData, 1, stringBytes.length);
	    	txData[0] = txSeqNo;
	    	txSeqNo++;
	    	mNotifyCharacteristic.setValue(txData);
	    	Boolean writeResult = false;
	    	
	    	if(mEldGatt != null) {
	    		writeResult = mEldGatt.writeCharacteristic(mNotifyCharacteristic);
	    	}
		
	    	if(! writeResult) {
	    		error = EldBleError.BLE_WRITE_ERROR;
	    	}
	    	else {
	    		error = EldBleError.SUCCESS;    		
	    	}
		}
		else {
			error = EldBleError.ELD_NOT_CONNECTED;
		}    
    
    	return error;
		
	}

	/**
	 * Sends "RESET\r\n" and, once the write is accepted, tears the connection down on this side; a
	 * rejected write leaves the link up and returns BLE_WRITE_ERROR.
	 */
	public EldBleError ResetEld() {
		EldBleError error;

		if (eldConnected && (mNotifyCharacteristic != null)) {
			String strRequest = "RESET\r\n";
			byte[] stringBytes = strRequest.getBytes();
			byte[] txData = new byte[stringBytes.length + 1];
			System.arraycopy(stringBytes, 0, txData, 1, stringBytes.length);
			txData[0] = txSeqNo;
			txSeqNo++;
			mNotifyCharacteristic.setValue(txData);
			Boolean writeResult = false;

			if (mEldGatt != null) {
				writeResult = mEldGatt.writeCharacteristic(mNotifyCharacteristic);
			}

			if (!writeResult) {
				error = EldBleError.BLE_WRITE_ERROR;
			} else {
				DisconnectEld();
				error = EldBleError.SUCCESS;
			}
		} else {
			error = EldBleError.ELD_NOT_CONNECTED;
		}

		return error;


	}

	/**
	 * Requests the oldest record, the start sequence number of the last buffer record.
	 */
	public EldBleError RequestRecord() {
		EldLatestRecords buffRec = EldLatestRecords.getInstance();
		return(RequestRecord(buffRec.getLastBufferRecord().getStartSeqNo(), false));
	}

    /**
     * Sends "ENABLE,1" and registers dtcCallback only when the write is accepted, so a failed
     * write keeps the old callback.
     */
    public EldBleError EnableDTCData(EldDtcCallback dtcCallback) {
        EldBleError error;

        if (eldConnected && (mNotifyCharacteristic != null)) {
            String strRequest = String.format("ENABLE,1");
            byte[] stringBytes = strRequest.getBytes();
            byte[] txData = new byte[stringBytes.length + 1];
            System.arraycopy(stringBytes, 0, txData, 1, stringBytes.length);
            txData[0] = txSeqNo;
            txSeqNo++;
            // Clearing dtcString makes the next diagnostic record count as new even if it matches
            // the last one seen.
            dtcString = "";
            mNotifyCharacteristic.setValue(txData);
            Boolean writeResult = mEldGatt.writeCharacteristic(mNotifyCharacteristic);
            if (!writeResult) {
                error = EldBleError.BLE_WRITE_ERROR;
            } else {
                mDtcCallback = dtcCallback;
                error = EldBleError.SUCCESS;
            }
        } else {
            error = EldBleError.ELD_NOT_CONNECTED;
        }

        return error;

    }

    /**
     * Sends "ENABLE,0"; the command carries no CRLF, unlike the record requests.
     */
    public EldBleError EnableFuelData() {
        EldBleError error;

        if (eldConnected && (mNotifyCharacteristic != null)) {
            String strRequest = String.format("ENABLE,0");
            byte[] stringBytes = strRequest.getBytes();
            byte[] txData = new byte[stringBytes.length + 1];
            System.arraycopy(stringBytes, 0, txData, 1, stringBytes.length);
            txData[0] = txSeqNo;
            txSeqNo++;
            mNotifyCharacteristic.setValue(txData);
            Boolean writeResult = mEldGatt.writeCharacteristic(mNotifyCharacteristic);
            if (!writeResult) {
                error = EldBleError.BLE_WRITE_ERROR;
            } else {
                error = EldBleError.SUCCESS;
            }
        } else {
            error = EldBleError.ELD_NOT_CONNECTED;
        }

        return error;

    }

    /**
     * Sends "DISABLE,2" with the usual sequence byte.
     */
    public EldBleError DisableWiFi() {
        EldBleError error;

        if (eldConnected && (mNotifyCharacteristic != null)) {
            String strRequest = String.format("DISABLE,2");
            byte[] stringBytes = strRequest.getBytes();
            byte[] txData = new byte[stringBytes.length + 1];
            System.arraycopy(stringBytes, 0, txData, 1, stringBytes.length);
            txData[0] = txSeqNo;
            txSeqNo++;
            mNotifyCharacteristic.setValue(txData);
            Boolean writeResult = mEldGatt.writeCharacteristic(mNotifyCharacteristic);
            if (!writeResult) {
                error = EldBleError.BLE_WRITE_ERROR;
            } else {
                error = EldBleError.SUCCESS;
            }
        } else {
            error = EldBleError.ELD_NOT_CONNECTED;
        }

        return error;

    }

    /**
     * Sends "ENABLE," plus the parameter type's numeric value, e.g. a value of 5 gives "ENABLE,5".
     */
    public EldBleError EnableAdditionalParameters(EldParameterTypes paramType) {
        EldBleError error;

        if (eldConnected && (mNotifyCharacteristic != null)) {
            String strRequest = String.format("ENABLE," + Integer.toString(paramType.getValue()));
            byte[] stringBytes = strRequest.getBytes();
            byte[] txData = new byte[stringBytes.length + 1];
            System.arraycopy(stringBytes, 0, txData, 1, stringBytes.length);
            txData[0] = txSeqNo;
            txSeqNo++;
            mNotifyCharacteristic.setValue(txData);
            Boolean writeResult = mEldGatt.writeCharacteristic(mNotifyCharacteristic);
            // Holds the caller for 100 ms after issuing the write, even when the write was
            // rejected.
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!writeResult) {
                error = EldBleError.BLE_WRITE_ERROR;
            } else {
                error = EldBleError.SUCCESS;
            }
        } else {
            error = EldBleError.ELD_NOT_CONNECTED;
        }

        return error;

    }

    /**
     * Mirror of EnableAdditionalParameters with "DISABLE,", but without the pause.
     */
    public EldBleError DisableAdditionalParameters(EldParameterTypes paramType) {
        EldBleError error;

        if (eldConnected && (mNotifyCharacteristic != null)) {
            String strRequest = String.format("DISABLE," + Integer.toString(paramType.getValue()));
            byte[] stringBytes = strRequest.getBytes();
            byte[] txData = new byte[stringBytes.length + 1];
            System.arraycopy(stringBytes, 0, txData, 1, stringBytes.length);
            txData[0] = txSeqNo;
            txSeqNo++;
            mNotifyCharacteristic.setValue(txData);
            Boolean writeResult = mEldGatt.writeCharacteristic(mNotifyCharacteristic);
            if (!writeResult) {
                error = EldBleError.BLE_WRITE_ERROR;
            } else {
                error = EldBleError.SUCCESS;
            }
        } else {
            error = EldBleError.ELD_NOT_CONNECTED;
        }

        return error;

    }
	
	/**
	 * Sends "SPECIAL," plus up to 15 characters; with the sequence byte a 15-character string
	 * becomes 1 + 8 + 15 = 24 bytes.
	 */
	public EldBleError SendSpecialString(String specialString) {
		EldBleError error;
		
		if (eldConnected && (mNotifyCharacteristic != null)) {
			// Length is counted in chars, not encoded bytes; a null string throws here.
			if(specialString.length() > 15) {
				error = EldBleError.INVALID_LENGTH;
			}
			else {
				String strRequest = String.format("SPECIAL,%s",specialString);
				byte[] stringBytes = strRequest.getBytes();
				byte[] txData = new byte[stringBytes.length + 1];
				System.arraycopy(stringBytes,0,txData,1,stringBytes.length);
				txData[0] = txSeqNo;
				txSeqNo++;
				mNotifyCharacteristic.setValue(txData);
				Boolean writeResult = mEldGatt.writeCharacteristic(mNotifyCharacteristic);
				if(! writeResult) {
					error = EldBleError.BLE_WRITE_ERROR;
				}
				else {
					error = EldBleError.SUCCESS;
				}
			}
		}	
		else {
			error = EldBleError.ELD_NOT_CONNECTED;
		}	

		return error;
		
	}
	
	/**
	 * Sends "S," plus a VIN of at most 17 characters, so the largest write is 1 + 2 + 17 = 20
	 * bytes.
	 */
	public EldBleError SetVin(String vin) {
		EldBleError error;
		
		if (eldConnected && (mNotifyCharacteristic != null)) {
			if(vin.length() > 17) {
				error = EldBleError.INVALID_LENGTH;
			}
			else {
				String strRequest = String.format("S,%s",vin);
				byte[] stringBytes = strRequest.getBytes();
				byte[] txData = new byte[stringBytes.length + 1];
				System.arraycopy(stringBytes,0,txData,1,stringBytes.length);
				txData[0] = txSeqNo;
				txSeqNo++;
				mNotifyCharacteristic.setValue(txData);
				Boolean writeResult = mEldGatt.writeCharacteristic(mNotifyCharacteristic);
				if(! writeResult) {
					error = EldBleError.BLE_WRITE_ERROR;
				}
				else {
					error = EldBleError.SUCCESS;
				}
			}
		}	
		else {
			error = EldBleError.ELD_NOT_CONNECTED;
		}	

		return error;
		
	}
	
	/**
	 * Sends "INTERVAL," plus the value; only 15000 to 3600000 inclusive pass, e.g. 14999 gives
	 * INVALID_VALUE without touching the device.
	 */
	public EldBleError SetRecordingInterval(int interval) {
		EldBleError error;
		
		if (eldConnected && (mNotifyCharacteristic != null)) {
			if (interval < 15000 || interval > 3600000) {
				error = EldBleError.INVALID_VALUE;
			}
			else {
				String strRequest = "INTERVAL," + interval;
				byte[] stringBytes = strRequest.getBytes();
				byte[] txData = new byte[stringBytes.length + 1];
				System.arraycopy(stringBytes,0,txData,1,stringBytes.length);
				txData[0] = txSeqNo;
				txSeqNo++;
				mNotifyCharacteristic.setValue(txData);
				Boolean writeResult = mEldGatt.writeCharacteristic(mNotifyCharacteristic);
				if(! writeResult) {
					error = EldBleError.BLE_WRITE_ERROR;
				}
				else {
					error = EldBleError.SUCCESS;
				}				
			}
		}
		else {
			error = EldBleError.ELD_NOT_CONNECTED;
		}	
		
		return (error);
	}
	
	public EldBleError RequestRecord(int recNo) {
		return(RequestRecord(recNo, false));
	}

	public EldBleError RequestRecordAndDelete() {
		EldBleError error = EldBleError.SUCCESS;
		return(error);
	}

	/**
	 * Asks the device to delete records startSeqNo..endSeqNo. The start must equal the buffer's
	 * current start, so deletion only trims the oldest end; the end is then checked like
	 * RequestRecord, with wrap-around.
	 */
	public EldBleError DeleteRecord(int startSeqNo, int endSeqNo) {
		
		EldBleError error;
		EldLatestRecords buffRec = EldLatestRecords.getInstance();
		int bufStartSeq = buffRec.getLastBufferRecord().getStartSeqNo();
		int bufEndSeq = buffRec.getLastBufferRecord().getEndSeqNo();

		// e.g. buffer 90..10 wrapped: start 90 with end 5 or 95 passes, end 50 fails; a start of
		// 91 fails at once.
		if(startSeqNo != bufStartSeq) {
			error = EldBleError.RECORD_OUT_OF_RANGE;
			return(error);
		}
		else {
			if(bufStartSeq <= bufEndSeq) {
				if(endSeqNo > bufEndSeq) {
					error = EldBleError.RECORD_OUT_OF_RANGE;
					return(error);
				}
			}
			else {
				if(endSeqNo < bufStartSeq && endSeqNo > bufEndSeq) {
					error = EldBleError.RECORD_OUT_OF_RANGE;
					return(error);
				}
			}
		}

		if (eldConnected && (mNotifyCharacteristic != null)) {
	    	String strRequest = String.format("DELETE,%d,%d\r\n", startSeqNo, endSeqNo);
	    	byte[] stringBytes = strRequest.getBytes();
	    	byte[] txData = new byte[stringBytes.length + 1];
	    	System.arraycopy(stringBytes, 0, txData, 1, stringBytes.length);
	    	txData[0] = txSeqNo;
	    	txSeqNo++;
	    	mNotifyCharacteristic.setValue(txData);
	    	Boolean writeResult = mEldGatt.writeCharacteristic(mNotifyCharacteristic);
		
	    	if(! writeResult) {
	    		error = EldBleError.BLE_WRITE_ERROR;
	    	}
	    	else {
	    		error = EldBleError.SUCCESS;
	    	}
		}
		else {
			error = EldBleError.ELD_NOT_CONNECTED;
		}    
    
    	return error;
		
		
	}
		
	/**
	 * Starts or stops the shared scanner with mLeScanCallback.
	 */
	private void ScanForEld(Boolean enable) {
		if(enable) {
			// Low-latency scanning with a 5000 ms report delay gives results in batches about
			// every 5 s through onBatchScanResults; software batching keeps this delay even where
			// hardware batching exists.
			ScanSettings scanSettings = new ScanSettings.Builder()
					.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
					.setReportDelay(5000L)
					.setUseHardwareBatchingIfSupported(false)
					.build();


			List<ScanFilter> filters = new ArrayList<>();
			// Only devices advertising this exact name are reported.
			ScanFilter filter = new ScanFilter.Builder()
					.setDeviceName("SollaRia ELD")
					.build();
			filters.add(filter);
			mScanning = true;
			bluetoothLeScanner.startScan(filters, scanSettings, mInstance.mLeScanCallback);
		}
		else {
			mScanning = false;
			BluetoothLeScannerCompat scanner =
					BluetoothLeScannerCompat.getScanner();
			scanner.stopScan(mInstance.mLeScanCallback);
		}
    }
	
	/**
	 * The single notify characteristic found during discovery; it is also the one every command
	 * and firmware packet is written to, and null means no command can be sent.
	 */
	private BluetoothGattCharacteristic mNotifyCharacteristic;
	private Boolean mServicesDiscovered;
	
		
	/**
	 * GATT callbacks, run on a Binder thread, that feed the queues and routing state shared with
	 * the command methods and worker threads.
	 */
	private final BluetoothGattCallback btleGattCallback = new BluetoothGattCallback() {

	    // Rebuilds CRLF-terminated records from notifications, each carrying a sequence byte
	    // followed by text, then routes each complete record by eldBleState. Example: "ABC" then
	    // "D\r\nE" gives the record "ABCD\r\n" and leaves "E" pending.
	    @Override
	    public void onCharacteristicChanged(final BluetoothGatt gatt,final BluetoothGattCharacteristic characteristic) {
	    	// Compared by identity, so only the characteristic chosen at discovery is processed.
	    	if((mNotifyCharacteristic != null) && (mNotifyCharacteristic == characteristic)) {
					byte[] data = characteristic.getValue();
	    		byte currSeqNo = data[0];
	    		// A gap in the sequence numbers drops the partially assembled record
	    		if((byte) (btSeqId + 1) != currSeqNo) {
						partialString = "";
					}
					// The byte cast lets the counter wrap: after 127 the expected next value is
					// -128, so wrap-around is not seen as a gap.
					btSeqId = currSeqNo;
					byte[] withoutSeqNo = Arrays.copyOfRange(data, 1, data.length);
					String textStr = new String(withoutSeqNo);
					partialString = partialString + textStr;

					// Only one record is cut per notification; if a chunk holds two CRLFs, the
					// second stays in partialString until the next notification.
					if(partialString.contains("\r\n"))
					{

						fullRecord = partialString.substring(0,partialString.indexOf("\r\n")+2);
						try {
							// Cutting right after the CRLF leaves "" when nothing follows it.
							partialString = partialString.substring(partialString.indexOf("\r\n") + 2);
						} catch (Exception ex) {
							partialString = "";
						}

		    			String s1 = new String(fullRecord);
							// Any record containing "Flash" moves reception into flashing mode,
							// whatever the current state, so the record itself goes to
							// updateMessageQ.
							if(s1.contains("Flash")) {
								inFirmwareUpdate = true;
								eldBleState = EldBleStates.ELD_FIRMWARE_UPDATE;
							}

							switch (eldBleState) {
								case ELD_NORMAL_DATA:
									// Classification happens before the callbacks run; each one
									// then reads the newest record of its type from
									// EldLatestRecords, not fullRecord.
									EldBroadcastTypes recType = ProcessEldData.IdentifyBroadcastType(fullRecord);
									switch (recType) {

										case ELD_DATA_RECORD:
											// Startup debug: the first data record with rpm above
											// 0 stores its GPS time, and a later one 60000 to
											// 63000 past it requests a debug dump; a record with
											// rpm 0 resets the start. A 3000 window keeps roughly
											// one request per run of 1 s records.
											if(sendStartupDebug == true) {
											if(EldLatestRecords.getInstance().getLastDataRecord().getRpm() > 0) {
												if(startupDebugDate == 0) {
													startupDebugDate = EldLatestRecords.getInstance().getLastDataRecord().getGpsDateTime().getTime();
												}
												else {
													if((startupDebugDate + 60000) <=
														EldLatestRecords.getInstance().getLastDataRecord().getGpsDateTime().getTime() &&
														(startupDebugDate + 63000) >= EldLatestRecords.getInstance().getLastDataRecord().getGpsDateTime().getTime()) {
														RequestDebugData();
													}
												}
											}
											else {
												startupDebugDate = 0;
											}
										}
											// Data callbacks are made only for types in the
											// subscription set; others are dropped after
											// classification.
											if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_DATA_RECORD)) {
												mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLastDataRecord(), EldBroadcastTypes.ELD_DATA_RECORD);
											}
											break;
										case ELD_BUFFER_RECORD:
											if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_BUFFER_RECORD)) {
												mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLastBufferRecord(), EldBroadcastTypes.ELD_BUFFER_RECORD);
											}
											break;
										case ELD_FUEL_RECORD:
											if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_FUEL_RECORD)) {
												mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLatestFuelDataRec(), EldBroadcastTypes.ELD_FUEL_RECORD);
											}
											break;
										case ELD_DRIVER_BEHAVIOR_RECORD:
											if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_DRIVER_BEHAVIOR_RECORD)) {
												mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLatestDriverBehaviorRec(), EldBroadcastTypes.ELD_DRIVER_BEHAVIOR_RECORD);
											}
											break;
										case ELD_CACHED_RECORD:
											if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_CACHED_RECORD)) {
												mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLastCachedDataRec(), EldBroadcastTypes.ELD_CACHED_RECORD);
											}
											break;
										case ELD_DIAGNOSTIC_RECORD:
											// A diagnostic record equal to the previous one is
											// skipped; only changes are passed on or uploaded.
											if (!fullRecord.equals(dtcString)) {
												dtcString = fullRecord;
												if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_RAW_DIAGNOSTIC_RECORD))
													mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLatestRawDiagnosticRecord(), EldBroadcastTypes.ELD_RAW_DIAGNOSTIC_RECORD);
												else {
													// Without a raw-diagnostic subscription, the record
													// is uploaded to the server and the result comes
													// back through mDtcCallback.
													ProcessDTCString(mInstance, fullRecord);
												}
											}
											break;
										case ELD_EMISSIONS_PARAMETERS_RECORD:
											if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_EMISSIONS_PARAMETERS_RECORD)) {
												mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLatestEmissionsParametersRec(), EldBroadcastTypes.ELD_EMISSIONS_PARAMETERS_RECORD);
											}
											break;
										case ELD_ENGINE_PARAMETERS_RECORD:
											if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_ENGINE_PARAMETERS_RECORD)) {
												mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLatestEngineParametersRec(), EldBroadcastTypes.ELD_ENGINE_PARAMETERS_RECORD);
											}
											break;
										case ELD_TRANSMISSION_PARAMETERS_RECORD:
											if (subscribedRecordTypes.contains(EldBroadcastTypes.ELD_TRANSMISSION_PARAMETERS_RECORD)) {
												mEldBleDataCallback.OnDataRecord(EldLatestRecords.getInstance().getLatestTransmissionParametersRec(), EldBroadcastTypes.ELD_TRANSMISSION_PARAMETERS_RECORD);
											}
											break;
										default:
											break;
									}
									break;

								// The full line, CRLF included, goes to the updater; a full queue
								// silently drops it.
								case ELD_FIRMWARE_UPDATE:
									try {
										updateMessageQ.add(s1);
									} catch (Exception ex) {
									}
									break;
								// Debug lines go to the collector thread and not to any callback
								// until it sets the state back.
								case ELD_DEBUG_DATA:
									try {
										debugDataQ.add(fullRecord);
									} catch (Exception ex) {
									}
									break;
							}
					}
	    	}

	    }
	 	    
	    // During flashing, each completed write puts one "Success" or "Failed" into
	    // writeSucceededQ, which the updater takes before sending the next packet; outside
	    // flashing it queues nothing.
	    @Override
	    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			byte[] data = characteristic.getValue();
			String hex = new String();

			try {
				if (eldBleState == EldBleStates.ELD_FIRMWARE_UPDATE) {
						if (status == BluetoothGatt.GATT_SUCCESS) {
							writeSucceededQ.add("Success");
						} else {
							writeSucceededQ.add("Failed");
						}
				}
			} catch (Exception ex) {

			}
			for (byte b : data) {
				hex += String.format("0x%2x ", b);
			}

		}

		// Starts service discovery on connect. On disconnect it wakes a blocked updater, closes
		// GATT and stops the watchdog; either way it passes the new state to the app.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mEldGatt.discoverServices();
			}

			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					// The flag is set before the interrupt, so an updater woken out of take() sees
					// the disconnect.
					disconnectDetected = true;
					if(updateThread != null) {
						updateThread.interrupt();
					}
				if(mNotifyCharacteristic != null) {
					mEldGatt.setCharacteristicNotification(mNotifyCharacteristic, false);
				}
				if(mEldGatt != null) {
					mEldGatt.close();
				}
				eldConnected = false;
				stopTimer();
			}

			// Called for every state change, including intermediate ones, with the platform's
			// BluetoothProfile state value.
			if (mEldBleStateChangeCallback != null) {
				mEldBleStateChangeCallback.onConnectionStateChange(newState);
			}

		}

		// Finds the notify characteristic and enables notifications on it; if several services
		// offer one, the last one found is kept.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			mServicesDiscovered = true;
			List<BluetoothGattService> services = mEldGatt.getServices();

			for (BluetoothGattService service : services) {
				List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
				for (BluetoothGattCharacteristic characteristic : characteristics) {
					// PROPERTY_NOTIFY is 16 (0x10), so this is true exactly when the notify bit is
					// set.
					if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 16) {
						mNotifyCharacteristic = characteristic;
						// For each of its descriptors, local notification is switched on and
						// ENABLE_NOTIFICATION_VALUE is written; a refused write is retried once
						// straight away.
						for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
							mEldGatt.setCharacteristicNotification(characteristic, true);
							descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							Boolean writeResult = mEldGatt.writeDescriptor(descriptor);
							if (!writeResult) {
								mEldGatt.writeDescriptor(descriptor);
							}

						}
					}
				}
			}

		}

	};

    /**
     * State machine for flashing: get the file, send STARTFLASH, wait for a "Flash:" line, then
     * send 16-byte blocks one at a time, each after the previous write confirms, rewinding on
     * "Flash: Error <block>", then send ENDFLASH and wait for the final verdict.
     */
    private class EldFirmwareUpdater implements Runnable {
        EldFirmwareUpdateStates curState;
        byte[] data;
        /**
         * Block index of the next packet; it is also the value the device reports back to ask for
         * a resend.
         */
        int addressWord = 0;
        String fileUri;
        EldManager eldInstance;
        int pktCount = 0;
        /**
         * Counts 1-second polls in CHECK_DOWNLOAD; once past 100 without a file location, the
         * download is treated as failed.
         */
        int timeDelay = 0;
        String msgStr;

        EldFirmwareUpdater(EldManager instance) {
            eldInstance = instance;
            curState = EldFirmwareUpdateStates.CHECK_DOWNLOAD;
            data = new byte[20];
        }

        EldFirmwareUpdater(EldManager instance, String firmwarepath) {
            eldInstance = instance;
            curState = EldFirmwareUpdateStates.CHECK_LOCALFILE;
            fileUri = firmwarepath;
            data = new byte[20];
        }

        /**
         * Runs until an exit branch returns. Each failure path reports through
         * mEldFirmwareUpdateCallback and sets routing back to normal data.
         */
        @Override
        public void run() {
            Boolean writeSucceeded;
            InputStream fileStream = null;
            BufferedInputStream dataStream = null;
            try {

                while (true) {
                    switch (curState) {
                        case CHECK_DOWNLOAD:
                            msgStr = "";
                            try {
                                // Waits up to 1 s per loop for the downloaded file's location,
                                // then checks the download's status.
                                msgStr = eldInstance.downloadStatusQ.poll(1000, TimeUnit.MILLISECONDS);
                                String downloadStatus = downloader.CheckDownloadStatus(fwDownloadId);
                                // Stops on any ERROR status or, after about 101 empty polls, when
                                // no location has arrived.
                                if(downloadStatus.contains("ERROR") ||
                                        ((timeDelay > 100) && (msgStr == null))) {
                                    mEldFirmwareUpdateCallback.onUpdateNotification("Status: Error downloading " + downloadStatus);
                                    inFirmwareUpdate = false;
                                    eldBleState = EldBleStates.ELD_NORMAL_DATA;
                                    return;
                                }
                                timeDelay++;
                                fileUri = downloadStatus.replace("STATUS_SUCCESSFUL Filename:","");
                            }
                            catch (Exception ex) {
                                mEldFirmwareUpdateCallback.onUpdateNotification("Status: Exception - Error downloading " + ex.getMessage());
                                inFirmwareUpdate = false;
                                eldBleState = EldBleStates.ELD_NORMAL_DATA;
                                return;
                            }
                            // The location is stripped of "file:" and opened through the content
                            // resolver; a size of 0 means the server had no newer image.
                            if(msgStr != null) {
                                curState = EldFirmwareUpdateStates.INIT_UPDATE;
                                try {
                                    Uri downloadUri = Uri.parse(msgStr.replace("file:", ""));
                                    fileStream = mAppContext.getContentResolver().openInputStream(downloadUri);
                                    dataStream = new BufferedInputStream(fileStream);
                                    downloadFilesize = dataStream.available();
                                    if (downloadFilesize == 0) {
                                        curState = EldFirmwareUpdateStates.EXIT_UPDATE;
                                        mEldFirmwareUpdateCallback.onUpdateNotification("Status: Already on latest release");
                                    } else {
                                        // The mark covers the whole file plus 16, so reset() can
                                        // return to byte 0 after a block error.
                                        dataStream.mark(downloadFilesize + 16);
                                        // Gives the device 3 s before the update starts.
                                        Thread.sleep(3000);
                                    }
                                }
                                catch (Exception ex) {
                                    mEldFirmwareUpdateCallback.onUpdateNotification("Status: Error processing downloaded file ");
                                    inFirmwareUpdate = false;
                                    eldBleState = EldBleStates.ELD_NORMAL_DATA;
                                    return;
                                }
                            }
                            break;
                        // Local path: opens the file with the same mark and 3 s delay as the
                        // download path.
                        case CHECK_LOCALFILE:
                            if (fileUri != null) {
                                curState = EldFirmwareUpdateStates.INIT_UPDATE;
                            } else {
                                continue;
                            }
                            try {
                                Uri localUri = Uri.fromFile(new File(fileUri));
                                fileStream = mAppContext.getContentResolver().openInputStream(localUri);
                                dataStream = new BufferedInputStream(fileStream);
                                downloadFilesize = dataStream.available();
                                dataStream.mark(downloadFilesize + 16);
                                Thread.sleep(3000);
                            }
                            catch (Exception ex) {
                                mEldFirmwareUpdateCallback.onUpdateNotification("Status: Error processing local file ");
                                inFirmwareUpdate = false;
                                eldBleState = EldBleStates.ELD_NORMAL_DATA;
                                return;
                            }
                            break;
                        // Sends STARTFLASH and waits for the device to confirm.
                        case INIT_UPDATE:
                            mEldFirmwareUpdateCallback.onUpdateNotification("Status: Initiating firmware update " + Integer.toString(downloadFilesize));
                            String strRequest = String.format("%s\r\n", "STARTFLASH");
                            byte[] stringBytes = strRequest.getBytes();
                            byte[] txData = new byte[stringBytes.length + 1];
                            System.arraycopy(stringBytes, 0, txData, 1, stringBytes.length);
                            txData[0] = txSeqNo;
                            pktCount = 0;
                            txSeqNo++;
                            // Write type 1 is WRITE_TYPE_NO_RESPONSE, used for the whole flash;
                            // EXIT_UPDATE puts back type 2, the default.
                            eldInstance.mNotifyCharacteristic.setWriteType(1);
                            eldInstance.mNotifyCharacteristic.setValue(txData);
                            writeSucceeded = eldInstance.mEldGatt.writeCharacteristic(eldInstance.mNotifyCharacteristic);
                            curState = EldFirmwareUpdateStates.WAIT_UPDATE_START;
                            break;
                        case WAIT_UPDATE_START:
                            try {
                                // Blocks until a flashing line arrives; this is the only way past
                                // this state unless a disconnect interrupts the thread.
                                msgStr = (String) eldInstance.updateMessageQ.take();
                            } catch (Exception ex) {

                            }
                            // Any "Flash:" reply starts the transfer after a 10 s wait; other
                            // lines are ignored unless a disconnect has been seen.
                            if (msgStr.contains("Flash:")) {
                                curState = EldFirmwareUpdateStates.SEND_FILE_BYTES;
                                try {
                                    Thread.sleep(10000);
                                } catch (Exception ex) {

                                }
                            }
                            else {
                                if(eldInstance.disconnectDetected) {
                                    curState = EldFirmwareUpdateStates.EXIT_UPDATE;
                                    mEldFirmwareUpdateCallback.onUpdateNotification("Status: Error disconnect detected ");
                                }
                            }
                            break;
                        case SEND_FILE_BYTES:
                            try {
                                // Each packet is 20 bytes: sequence byte, 0xfe marker, big-endian
                                // block index, then up to 16 file bytes in bytes 4..19.
                                int dataLen = dataStream.read(data, 4, 16);
                                data[0] = txSeqNo;
                                txSeqNo++;
                                data[1] = (byte) 0xfe;
                                // e.g. addressWord 300 (0x12C) is sent as 0x01 then 0x2C; the
                                // index wraps after 65535 blocks.
                                data[2] = (byte) (addressWord >> 8);
                                data[3] = (byte) addressWord;
                                addressWord++;
                                eldInstance.mNotifyCharacteristic.setValue(data);
                                writeSucceeded = false;
                                if (eldInstance != null && eldInstance.mEldGatt != null) {
                                    writeSucceeded = eldInstance.mEldGatt.writeCharacteristic(eldInstance.mNotifyCharacteristic);
                                }
                                pktCount++;
                                // addressWord has already moved on, so after block 62 is sent it
                                // is 63 and the check fires, reporting 64 × 16 = 1024 bytes; the
                                // next report is at 2048.
                                if ((addressWord + 1) % 64 == 0) {
                                    mEldFirmwareUpdateCallback.onUpdateNotification("Status: Bytes Uploaded: " + Integer.toString((addressWord + 1) * 16, 10));
                                }
                                curState = EldFirmwareUpdateStates.WAIT_NEXT_PKT;
                            } catch (IOException ioEx) {

                            }
                            break;
                        case WAIT_NEXT_PKT:
                            String writeStatus = new String();
                            Boolean errorFound = false;
                            try {
                                // Blocks until onCharacteristicWrite reports this packet's result,
                                // so only one packet is in flight at a time.
                                writeStatus = (String) eldInstance.writeSucceededQ.take();
                            } catch (Exception ex) {
                                errorFound = true;
                            }
                            // Carries on unless the wait was interrupted and a disconnect was
                            // seen; the disconnect handler causes both together.
                            if (!errorFound || !eldInstance.disconnectDetected) {
                                try {
                                    if (pktCount < 6) {
                                        if (writeStatus.contains("Success") && dataStream.available() > 0) {
                                            curState = EldFirmwareUpdateStates.SEND_FILE_BYTES;
                                        } else {
                                            curState = EldFirmwareUpdateStates.FINALIZE_UPDATE;
                                        }
                                    } else {
                                        pktCount = 0;
                                    }
                                } catch (Exception ex) {

                                }

                                // "Flash: Error <block>" rewinds the file to the reported block
                                try {
                                    String msgStrBkup = new String();
                                    msgStr = (String) eldInstance.updateMessageQ.poll(0, TimeUnit.MILLISECONDS);
                                    msgStrBkup = msgStr;
                                    if ((msgStrBkup != null) && (msgStrBkup.contains("Flash: Error "))) {
                                        msgStrBkup = msgStrBkup.replace("\r\n", "");
                                        // e.g. "Flash: Error 37\r\n" becomes "37": the stream
                                        // rewinds to the mark at byte 0, skips 37 × 16 = 592
                                        // bytes, and sending resumes at block 37.
                                        msgStrBkup = msgStrBkup.substring("Flash: Error ".length());
                                        int i1 = Integer.parseInt(msgStrBkup, 10);
                                        dataStream.reset();
                                        dataStream.skip(i1 * 16);
                                        addressWord = i1;
                                        // Drains every queued line so that stale error reports do
                                        // not cause a second rewind.
                                        while (msgStr != null) {
                                            msgStr = (String) eldInstance.updateMessageQ.poll(0, TimeUnit.MILLISECONDS);
                                        }
                                    }
                                } catch (Exception ex) {

                                }

                                // This check runs last, so the next state depends only on whether
                                // file bytes remain to send.
                                try {
                                    if (dataStream.available() > 0) {
                                        curState = EldFirmwareUpdateStates.SEND_FILE_BYTES;
                                    } else {
                                        curState = EldFirmwareUpdateStates.FINALIZE_UPDATE;
                                    }
                                } catch (Exception ex) {

                                }
                            } else {
                                curState = EldFirmwareUpdateStates.EXIT_UPDATE;
                                mEldFirmwareUpdateCallback.onUpdateNotification("Status: Error disconnect detected");
                            }
                            break;
                        // Closes the file, then sends ENDFLASH; "Update completed" only means all
                        // blocks were sent, and the device's own verdict comes in EXIT_UPDATE.
                        case FINALIZE_UPDATE:
                            strRequest = String.format("%s\r\n", "ENDFLASH");
                            try {
                                dataStream.close();
                                fileStream.close();
                            } catch (Exception ex) {

                            }
                            stringBytes = strRequest.getBytes();
                            txData = new byte[stringBytes.length + 1];
                            System.arraycopy(stringBytes, 0, txData, 1, stringBytes.length);
                            txData[0] = txSeqNo;
                            pktCount = 0;
                            txSeqNo++;
                            eldInstance.mNotifyCharacteristic.setValue(txData);
                            writeSucceeded = false;
                            if (eldInstance != null && eldInstance.mEldGatt != null) {
                                writeSucceeded = eldInstance.mEldGatt.writeCharacteristic(eldInstance.mNotifyCharacteristic);
                            }
                            curState = EldFirmwareUpdateStates.EXIT_UPDATE;
                            mEldFirmwareUpdateCallback.onUpdateNotification("Status: Update completed\r\n");
                            break;

                        case EXIT_UPDATE:
                            // An interrupt during this sleep leaves the loop through the outer
                            // catch.
                            Thread.sleep(1000);
                            int n = 0;
                            // Reads up to 200 device lines for "Flash: Success" or "Flash: Error";
                            // n = 500 ends the loop after one of them is reported.
                            while (n < 200) {
                                try {
                                    msgStr = (String) eldInstance.updateMessageQ.take();
                                } catch (Exception ex) {
                                }
                                if (msgStr.contains("Flash: Success")) {
                                    mEldFirmwareUpdateCallback.onUpdateNotification("Status: Update successful");
                                    n = 500;
                                } else if (msgStr.contains("Flash: Error")) {
                                    mEldFirmwareUpdateCallback.onUpdateNotification("Status: Update failed");
                                    n = 500;
                                }
                                n++;
                            }
                            // Puts back the default write type and normal routing so later
                            // commands and records work as before.
                            eldInstance.mNotifyCharacteristic.setWriteType(2);
                            eldInstance.inFirmwareUpdate = false;
                            eldBleState = EldBleStates.ELD_NORMAL_DATA;
                            return;

                        default:

                    }
                }
            }
            catch (Exception ex) {
                // Exceptions not handled inside a state, such as I/O errors or an interrupt during
                // a sleep, end the update and are reported as a disconnect.
                curState = EldFirmwareUpdateStates.EXIT_UPDATE;
                mEldFirmwareUpdateCallback.onUpdateNotification("Status: Error disconnect detected");
                eldInstance.eldBleState = EldBleStates.ELD_NORMAL_DATA;
            }

        }
    }

    /**
     * When true, the data-record path can trigger one automatic debug request about 60 s after the
     * engine starts turning.
     */
    private Boolean sendStartupDebug;
    /**
     * GPS time of the first record with rpm above 0; 0 means no start has been seen yet.
     */
    private long startupDebugDate;

    /**
     * Collects debug lines from debugDataQ into one text, uploads it with the serial, app name and
     * API version, and then sets routing back to normal data.
     */
    private class EldDebugSender implements Runnable {
        int timeout = 0;
        Boolean foundEnd = false;
        EldManager eldInstance;
        String msgStr;

        EldDebugSender(EldManager instance) {
            eldInstance = instance;
        }

        @Override
        public void run() {

            try {
                String debugStr = "";
                // Polls once a second; it stops on "DEBUG: output completed" or after 10 empty
                // polls with no "DEBUG:" line between them, e.g. about 10 s of silence.
                while (foundEnd == false && timeout < 10) {
                    msgStr = null;
                    msgStr = (String) eldInstance.debugDataQ.poll(1000, TimeUnit.MILLISECONDS);
                    if (msgStr != null) {
                        debugStr = debugStr + msgStr;
                        if (msgStr.contains("DEBUG: output completed")) {
                            foundEnd = true;
                        }
                        // Only lines containing "DEBUG:" reset the silence count; other lines are
                        // added to the text but do not extend the wait.
                        if (msgStr.contains("DEBUG:")) {
                            timeout = 0;
                        }
                    } else {
                        timeout++;
                    }
                }
                if (debugStr != "") {
                    String urlStr = UPDATE_SERVER + "/eld/debug.php";
                    URL url = new URL(urlStr);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(15000);

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    urlConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                    // Uploads at most once per 15000 ms; text collected sooner after the last
                    // upload is dropped.
                    if(DebugTimer == 0 || System.currentTimeMillis() > DebugTimer + 15000) {
                        DebugTimer = System.currentTimeMillis();
                        try {
                            // Header lines go at the front, so the log begins with the API
                            // version, then the app name.
                            debugStr = "App Name: " + getApplicationName(eldInstance.mAppContext) + "\r\n" + debugStr;
                            debugStr = "API Version: " + GetApiVersion() + "\r\n" + debugStr;
                            Uri.Builder builder = new Uri.Builder()
                                .appendQueryParameter("source", eldInstance.EldGetSerial())
                                .appendQueryParameter("data", debugStr)
                                .appendQueryParameter("action", "upload");
                            String params = builder.build().getEncodedQuery();
                            urlConnection.setFixedLengthStreamingMode(params.getBytes().length);
                            PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
                            out.print(params);
                            out.close();

                            urlConnection.connect();
                            urlConnection.getResponseCode();
                        } finally {
                            urlConnection.disconnect();
                        }
                    }
                 }
                // Routing goes back to normal on every path, whether or not anything was uploaded.
                eldInstance.eldBleState = EldBleStates.ELD_NORMAL_DATA;
            } catch (Exception ex) {
                eldInstance.eldBleState = EldBleStates.ELD_NORMAL_DATA;
            }
        }
    }

    /**
     * Last diagnostic record passed on or uploaded; new diagnostic records are compared with it,
     * and clearing it forces the next one through.
     */
    String dtcString;
    private EldDtcCallback mDtcCallback;
    private String customerApiKey;
    private Set<EldBroadcastTypes> subscribedRecordTypes;
    String dtcResponse;
    /**
     * Time of the last debug upload, in currentTimeMillis terms; 0 means none yet.
     */
    private long DebugTimer;
	
	/**
	 * Outgoing sequence byte put in front of every command and firmware packet; it wraps from 127
	 * to -128.
	 */
	private byte txSeqNo;
	
	/**
	 * Turns scan results into a chosen device or a device list and stops the scan once an answer
	 * has been given.
	 */
	private ScanCallback mLeScanCallback =
			new ScanCallback() {
				// Device scan callback.

				@Override
				public void onScanResult(int callbackType, ScanResult result) {
					// With a report delay set, results are expected in batches; a single result
					// still stops the scan, keeping the device only if it advertised a name.
					if(result.getScanRecord().getDeviceName() != null) {
						mEldDevice = result.getDevice();
						ScanForEld(STOP_SCAN);
					}
					else {
						ScanForEld(STOP_SCAN);
					}
				}

				// Stops the scan 100 ms later on a Handler tied to the current thread's looper, so
				// the callback can return before the scanner is stopped.
				private void delayedStopScan(){
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							ScanForEld(STOP_SCAN);
						}
					}, 100);
				}

				@Override
				public void onBatchScanResults(List<ScanResult> results) {
					// Non-empty batch: list mode reports every device, single mode keeps the
					// first.
					if(!results.isEmpty()) {
						ScanResult result = results.get(0);
						if(scanListMode) {
							// Rebuilt from this batch alone, so devices seen in earlier batches
							// are dropped.
							deviceList = new ArrayList<EldScanObject>();
							for (ScanResult res : results) {
								deviceList.add(new EldScanObject(res.getDevice().getAddress().replaceAll(":", ""), res.getRssi(), res.getDevice()));
							}

							// Sorted by EldScanObject's natural ordering, reversed.
							Collections.sort(deviceList, Collections.reverseOrder());

							delayedStopScan();
							mEldBleScanCallback.onScanResult(deviceList);
						}
						else {
							mEldDevice = result.getDevice();
							delayedStopScan();
							String scanResult = mEldDevice.getName() + " " + mEldDevice.getAddress();
							mEldBleScanCallback.onScanResult(scanResult);
						}
					}
					else if (mScanning) {
						// The empty-batch result is null, typed to match the scan mode so the
						// right callback overload is chosen.
						if(scanListMode) {
							mEldBleScanCallback.onScanResult((ArrayList)null);
						}
						else {
							mEldBleScanCallback.onScanResult((String) null);
						}
						delayedStopScan();
						mScanning = false;
					}
				}

				@Override
				public void onScanFailed(int errorCode){
					// Failures are reported as a null String even in list mode, then the scan is
					// stopped.
					mEldBleScanCallback.onScanResult((String) null);
					delayedStopScan();
				}


		};
}
