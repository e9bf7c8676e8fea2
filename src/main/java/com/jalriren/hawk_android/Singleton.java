package com.jalriren.hawk_android;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.cloudinary.Cloudinary;
import com.couchbase.lite.Database;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalriren.controls.ELD.EventRecorder;
import com.jalriren.controls.LockControl;
import com.jalriren.controls.LockControlDelegate;
import com.jalriren.controls.LogGPSControlDelegate;
import com.jalriren.controls.SmsReceivable;
import com.jalriren.controls.intf.DatabaseHelperIntf;
import com.jalriren.controls.intf.PreferenceIntf;
import com.jalriren.controls.intf.QRIntf;
import com.jalriren.controls.intf.SingletonIntf;
import com.jalriren.controls.location.GeocoderReverseGeo;
import com.jalriren.controls.location.LogGPSControl;
import com.jalriren.controls.location.TimeZoneCfg;
import com.jalriren.controls.singleton.HawkEyeJSON;
import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.Event;
import com.jalriren.database.DatabaseHelper;
import com.jalriren.database.RouteDatabase;
import com.jalriren.hawk_android.services.LocationServiceWrapper;
import com.jalriren.hawk_android.services.OBDServiceWrapper;
import com.jalriren.helpers.ELDHelper;
import com.jalriren.helpers.FileHelper;
import com.jalriren.routes.RouteControl;
import com.jalriren.rules.CheckResult;
import com.jalriren.rules.RuleCheckReport;
import com.jalriren.rules.RuleChecker;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.Summary;
import com.jalriren.rules.TimeReport;
import com.jalriren.rules.TimeUtl;

import org.json.JSONArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The Android side of SingletonCoordinator: holds the app-wide state the screens and services
 * share, gives the coordinator its preferences, QR encoder, SMS, notifications and services, and
 * hands everything else on to the coordinator and its parts.
 */
public class Singleton implements SingletonIntf, PreferenceIntf, QRIntf, LogGPSControlDelegate, LockControlDelegate {
    private static final String TAG = Singleton.class.getName();

    /**
     * Setting (in MyApplicationPreferences) with the cloudinary:// address photos are uploaded
     * to; its upload_prefix names the host. By default that is the setting photos.upload.url,
     * this machine unless set.
     */
    public static final String CLOUDINARY_URL_PREF = "cloudinaryUrl";
    static final String CLOUDINARY_DEF_URL = "cloudinary://000000000000000:photos@photos?upload_prefix=";

    static final int DISPATCH_NOTIFICATION_ID = 1;
    static final int CHAT_NOTIFICATION_ID = 2;
    static final int NOTICE_NOTIFICATION_ID = 3;
    static final String NOTIFICATION_CHANNEL = "notices";
    static final String LOGO_FILE = "logo.png";
    static final int QR_SIZE = 300;

    private static Singleton instance;
    private static Context appContext;

    public MyApplication app;
    public Database database;
    public Cloudinary cloudinary;
    public SecurePreferences securePreferences;
    public String securePreferencesKey = "SecurePreferences";
    public String securePreferencesValue = "SecurePreferencesKey";

    public SingletonCoordinator singletonCoordinator;
    public SingletonDataStore singletonDataStore;
    public RouteDatabase routeDatabase;
    public RouteControl mRouteControl;
    public LocationServiceWrapper locationServiceWrapper;
    public ELDHelper eldHelper;

    public double latitude, longitude;
    public Date currentLocationTimeStamp;
    public Calendar currentLogCalendar;
    public DrivingLog drivingLogForToday;
    public String internetType;

    public String timeInCycleRemaining;
    public String timeInStateElapsed;
    public String remainingTimeString;
    public long totalInSeconds;
    public long lastTimeOnDuty;
    public long shiftResetTime;
    public Date accountLastUpdated;

    public ArrayList chatMessages = new ArrayList();
    public boolean hasUnreadChats, isViewingChatScreen, chatDispatcherOnline;

    public boolean isELDPopUpOpen, eld_is_enabled, isELDOSIX, isConnectedWithELD;
    public String eldDeviceID, eldVin, eldState, firmwareVersion, apiVersion;
    public double eldOdometer, eldEngineHour, eldSpeed, batteryVoltage, tripDistance;

    private String docRoot;
    private String currentState = "Off Duty";
    private Location currentLocation;
    private boolean editMode = false;
    private boolean networkUnreachable = false;
    private LogGPSControl logGPSControl;
    private LockControl lockControl;
    public OBDServiceWrapper obdServiceWrapper;
    private RouteDatabase.NewDispatchNotice newDispatchNotice;
    private final ArrayList<SmsReceivable> smsReceivables = new ArrayList<>();
    private BroadcastReceiver smsReceiver;

    private Singleton(Context context) {
        appContext = context.getApplicationContext();
        if (context instanceof MyApplication)
            app = (MyApplication) context;
    }

    public static synchronized void initInstance(Context context) {
        if (instance == null) {
            instance = new Singleton(context);
            instance.init();
        }
    }

    public static Singleton getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The UTC start of the log day holding the date, by the home terminal's day start.
     */
    public static String getStrDayStartUTCDateTime(Date date) {
        return TimeUtl.getStrUTCDateTime(instance.singletonDataStore.dayLogCfgGetter(date, null).start);
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Builds the coordinator and hands it the parts the tree never starts: database helper, geo
     * converter, reverse geocoder, rule checker (which starts the local services) and the rule
     * task.
     */
    private void init() {
        securePreferences = new SecurePreferences(appContext, securePreferencesKey, securePreferencesValue, true);
        docRoot = appContext.getFilesDir().getAbsolutePath();
        readEldDevice();

        singletonCoordinator = SingletonCoordinator.getSingletonCoordinator(docRoot, this, this, this);
        singletonCoordinator.initTerms();
        singletonDataStore = singletonCoordinator.getSingletonDataStore();
        singletonCoordinator.setDataBaseHelper(new DatabaseHelper(this));
        SingletonCoordinator.initGeoConverter(new FileHelper());
        singletonCoordinator.setReverseGeoIntf(new GeocoderReverseGeo(appContext));

        routeDatabase = new RouteDatabase(this);
        mRouteControl = new RouteControl();
        cloudinary = new Cloudinary(appContext.getSharedPreferences(MyApplicationPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(CLOUDINARY_URL_PREF, CLOUDINARY_DEF_URL + System.getProperty("photos.upload.url", "http://127.0.0.1:5000")));

        lockControl = new LockControl();
        lockControl.init(this);

        singletonCoordinator.renewRuleChecker(-1, null);
        singletonCoordinator.startSingletonTask();
    }

    // ---------------------------------------------------------------- services

    @Override
    public void initLocalServices() {
        if (obdServiceWrapper == null) {
            obdServiceWrapper = new OBDServiceWrapper();
            obdServiceWrapper.setmServiceControl(singletonCoordinator.getObdControl());
            // the control is set already, so the service must be started regardless
            obdServiceWrapper.initService(appContext, false);
        }
    }

    public void initLogGPSControl() {
        if (logGPSControl == null) {
            logGPSControl = new LogGPSControl();
            logGPSControl.setSingletonDataStore(singletonDataStore);
            logGPSControl.init(this);
        }
    }

    /**
     * Starts the location service; once it runs, further calls do nothing.
     */
    public void runKbLocationService() {
        if (locationServiceWrapper == null)
            locationServiceWrapper = new LocationServiceWrapper();
        locationServiceWrapper.initService(appContext);
    }

    /**
     * Simulated locations need no location service.
     */
    public boolean needRunKbService() {
        return !singletonCoordinator.isSimulateLoc();
    }

    @Override
    public void startLocationService() {
        runKbLocationService();
    }

    @Override
    public void stopLocationService() {
        if (locationServiceWrapper != null)
            locationServiceWrapper.destroy();
    }

    @Override
    public void startMonitorSignificantChange() {
        runKbLocationService();
    }

    public LockControl getLockControl() {
        return lockControl;
    }

    // ---------------------------------------------------------------- coordinator parts

    public SingletonCoordinator getSingletonCoordinator() {
        return singletonCoordinator;
    }

    public RuleChecker getRuleChecker() {
        return singletonCoordinator.getRuleChecker();
    }

    public HawkEyeJSON getHawkEyeJSON() {
        return singletonCoordinator.getHawkEyeJSON();
    }

    public EventRecorder getEventRecorder() {
        return singletonCoordinator.getEventRecorder();
    }

    public DatabaseHelperIntf getDatabaseHelper() {
        return singletonCoordinator.getDatabaseHelperIntf();
    }

    public SecurePreferences getSecurePreferences() {
        return securePreferences;
    }

    public DrivingLog getLogForToday() {
        return singletonCoordinator.getLogForToday();
    }

    /**
     * A copy of today's log for editing; saveTruck puts the edits back.
     */
    public DrivingLog cloneLogForToday() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(getLogForToday());
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (DrivingLog) in.readObject();
        } catch (Exception e) {
            RuleUtil.exception(TAG, "cloneLogForToday", e);
            return null;
        }
    }

    @Override
    public void reloadLog() {
        drivingLogForToday = getLogForToday();
        currentLogCalendar = Calendar.getInstance();
        currentLogCalendar.setTime(drivingLogForToday.date);
        singletonCoordinator.setTodayLastWorkStatus();
    }

    @Override
    public void saveAndSyncTodayLog() {
        getHawkEyeJSON().updateLog(getLogForToday());
        if (app != null)
            app.resendLogs();
    }

    public void saveTruck(DrivingLog drivingLog) {
        DrivingLog today = getLogForToday();
        today.truck = drivingLog.truck;
        today.trailers = drivingLog.trailers;
        singletonCoordinator.saveCMVInfo(today.truckGetter(), today.hookedTrailerNumbersGetter());
        saveAndSyncTodayLog();
    }

    public void saveDrivingRules(DrivingLog drivingLog) {
        singletonCoordinator.saveDrivingLog(drivingLog);
    }

    public void saveWorkHourPerDay(DrivingLog drivingLog) {
        singletonCoordinator.setWorkHourPerDay(drivingLog.getWorkHourPerDay());
        singletonCoordinator.saveDrivingLog(drivingLog);
    }

    public void reinitializeRuleChecker(int cycleIdx) {
        singletonCoordinator.renewRuleChecker(cycleIdx, null);
    }

    public void resetHomeTerminalTimeZoneByCfg(TimeZoneCfg timeZoneCfg) {
        singletonCoordinator.resetTimeZoneWithTimeZoneCfg(timeZoneCfg);
        reloadLog();
    }

    public void certificate() {
        singletonCoordinator.certifyLog(0, 0);
        saveAndSyncTodayLog();
    }

    @Override
    public void setCurrentState(String current_state) {
        currentState = current_state;
    }

    public String getCurrentState() {
        return currentState;
    }

    @Override
    public void updateCurrentTimeStatistics(RuleCheckReport report, TimeReport time_report) {
        if (report != null) {
            timeInCycleRemaining = report.getTextCycleRemained();
            remainingTimeString = report.getTextDHMSCycleRemained();
            totalInSeconds = report.getSecCycleRemained();
        }
        if (time_report != null)
            timeInStateElapsed = time_report.getTextElapsed();
    }

    @Override
    public void addWarningInTodayLog(ArrayList<CheckResult> warning_PC_YM) {
        singletonCoordinator.addWarningInTodayLog(warning_PC_YM);
    }

    @Override
    public void addNewStatusByCode(String state, String code) {
        singletonCoordinator.addNewStatusByCode(code, state);
    }

    public boolean isInMotion() {
        return singletonCoordinator.isInMotion();
    }

    /**
     * Input is blocked while a registered driver on duty is moving.
     */
    public boolean isToPromptStop() {
        return !singletonCoordinator.allowToEditManually();
    }

    // ---------------------------------------------------------------- drivers

    public boolean isTeamDrivers() {
        return singletonDataStore.isTeamDrivers();
    }

    public boolean isCoDriverActive() {
        return singletonDataStore.isCoDriverActive();
    }

    public boolean isInEditMode() {
        return editMode;
    }

    public String getActiveUserName() {
        return singletonDataStore.getActivePersonName();
    }

    public String getInactiveUserName() {
        return singletonDataStore.getUserNameById(isCoDriverActive() ?
                singletonDataStore.getMaDriverPersonId() : singletonDataStore.getCoDriverPersonId());
    }

    /**
     * Sets edit mode and makes the main driver (to_main) or the co-driver active, then reloads the
     * logs and rules of the driver now active.
     */
    public void switchDriverMainEdit(boolean to_main, boolean edit_mode) {
        editMode = edit_mode;
        if (singletonDataStore.isAllowedToSwitch(to_main)) {
            singletonDataStore.activePersonIdAfterSwitch();
            singletonCoordinator.renewRuleChecker(-1, null);
        }
    }

    // ---------------------------------------------------------------- account

    @Override
    public boolean isRegUser() {
        return securePreferences.containsKey("personID");
    }

    @Override
    public boolean isRegUserOnline() {
        return isRegUser() && !networkUnreachable && isNetworkAvailable();
    }

    /**
     * Local data that cannot be read any more asks for a sign-out; until then nothing is synced.
     */
    public boolean isSignOut() {
        return singletonCoordinator.needSignOut();
    }

    /**
     * Keeps the server's sign-in reply: each field as a string in the secure preferences, where
     * the token, personID, fleetSubscribed, eldDeviceName... are read; the driver joins the
     * coordinator's sign-in list and the ELD records the login.
     */
    public void signIn(Map reply) {
        for (Object key : reply.keySet()) {
            if (reply.get(key) != null)
                securePreferences.put((String) key, String.valueOf(reply.get(key)));
        }
        readEldDevice();
        singletonDataStore.addSignInPerson(securePreferences.getString("personID"), securePreferences.getString("name"));
        getEventRecorder().reqLogInOut(true, "Manual");
    }

    /**
     * The account's ELD device (eldDeviceName of the sign-in reply): with one, ELD is enabled;
     * "eld_sollaria" is the second maker's device, which has its own ELD identifiers.
     */
    private void readEldDevice() {
        String device = securePreferences.getString("eldDeviceName");
        eld_is_enabled = device != null && !device.isEmpty();
        isELDOSIX = "eld_sollaria".equalsIgnoreCase(device);
    }

    /**
     * Records the ELD logout, then clears the driver, the account, the lock's number and the local
     * log files, so the logs are synced again on the next sign-in.
     */
    public void signOutAndDestroyDatabase() {
        getEventRecorder().reqLogInOut(false, "Manual");
        singletonCoordinator.signOut();
        securePreferences.clear();
        lockControl.reset();
        readEldDevice();
        File[] files = new File(docRoot).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile())
                    f.delete();
            }
        }
    }

    /**
     * Fetches the account and keeps its fields as references of the data store.
     */
    public void getUser(Context context) {
        BackgroundMultiTaskHelper.execute(new AsyncTask<String, Void, Map>() {
            @Override
            protected Map doInBackground(String... params) {
                return new APIConnect().getUser();
            }

            @Override
            protected void onPostExecute(Map user) {
                if (user == null) return;
                for (Object key : user.keySet())
                    singletonDataStore.saveReference((String) key, user.get(key), false);
                singletonDataStore.updateELDAcccountStatus(true);
                accountLastUpdated = new Date();
            }
        });
    }

    /**
     * Pulls today's logs from the server into the local ones.
     */
    public void getLogs() {
        BackgroundMultiTaskHelper.execute(new AsyncTask<String, Void, List>() {
            @Override
            protected List doInBackground(String... params) {
                try {
                    return new APIConnect().getLogs(new Date(), null);
                } catch (Exception e) {
                    RuleUtil.exception(TAG, "getLogs", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List logs) {
                singletonCoordinator.syncCloudLogs(logs);
            }
        });
    }

    public void saveIconBitMap(byte[] image) {
        try {
            FileOutputStream out = new FileOutputStream(new File(appContext.getFilesDir(), LOGO_FILE));
            out.write(image);
            out.close();
        } catch (Exception e) {
            RuleUtil.exception(TAG, "saveIconBitMap", e);
        }
    }

    // ---------------------------------------------------------------- preferences

    public void saveKeyValInSecurePrerence(String key, String val) {
        securePreferences.put(key, val);
    }

    @Override
    public void savePrefString(String key, String val) {
        saveKeyValInSecurePrerence(key, val);
    }

    @Override
    public String getPrefString(String key) {
        return securePreferences.getString(key);
    }

    @Override
    public void savePrefString(String pref_name, String key, String val) {
        appContext.getSharedPreferences(pref_name, Context.MODE_PRIVATE).edit().putString(key, val).apply();
    }

    @Override
    public String getPrefString(String pref_name, String key) {
        return appContext.getSharedPreferences(pref_name, Context.MODE_PRIVATE).getString(key, null);
    }

    public void clearGPSLocPref() {
        appContext.getSharedPreferences(LOCATION_PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public void clearLogPref() {
        appContext.getSharedPreferences(MyApplication.PREFERENCE_FILENAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    @Override
    public void setLogFileNameInSharedPrefs(DrivingLog drivingLog) {
        SharedPreferences prefs = appContext.getSharedPreferences(MyApplication.PREFERENCE_FILENAME, Context.MODE_PRIVATE);
        Set<String> names = new HashSet<>(prefs.getStringSet(MyApplication.STRING_SET_NAME, new HashSet<String>()));
        names.add(drivingLog.filename);
        prefs.edit().putStringSet(MyApplication.STRING_SET_NAME, names).apply();
    }

    // ---------------------------------------------------------------- location and GPS log

    public void setCurrentLocation(Location location) {
        currentLocation = location;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public boolean gpsIsValid() {
        return currentLocation != null;
    }

    public void saveNewGPSLocation() {
        if (logGPSControl != null)
            logGPSControl.addLogGPSData(latitude, longitude, currentLocationTimeStamp.getTime(), currentState);
    }

    public void updateFormattedLocations(ArrayList<Map<String, Object>> formattedlocations) {
        if (logGPSControl != null)
            logGPSControl.updateFormattedLocations(formattedlocations);
    }

    /**
     * With enable the GPS log is sent by SMS; without, sending stops and what is kept counts as
     * delivered.
     */
    public void sendLogGPSViaSMS(boolean enable) {
        if (logGPSControl == null) return;
        if (enable)
            logGPSControl.startSmsTransfer();
        else
            logGPSControl.stopSmsTransfer();
    }

    @Override
    public void addEventInLogGPSControl(Event event) {
        if (logGPSControl != null)
            logGPSControl.addLogEventData(event.getTimeUTCMilliSec(), event.name);
    }

    @Override
    public String getEventNameFromToday(int num_of_event_till_today) {
        return getLogForToday().eventByIdxGetter(num_of_event_till_today).name;
    }

    @Override
    public long getEventTimeFromToday(int num_of_event_till_today) {
        return getLogForToday().eventByIdxGetter(num_of_event_till_today).getTimeUTCMilliSec();
    }

    @Override
    public int getEventNumToday() {
        return getLogForToday().eventNumGetter();
    }

    @Override
    public long getLastTimeOnDutyMSec() {
        RuleChecker ruleChecker = getRuleChecker();
        return ruleChecker == null ? lastTimeOnDuty : ruleChecker.getMilliSecCycleLastOnDuty();
    }

    @Override
    public int getCycleRemainedSec() {
        RuleCheckReport report = singletonCoordinator.getRuleCheckReportByMajorState(singletonCoordinator.getMajorStateName());
        return report == null ? 0 : (int) report.getSecCycleRemained();
    }

    @Override
    public Summary getLogSummary() {
        RuleCheckReport report = singletonCoordinator.getRuleCheckReportByMajorState(singletonCoordinator.getMajorStateName());
        if (report == null)
            return null;
        Summary summary = new Summary();
        report.getSummaryCopy(summary);
        return summary;
    }

    @Override
    public JSONArray getGPSLocations() {
        String str = getPrefString(LOCATION_PREF_NAME, LOCATION_KEY);
        try {
            return str == null ? new JSONArray() : new JSONArray(str);
        } catch (Exception e) {
            RuleUtil.exception(TAG, "getGPSLocations", e);
            return new JSONArray();
        }
    }

    @Override
    public String getRouteJsonById(String routeID) {
        Map route = routeDatabase.getRouteById(routeID);
        return route == null ? null : (String) route.get("routeData");
    }

    // ---------------------------------------------------------------- network

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        internetType = info == null ? "None" : info.getTypeName();
        return info != null && info.isConnected();
    }

    public void setNetworkUnreachable(boolean unreachable) {
        networkUnreachable = unreachable;
    }

    @Override
    public long getTotalNetworkRxByte() {
        return TrafficStats.getUidRxBytes(Process.myUid());
    }

    @Override
    public long getTotalNetworkTxByte() {
        return TrafficStats.getUidTxBytes(Process.myUid());
    }

    // ---------------------------------------------------------------- SMS

    @Override
    public synchronized void regSmsReceiver() {
        if (smsReceiver != null) return;
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent))
                    onRecvSms(sms.getOriginatingAddress(), sms.getMessageBody());
            }
        };
        appContext.registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    @Override
    public synchronized void regSmsReceivable(SmsReceivable smsReceivable) {
        if (!smsReceivables.contains(smsReceivable))
            smsReceivables.add(smsReceivable);
    }

    // the first receivable that takes the message ends the round
    private synchronized void onRecvSms(String from, String body) {
        for (SmsReceivable receivable : smsReceivables) {
            if (receivable.onRecvMsg(from, body))
                break;
        }
    }

    @Override
    public void sendMessage(String phoneNumber, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendMultipartTextMessage(phoneNumber, null, smsManager.divideMessage(message), null, null);
    }

    @Override
    public boolean isTelephonyEnabled() {
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        return appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                && tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    // ---------------------------------------------------------------- QR

    /**
     * The text as a QR code, a PNG in Base64; null when it does not fit in a code.
     */
    @Override
    public String encodeQR(String str) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++)
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        } catch (WriterException e) {
            RuleUtil.exception(TAG, "encodeQR", e);
            return null;
        }
    }

    // ---------------------------------------------------------------- photos, alerts, notifications

    /**
     * Queues a photo taken under external storage; PhotoUploader hosts it and APISync sends it.
     */
    public void uploadFile(Uri uri) {
        savePhotoDocument("chat", new File(uri.getPath()).getName());
    }

    /**
     * The document PhotoUploader looks for: not uploaded, not synced, its file (fileName)
     * relative to external storage. Returns its uuid.
     */
    public String savePhotoDocument(String subtype, String fileName) {
        String uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase();
        Map<String, Object> photoDict = new HashMap<String, Object>();
        photoDict.put("uuid", uuid);
        photoDict.put("uploaded", false);
        photoDict.put("synced", false);
        photoDict.put("subtype", subtype);
        photoDict.put("locationLat", latitude);
        photoDict.put("locationLng", longitude);
        photoDict.put("fileLocation", fileName);
        new DatabaseHelper(this).insertNewDocument("photo", photoDict);
        return uuid;
    }

    public void displayAlert(Context context, String title, String msg) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Announces new dispatches; the list screen highlights the newest one once
     * (consumeNewDispatchNotice).
     */
    public void dispatchNotify(int num_updates) {
        newDispatchNotice = routeDatabase.getNewDispatchNotifications();
        postNotification(DISPATCH_NOTIFICATION_ID, "Dispatch",
                num_updates + (num_updates == 1 ? " dispatch update" : " dispatch updates"));
    }

    public RouteDatabase.NewDispatchNotice consumeNewDispatchNotice() {
        RouteDatabase.NewDispatchNotice notice = newDispatchNotice;
        newDispatchNotice = null;
        return notice;
    }

    /**
     * Shows the chat message; an empty person and message clear it.
     */
    public void chatNotify(String person, String msg) {
        if ((person == null || person.isEmpty()) && (msg == null || msg.isEmpty())) {
            notificationManager().cancel(CHAT_NOTIFICATION_ID);
            return;
        }
        postNotification(CHAT_NOTIFICATION_ID, person, msg, new Intent(appContext, ChatActivity.class));
    }

    @Override
    public void notify(String msg) {
        postNotification(NOTICE_NOTIFICATION_ID, appContext.getString(R.string.app_name), msg);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void postNotification(int id, String title, String text) {
        postNotification(id, title, text, appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName()));
    }

    /**
     * Tapping the notification opens the launch intent's screen.
     */
    private void postNotification(int id, String title, String text, Intent launch) {
        NotificationManager manager = notificationManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(NOTIFICATION_CHANNEL) == null)
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    appContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, NOTIFICATION_CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        if (launch != null)
            builder.setContentIntent(PendingIntent.getActivity(appContext, id, launch, PendingIntent.FLAG_UPDATE_CURRENT));
        manager.notify(id, builder.build());
    }

    public boolean supportDebug() {
        return MyApplication.RUN_IN_DEVELOPMENT_MODE;
    }
}
