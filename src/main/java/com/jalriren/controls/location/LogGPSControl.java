/*
 * Collects GPS fixes and status events, filters out jitter and repeats, and keeps a JSON history
 * of accepted locations (with optional reverse-geocoded place names and OBD data) that is saved to
 * preferences. It also packs unacknowledged records into a hex message, Base64-encodes it and
 * sends it by SMS through the delegate. Incoming SMS from the server number carry back a send
 * timestamp, and the matching queued GPS records are dropped. init must run first: it stores the
 * delegate, restores saved state, registers for SMS and starts a java.util.Timer. That timer's
 * task drives mode handling, buffer processing, queue trimming, sending and saving. Location
 * callbacks and SMS callbacks reach the same queues and buffers from other threads, which is why
 * most methods touching them are synchronized.
 */
package com.jalriren.controls.location;

import android.util.Base64;

import com.jalriren.controls.LogGPSControlDelegate;
import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.controls.SmsReceivable;
import com.jalriren.controls.constant.Cfg;
import com.jalriren.controls.intf.ReverseGeoIntf;
import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.controls.utl.ByteUtility;
import com.jalriren.routes.RouteLocation;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements SmsReceivable so that, after init registers this instance with the delegate, incoming
 * messages reach onRecvMsg.
 */
public class LogGPSControl implements SmsReceivable {

    static final String TAG = LogGPSControl.class.getName();
    /**
     * Preference keys read by refresh; TS_LAST_ACK_DATA is also written after every ack and by
     * clearUp, holding a millisecond count as decimal text.
     */
    static final  String PERSON_ID = "personID";
    static final  String APN_PHONE_NUM = "apnPhoneNum";
    static final  String TS_LAST_ACK_DATA = "tsLastAckData";
    /**
     * Number that refresh falls back to when no APN phone number is stored.
     */
    static final  String DEF_SMS_SERVER_PHONE = "15550100000";
    static final boolean SUPPORT_GPS_TEST_MODE = false;
    static final boolean SUPPORT_SEND_SMS = true;
    static final boolean SUPPORT_SEND_SUMMARY = false;

    private LogGPSControlDelegate delegate;
    /**
     * Last fix accepted by needToProcessLoc; a later fix at the same coordinates within 59 seconds
     * of ts_prev is dropped.
     */
    private long ts_prev;
    private double lat_prev;
    private double lng_prev;
    /**
     * UTC milliseconds of the last clearLocArray that emptied the history;
     * updateFormattedLocations skips entries older than this, and 0 means no clear has happened.
     */
    private long ts_clr;
    /**
     * Gates significant-change monitoring in processAppMode and the extra sentences in the
     * background notice.
     */
    private boolean supportMonSigChg = false;
    private boolean supportNotify = true;
    /**
     * When true, mayPauseLocService may also pause location updates in background mode, not just
     * in foreground.
     */
    private boolean supportBackgroundStopLocService = false;
    /**
     * Passed through to LogData.needToSendData when choosing which queued records go into a
     * message.
     */
    private boolean chkTimeStampRange = false;
    /**
     * Once the history reaches this many entries, maintainLocationArray removes one entry per
     * call.
     */
    private int MAX_LOCATION_ARRAY_LEN = 1000;
    /**
     * Queue cap enforced by maintainDataList, which pops from the head; for example, 130 queued
     * records with a cap of 100 lose their 30 oldest.
     */
    private int DATA_LIST_MAX_SIZE = 100;
    /**
     * Period and first delay, in milliseconds, of the main timer task.
     */
    private int MAIN_TASK_INTERVAL = 1000;
    private int MAIN_TASK_DELAY = 500;
    private SingletonDataStore singletonDataStore  = null;
    private String personId = null;
    private String apnPhoneNum = null;
    /**
     * Unacknowledged records waiting for SMS; new ones go on the tail, so the head holds the
     * oldest and is what trimming removes.
     */
    private Deque<LogGPSData> logGPSDataList = new ArrayDeque<LogGPSData>();
    private Deque<LogEventData> logEventDataList = new ArrayDeque<LogEventData>();

    /**
     * tsLastSend rate-limits sendLogGPSData; tsLaskAckData is the timestamp of the newest
     * acknowledged GPS record, saved to preferences and used by initLogGPSList to skip records
     * already delivered.
     */
    private long tsLastSend = 0;
    private long tsLastAck = 0;
    private long tsLaskAckData = 0;
    /**
     * Age after which needToSendData treats a previously sent record as due again.
     */
    static int SMS_RESEND_STALE = 30*60*1000; // 30 minutes
    /**
     * Minimum gap between send attempts; the three-argument init can override it.
     */
    int SMS_SEND_MIN_INTERVAL = 10*1000;
    /**
     * Set by startSmsTransfer and cleared by stopSmsTransfer; while set, the timer tries a send on
     * each processed tick where the registered user is offline.
     */
    private boolean smsTransferEnabled = false;  //default is disabled


    /**
     * Runs the main task on its own thread; the task catches every exception because an exception
     * escaping a TimerTask cancels the Timer for good.
     */
    private Timer sendDataTimer = new Timer();

    /**
     * When the timer first saw the registered user offline while transfer was disabled; 0 means
     * not counting, and a send happens once the gap exceeds the 5-second delay below.
     */
    private long tsRegUserOffline = 0;
    private long SEND_SMS_DELAY_WHEN_REG_USER_OFFLINE = 5*1000;
    /**
     * Started each time the app enters background mode, so its elapsed time measures the current
     * background stint.
     */
    SimplePollingTimer backgroundTimer = new SimplePollingTimer();
    private int BACKGROUND_START_MON_SIG_CHANGE = 15*60*1000;
    /**
     * Spaces background notices LOCAL_NOTIFY_INTERVAL apart; none are shown until
     * BACKGROUND_START_NOTIFY of background time has passed.
     */
    private SimplePollingTimer notifyTimer = new SimplePollingTimer();
    private int LOCAL_NOTIFY_INTERVAL = 15*1000;
    private int BACKGROUND_START_NOTIFY = 2*60*1000;
    /**
     * reqStopLocSrv stops processAppMode from asking more than once to stop location updates per
     * pause cycle; reqSigChange does the same for significant-change monitoring within one
     * background stint.
     */
    private boolean reqStopLocSrv = false;
    private boolean reqSigChange = false;
    private  int counter = 0;

    /**
     * Only every MAIN_TASK_MOD-th tick goes past mode handling. The counter starts at -1, so the
     * first tick counts as 0 and proceeds; with MOD 8 and a 1000 ms interval, ticks 0, 8, 16 run,
     * roughly every 8 seconds.
     */
    private int MAIN_TASK_MOD = 1;
    private int mainTaskCounter = -1;

    /**
     * Raw fixes waiting for processLocBuffer, which keeps only the newest of each batch.
     */
    private ArrayDeque<LogGPSData> locationBuffer = new ArrayDeque<>();
    /**
     * Most recently accepted fix; it feeds getLastLocation, the jitter filter and OBD-only
     * re-processing.
     */
    LogGPSData lastLogGPSData = null;
    private SimplePollingTimer reqLocStopTimer = new SimplePollingTimer();
    // gps jittering filter, ie, only using the latest location data in NN milli-seconds
    private int LOC_JITTER_FILTER_THLD = 1*1000;
    /**
     * Reset whenever fresh fixes arrive, so OBD-only re-processing of the last fix happens only
     * during a gap in new data.
     */
    SimplePollingTimer chkOBDTimer = new SimplePollingTimer();
    /**
     * Single instance reused by getLastLocation; every caller receives this same object,
     * overwritten on each call.
     */
    RouteLocation lastLocation = new RouteLocation();


    /**
     * State for traceRawData: the previous raw fix, the largest time gap and distance change seen
     * so far, and the fix that set the largest gap.
     */
    private LogGPSData lastRawData = null;
    private long maxTimestampDelta = 0;
    private long timeDelta = 0;
    private double maxDistChange = 0;
    private double distChange = 0;
    private long lastRawTimestamp = 0;
    private LogGPSData lastBadRawData = null;
    private LogGPSData lastDebugRawData = null;
    /**
     * Stays null until init calls setRunningMode, so methods reading it assume init has run.
     */
    private RunningMode runningMode = null;
    private RunningMode runningModePrev = RunningMode.MODE_BACKGROUND;
    /**
     * Location history stored under the "GPSLocations"/"locations" preference; each entry has lat,
     * lng and ts, plus optional city, province, country and obd.
     */
    private JSONArray locationArray = null;
    /**
     * Last entry appended to the history, or loaded from it; used to skip appending the same
     * coordinates again.
     */
    JSONObject lastLoc = null;
    private  SimplePollingTimer saveTimer  = new SimplePollingTimer();
    private  int SAVE_INTERVAL  = 10*1000;
    /**
     * Minimum time between history writes, tied to the main task period.
     */
    private int LOC_SAVE_INTERVAL  = MAIN_TASK_INTERVAL;
    /**
     * locArrayCleared is true after a clear until a new entry is added; locArrayNeedSave marks
     * unsaved changes; firstLoad makes the first updateFormattedLocations call fill the list even
     * if the history counts as cleared.
     */
    private  boolean locArrayCleared = true;
    private  boolean locArrayNeedSave = false;
    private  boolean firstLoad = true;

    public void setChkTimeStampRange(boolean enable){
        chkTimeStampRange = enable;
    }

    /**
     * The timer task and addLocInLocationArray call into this store directly, so it is expected to
     * be set before init; addLogGPSData alone tests it for null.
     */
    public void  setSingletonDataStore(SingletonDataStore singletonDataStore){
        this.singletonDataStore = singletonDataStore;
    }

    /**
     * Character budget for the hex message before Base64. GPS records stop at 214 - 30 = 184,
     * leaving 30 characters that only event records can use.
     */
    static  final int maxSmsSize = 214;



    /**
     * Appends the fix to the history first, and then to the SMS queue unless the queue's tail
     * already has the same location per locEqual. A JSON error while adding to the history drops
     * the fix from the queue too.
     */
    private synchronized  void processLogGPSData(LogGPSData logGPSData, boolean chk_obd_only){
        try {
            addLocInLocationArray(logGPSData, chk_obd_only);
        }catch (JSONException j_e){
            RuleUtil.e(TAG, "error in adding GPS loc:"+j_e.getMessage());
            return;
        }
        if ( !logGPSDataList.isEmpty() ) {
            //if the last queued one is identical, discard it
            LogGPSData r_d = logGPSDataList.getLast();
            if (r_d.locEqual(logGPSData)) {
                RuleUtil.e(TAG, " Duplicate location data???, discard it");
                return ;
            }
        }

        logGPSDataList.add(logGPSData);
    }

    private synchronized  void addLogEventData(LogEventData logEventData){
        logEventDataList.add(logEventData);
    }


    /**
     * Trims both queues to DATA_LIST_MAX_SIZE, oldest first.
     */
    private void maintainDataList(){
        maintainDataList(logEventDataList, 0);
        maintainDataList(logGPSDataList, 0);
    }

    /**
     * True only when OBD is connected and the mode is foreground, or background with
     * supportBackgroundStopLocService; launched modes and a null mode give false.
     */
    private boolean mayPauseLocService(){
        boolean pauseLocService=false;
        if (singletonDataStore.isOBDConnected()){
            if (runningMode == RunningMode.MODE_FOREGROUND){
                pauseLocService=true;
            } else if (runningMode == RunningMode.MODE_BACKGROUND && supportBackgroundStopLocService) {

                pauseLocService = true;
            }
        }
        return pauseLocService;
    }

    /**
     * Returns text only for a registered user in background mode, after 2 minutes there, and when
     * the 15-second notify timer has elapsed; every other case yields null.
     */
    private String getNotify(){

        if (!supportNotify) return null;

        String notify_msg=null;
        if (delegate.isRegUser() == false) return notify_msg;
        if (runningMode == RunningMode.MODE_BACKGROUND ) {
            if (backgroundTimer.isTimeout(BACKGROUND_START_NOTIFY)
                    && notifyTimer.isTimeout(LOCAL_NOTIFY_INTERVAL, true)) {
                notify_msg = "Background mode for "+backgroundTimer.getTimeElapsedStr()+",";

                if (supportMonSigChg){
                    if (backgroundTimer.isTimeout(BACKGROUND_START_MON_SIG_CHANGE)){
                        // For example, 16 minutes into background: (960000 - 900000) / 1000 = 60
                        // seconds of monitoring.
                        int delta_sec = (backgroundTimer.getTimeElapsed() - BACKGROUND_START_MON_SIG_CHANGE)/1000;
                        notify_msg += "Monitoring significant changes for "+delta_sec+" seconds, may get suspended, ";
                    }else{
                        // For example, 5 minutes into background: 900000 - 300000 = 600000 ms,
                        // shown as 600 seconds.
                        int time_left = BACKGROUND_START_MON_SIG_CHANGE - backgroundTimer.getTimeElapsed();
                        notify_msg += "To monitor significant changes in "+time_left/1000 + " seconds, ";
                    }
                }
                notify_msg += " please touch to relaunch.";
            }

        }
        return notify_msg;
    }

    /**
     * Runs on every tick, before the MAIN_TASK_MOD gate. While OBD allows pausing, it stops
     * location updates once after 20 s of reqLocStopTimer and asks for them again at 60 s,
     * clearing reqStopLocSrv. It also requests significant-change monitoring once per background
     * stint and posts any pending notice.
     */
    private void processAppMode(){
        if (runningMode == RunningMode.MODE_LAUNCHED_LOC_KEY){
            //this is the case where app launch by key, shouldn't do background task!!!
            return;
        }

        if (mayPauseLocService()){
            //resume the location service after 60 seconds

            if (reqLocStopTimer.isTimeout(60*1000, true)){
                reqStopLocSrv = false;
                delegate.startLocationService();
                RuleUtil.e(TAG, "Request to start Location Service");
            }else if (reqLocStopTimer.isTimeout(20*1000) && !reqStopLocSrv){
                //stop Locsrv after 20 seconds to get a location data
                delegate.stopLocationService();
                reqStopLocSrv = true;
                RuleUtil.e(TAG, "Request to stop Location Service");
            }
        }

        if (supportMonSigChg && runningMode == RunningMode.MODE_BACKGROUND && backgroundTimer.isTimeout(BACKGROUND_START_MON_SIG_CHANGE) ){
            if (!reqSigChange) {
                delegate.startMonitorSignificantChange();
                reqSigChange = true;
            }
        }
        String notice = getNotify();
        if (notice != null){
            delegate.notify(notice);
        }
    }

    /**
     * Schedules the main task with fixed delay. Each tick handles the app mode and the auto-status
     * check, then, on ticks that pass the MOD gate, processes buffered fixes, trims queues,
     * attempts a send and maintains the history.
     */
    private void startTimer(){

        sendDataTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                try {

                    processAppMode();

                    // Lets the coordinator re-evaluate automatic status on every tick, tagged with
                    // this caller.
                    singletonDataStore.singletonCoordinatorGetter().chkAutoStatusChange("FromLogGPSControl");

                    mainTaskCounter++;

                    if (MAIN_TASK_MOD > 1 ) {
                        if (mainTaskCounter %  MAIN_TASK_MOD != 0) {
                            RuleUtil.t(TAG, "not ready:" + mainTaskCounter);
                            return;
                        }
                    }

                    processLocBuffer();

                    maintainDataList();

                    // With transfer enabled, a send is tried on each processed tick while the user
                    // is offline. Otherwise, for a registered user, the first offline tick is
                    // recorded and a send goes out once more than 5 s have passed; resetting
                    // tsRegUserOffline makes the next send wait another 5 s.
                    if (smsTransferEnabled == true ) {

                        if (delegate.isRegUserOnline() == false) {
                            sendLogGPSData();
                        }

                    } else if (delegate.isRegUser() == true) {
                        if (delegate.isRegUserOnline() == false) {
                            if (smsTransferEnabled) {
                                    //out put data
                                    sendLogGPSData();
                                    return;
                            }
                            // For example, offline first seen at 100000 ms: the tick at 104000
                            // waits, and the one at 106000 sends (6000 > 5000).
                            if (tsRegUserOffline==0){
                                tsRegUserOffline = System.currentTimeMillis();
                            }
                            RuleUtil.t(TAG, " registered user off-line!!!!");
                            long ts_now = System.currentTimeMillis();
                            if ((ts_now - tsRegUserOffline) > SEND_SMS_DELAY_WHEN_REG_USER_OFFLINE) {
                                RuleUtil.t(TAG, " try to send SMS for offline-reg-user");
                                // output data
                                 sendLogGPSData();
                                 tsRegUserOffline=0;
                                 return;
                            }
                        }
                        RuleUtil.t(TAG, "sms Transfer disabled");
                    }

                    maintainLocationArray();

                }catch (Exception e){
                    RuleUtil.exception(TAG, "startTimer", e);
                }
            }
        }, MAIN_TASK_DELAY, MAIN_TASK_INTERVAL);

    }



    /**
     * Called from the location callback path; processLocBuffer drains the buffer on the timer
     * thread under the same lock.
     */
    private synchronized  void putLocInBuffer(LogGPSData logGPSData){
        locationBuffer.add(logGPSData);
    }

    /**
     * Created on first use when the coordinator asks for simulated locations.
     */
    LocationSimu locationSimu;
    /**
     * A simulated fix, when enabled, enters through addLogGPSData like a real one. With an empty
     * buffer, the last accepted fix is re-processed in OBD-only mode when chkOBDTimer elapses.
     * Otherwise the batch is held while its oldest fix is still within LOC_JITTER_FILTER_THLD of
     * now. Then only the newest fix is kept, unless it lies within the threshold of the last
     * accepted fix.
     */
    private synchronized void processLocBuffer(){
        boolean chk_obd_only = false;
        if (singletonDataStore.singletonCoordinatorGetter().isSimulateLoc()){
            if (null == locationSimu){
                locationSimu = new LocationSimu(singletonDataStore.singletonCoordinatorGetter());
            }
            RouteLocation r_loc = locationSimu.getLocation();
            addLogGPSData(r_loc.latitude, r_loc.longitude, r_loc.getTime(), null);

        }

        if (locationBuffer.isEmpty()){
            if (lastLogGPSData!=null && chkOBDTimer.isTimeout(Cfg.CHK_OBD_INTERVAL, true) ) {
                chk_obd_only = true;
                processLogGPSData(lastLogGPSData, chk_obd_only);
            }
            return;
        }
        chkOBDTimer.reset();
        LogGPSData r_d = locationBuffer.getFirst();
        long ts_now = System.currentTimeMillis();
        if (LogData.isWithin(r_d, ts_now, LOC_JITTER_FILTER_THLD)) {
            RuleUtil.d(TAG, "data not mature, filterrring!!!! "+r_d.timeStamp + "--"+ts_now);
            return;
        }
        // Everything except the newest fix of the batch is discarded here.
        LogGPSData r_d_yes = locationBuffer.getLast();
        locationBuffer.clear();
        // filter out data generated close to the last accepted one
        if (lastLogGPSData!=null &&LogData.isWithin(r_d_yes, lastLogGPSData.timeStamp, LOC_JITTER_FILTER_THLD)){
            RuleUtil.d(TAG, "filter out data ..." );
            return;
        }
        RuleUtil.t(TAG, "Add data in GPS buffer!!!");
        // Place names are filled in before processing so that addLocInLocationArray can copy city,
        // province and country into the history entry.
        ReverseGeoIntf reverseGeoIntf = SingletonCoordinator.getSingletonCoordinator().getReverseGeoIntf();
        if (reverseGeoIntf != null) {
            r_d_yes.updateGeoInfo(null);
            reverseGeoIntf.updateGeoDataByLatLng(r_d_yes.geoInfo, r_d_yes.latitude, r_d_yes.longitude);
        }
        // Recorded before processLogGPSData, so it changes even if the fix is later skipped as a
        // duplicate.
        lastLogGPSData = r_d_yes;
        processLogGPSData(r_d_yes, chk_obd_only);

    }





    /**
     * Returns null until a fix is accepted; otherwise copies lat, lng and timestamp into the
     * shared lastLocation object.
     */
    public synchronized RouteLocation getLastLocation(){
        if (lastLogGPSData!=null) {
            lastLocation.latitude = lastLogGPSData.latitude;
            lastLocation.longitude = lastLogGPSData.longitude;
            lastLocation.timestamp = lastLogGPSData.timeStamp;
            return lastLocation;
        }
        return null;
    }
    // to trace raw data, track the largest gaps and derive the speed
    private void traceRawData(LogGPSData logGPSData){

            // The first fix only seeds the state. Later fixes get distChange, the running maximum
            // and speed = distChange * 1000 / timeDelta, in distance units per second; for
            // example, 50 over 5000 ms gives 10. A zero time gap is treated as 1000 ms to avoid
            // dividing by zero.
            if (lastRawData == null){
                lastRawData = logGPSData;
                lastRawTimestamp = lastRawData.timeStamp;
            }else{
                timeDelta = logGPSData.timeStamp - lastRawTimestamp;
                if (timeDelta ==0) { timeDelta = 1000; }
                distChange = logGPSData.distChange(lastRawData);
                logGPSData.distChange = distChange;
                if (distChange > maxDistChange){
                    maxDistChange = distChange;
                }
                logGPSData.maxDistChange = maxDistChange;
                if (timeDelta > maxTimestampDelta){
                    maxTimestampDelta = timeDelta;
                    lastBadRawData = logGPSData;
                }
                float speed ;
                if (distChange==0){
                    speed=0;
                }else {
                    speed =(float)(distChange *1000/ timeDelta) ;
                }
                    logGPSData.speed = speed;
                    RuleUtil.d("SingletonMotion", "lat:"+logGPSData.latitude +" lng:"+logGPSData.longitude +" distDelta:"+distChange+" timeDelta:"+timeDelta+" speed:"+speed);

                lastRawTimestamp = logGPSData.timeStamp;
                lastRawData = logGPSData;
            }
    }

    /**
     * Returns a message once for each new largest gap above delta_ms; later calls return null
     * until a bigger gap replaces lastBadRawData.
     */
    synchronized public String getRawDataDebugMsg(int delta_ms){
        String str = null;
        if (lastBadRawData!=null && maxTimestampDelta > delta_ms){
            if (lastDebugRawData != lastBadRawData){
                lastDebugRawData = lastBadRawData;
                str = "@ "+ TimeUtl.getLocalDateStrFromUTCSec(lastBadRawData.timeStamp) + " get new location after "+(maxTimestampDelta / 1000) +" sec";
            }
        }
        return str;
    }

    /**
     * Rejects a fix at exactly the same coordinates within 59 s of the last accepted one, without
     * updating the reference. For example, the same spot at 0, 30 and 60 s gives accept, drop (30
     * < 59), accept (60 ≥ 59).
     */
    private boolean needToProcessLoc(double lat, double lng, long ts){
        boolean need_process = true;
        if (lat_prev == lat && lng_prev == lng && ( (ts - ts_prev) < 59*1000) ) {
            // 59 =  60 seconds - 1 for processing delay
            need_process = false;
            RuleUtil.d(TAG, "DEBUG LOC redundant location ignored");
        }else{
            ts_prev = ts;
            lat_prev = lat;
            lng_prev = lng;
        }
        return need_process;
    }


    /**
     * Entry point for raw fixes. The timestamp is converted to UTC milliseconds, redundant fixes
     * are dropped, and the fix is buffered, traced for speed and pushed to the data store when one
     * is set.
     */
    public void addLogGPSData(double latitude, double longitude, long gps_ts, String status){

        long ts = TimeUtl.getUTCTimeMSec(gps_ts);

         if(!needToProcessLoc(latitude, longitude, ts)){
             return;
         }
        LogGPSData logGPSData = new LogGPSData();
        logGPSData.longitude = longitude;
        logGPSData.latitude = latitude;
        logGPSData.timeStamp = ts;

        putLocInBuffer(logGPSData);

        // Mutates the object just buffered, so its distChange and speed fields are set before
        // processLocBuffer picks it up.
        traceRawData(logGPSData);

        if ( singletonDataStore != null ){

            singletonDataStore.updateLocationData(logGPSData);

        }
    }

    /**
     * An event_ts of 0 means "now"; any other value is used as given.
     */
    public void addLogEventData(long event_ts, String status){
        LogEventData le = new LogEventData();
        le.status = status;
        if (event_ts==0) {
            le.timeStamp = System.currentTimeMillis();
        } else {
            le.timeStamp = event_ts;
        }
        addLogEventData(le);
    }

    // To recover from the last state

    private void refresh() {
        // Loads only fields that are still unset, so repeated calls leave cached values alone;
        // reset nulls them to force a reload.
        if (personId == null) {
            personId = delegate.getPrefString(PERSON_ID);

        }
        if (apnPhoneNum == null) {
            apnPhoneNum = delegate.getPrefString(APN_PHONE_NUM);
            if (apnPhoneNum == null) {
                RuleUtil.e(TAG, " No apn phone number");
                // fall back to the default SMS server number
                apnPhoneNum = DEF_SMS_SERVER_PHONE;
            }
        }
        // A missing or unparsable stored value leaves this at 0, so the next refresh tries again.
        if (tsLaskAckData == 0) {
            String str_ts = delegate.getPrefString(TS_LAST_ACK_DATA);
            if (str_ts != null) {
                try {
                    tsLaskAckData = Long.parseLong(str_ts);
                }catch (Exception e){

                }
            }
        }
    }


    /**
     * When today has at most one event, the first one is queued again so it can be sent.
     */
    private void initLogEventList(){
        // To recover the current today status,

        if (delegate.getEventNumToday() <=1 ){  //include status INIT now!
            long event_ts = delegate.getEventTimeFromToday(0);
            String event_name = delegate.getEventNameFromToday(0);
            addLogEventData(event_ts, event_name);
        }
    }



    /**
     * Each restored entry passes through processLogGPSData, so it is also appended to the history
     * unless it equals lastLoc. It relies on tsLaskAckData having been loaded by refresh. A JSON
     * error on any entry ends the loop, leaving later entries unrestored.
     */
    private void initLogGPSList(){
        // restore the stored locations newer than the last acknowledged one

        try {


            JSONArray locations = delegate.getGPSLocations();

            for (int index = 0; index < locations.length(); index++) {

                JSONObject last_loc;

                last_loc = (JSONObject) locations.get(index);

                if (last_loc.get("ts") != null) {

                    long ts = last_loc.getLong("ts");

                    if (ts > tsLaskAckData) {

                            LogGPSData logGPSData = new LogGPSData();
                            logGPSData.latitude = last_loc.getDouble("lat");
                            logGPSData.longitude = last_loc.getDouble("lng");

                            logGPSData.timeStamp = last_loc.getLong("ts");

                            processLogGPSData(logGPSData, false);

                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }



    }



    /**
     * Location-key launch mode gets a 1 s jitter filter and processes every tick; foreground,
     * background and other launches get 10 s and every 8th tick.
     */
    private void adjustRunningParameters(){

            switch (runningMode){
                case MODE_LAUNCHED_LOC_KEY:

                    LOC_JITTER_FILTER_THLD = 1*1000;
                    MAIN_TASK_MOD = 1;

                    break;
                case MODE_FOREGROUND:
                case MODE_BACKGROUND:
                case MODE_LAUNCHED_OTHER:
                    LOC_JITTER_FILTER_THLD = 10*1000;
                    MAIN_TASK_MOD =8;
                default:
                    break;
    }

    }


    /**
     * Acts only on a real change. Entering background restarts backgroundTimer and allows
     * significant-change monitoring to be requested again.
     */
    public void setRunningMode(RunningMode mode){

        if (runningMode != mode){


            runningModePrev = runningMode;
            runningMode = mode;
            RuleUtil.t(TAG, "mode set to:"+runningMode);
            adjustRunningParameters();
            if (mode == RunningMode.MODE_BACKGROUND){
                backgroundTimer.start();
                reqSigChange = false;
            }

        }
    }

    /**
     * Runs once per instance, in this order: queues are cleared and preferences reloaded, today's
     * event is restored, the history is loaded, SMS receiving is registered, background mode is
     * set (which also sets the jitter and MOD values), and only then does the timer start.
     */
    public void init(LogGPSControlDelegate _delegate ){
        // only initialize once
        if (delegate == null) {
            this.delegate = _delegate;

            reset();
            initLogEventList();

            initLocationArray();

            delegate.regSmsReceivable(this);
            delegate.regSmsReceiver();

            setRunningMode(RunningMode.MODE_BACKGROUND);

            startTimer();
        }

    }

    /**
     * Both limits are assigned even when the instance is already initialized, since the once-only
     * guard sits in the inner init.
     */
    public void init(LogGPSControlDelegate _delegate, int _send_min_interval, int _max_data_list_size){
        SMS_SEND_MIN_INTERVAL = _send_min_interval;
        DATA_LIST_MAX_SIZE = _max_data_list_size;
        init(_delegate);

    }

    GpsSimulator gpsSimulator;


    private void createNewLocArray(){
        locationArray = new JSONArray(new ArrayList<JSONObject>());
    }

    /**
     * Parses the saved history; any exception while parsing falls back to an empty array. The last
     * loaded entry becomes lastLoc, so a first new fix at the same coordinates is not appended
     * again.
     */
    private void initLocationArray(){

        if (locationArray != null){
            RuleUtil.t(TAG, "location Array already initialized!");
            return;
        }

        String loc_json = delegate.getPrefString("GPSLocations", "locations");

        try {
            JSONTokener   tokeners = new JSONTokener(loc_json);
            locationArray = new JSONArray(tokeners);
            RuleUtil.t(TAG, "Good in reading locations:"+locationArray.length());
        }catch (Exception j_e){
            RuleUtil.e(TAG, "failed in initializing location array, create an empty one:"+j_e.getMessage() );
            createNewLocArray();
        }
        if (locationArray.length()>0){
            // the last one was recorded.
            try {
                lastLoc = locationArray.getJSONObject(locationArray.length()-1);
            }catch (JSONException e_j){
                RuleUtil.e(TAG, "except when to get the last loc in history:"+e_j.getMessage());
            }
        }
        return;
    }

    /**
     * Every append marks the history as non-cleared and dirty, so the next due save writes it.
     */
    private synchronized void putObjInLocArray(JSONObject obj){
        locationArray.put(obj);
        lastLoc = obj;
        locArrayCleared = false;
        locArrayNeedSave = true;
    }




    /**
     * Skips a fix whose coordinates equal lastLoc unless this is an OBD-only check. In OBD-only
     * mode an entry is added only when the store has OBD JSON, so a stationary vehicle still
     * records OBD changes. A lastLoc without "ts" makes get throw, and processLogGPSData then
     * drops the fix.
     */
    private void  addLocInLocationArray(LogGPSData logGPSData, boolean chk_obd_only) throws JSONException {
        JSONObject jsonObject;

        double lat, lng;
        long ts;
        lat = logGPSData.latitude; lng = logGPSData.longitude;
        ts = logGPSData.timeStamp;

        if (lastLoc != null && lastLoc.get("ts") != null ) {
            if (lat == lastLoc.getDouble("lat") && lng == lastLoc.getDouble("lng") &&
                    chk_obd_only == false) {
                RuleUtil.t(TAG, "GPS no need to add current location");
                return;
            }
        }

        JSONObject obd_json = singletonDataStore.getOBDJsonObj();
        if (obd_json == null && chk_obd_only== true) {
            RuleUtil.d(TAG, "DEBUG LOC no change in OBD, chk_obd_only:"+chk_obd_only);
        }else {

            jsonObject = new JSONObject();
            jsonObject.put("lat", lat);
            jsonObject.put("lng", lng);
            jsonObject.put("ts", ts);
            RuleUtil.t(TAG,"here is ts:"+ts+" lat:"+ lat +" lng:"+ lng);
            if (logGPSData.geoInfo != null) {
                if ( logGPSData.geoInfo.city != null) {
                    jsonObject.put("city", logGPSData.geoInfo.city);
                }
                if (logGPSData.geoInfo.province != null) {
                    jsonObject.put("province", logGPSData.geoInfo.province);
                }
                if (logGPSData.geoInfo.country !=null) {
                    jsonObject.put("country", logGPSData.geoInfo.country);
                }
            }
            if (obd_json != null) {
                // Stored as the JSON text of the OBD object, not as a nested object.
                jsonObject.put("obd", obd_json.toString());
                RuleUtil.t(TAG,"OBD json:" + obd_json.toString());
            } else {
                RuleUtil.t(TAG,"OBD json nulll!!!!");
            }
            RuleUtil.t(TAG, "GPS add current location with timestamp:" + jsonObject.get("ts") + " lat:" + lat + "  Lng:" + lng);
            putObjInLocArray(jsonObject);
        }
    }

    /**
     * At the cap, one entry at an index from RuleUtil.randInt over 0 to length-1 is removed. The
     * save is then attempted whether or not anything was removed.
     */
    private synchronized void  maintainLocationArray(){
        int loc_array_len = locationArray.length();
        if (loc_array_len >= MAX_LOCATION_ARRAY_LEN){
            int num_to_remove = RuleUtil.randInt(0, (loc_array_len-1));
            RuleUtil.t(TAG, "Remove "+num_to_remove+" from LocationArray!!!");
            locationArray.remove(num_to_remove);
            locArrayNeedSave = true;
        }

        saveLocArray();
    }

    private synchronized String  getLocArrayStr(){
        return locationArray.toString();
    }

    /**
     * Writes only when the save timer has elapsed and the history changed. The dirty flag is
     * cleared whenever the timer has elapsed, written or not.
     */
    private void saveLocArray(){
               if (saveTimer.isTimeout(LOC_SAVE_INTERVAL, true)) {

                   if (locArrayNeedSave) {
                       String json_str = getLocArrayStr();
                       delegate.savePrefString("GPSLocations", "locations", json_str);
                       RuleUtil.t(TAG, "Save locs:" + json_str);
                   }
                   locArrayNeedSave = false;
               }
    }

    /**
     * Acts only when the history holds more than one entry. The fresh array keeps lastLoc so the
     * duplicate check and the newest point survive, and ts_clr marks the clear time for
     * updateFormattedLocations.
     */
    private synchronized void clearLocArray(){

        if (locationArray != null && locationArray.length() > 1) {
            locArrayCleared = true;
            ts_clr = TimeUtl.getUTCTimeMSec() ;
            createNewLocArray();
            if (lastLoc != null) {
                /*
                * it is possible that lastLoc is not null
                * but locationArray is empty.
                */
                locationArray.put(lastLoc);
            }
            locArrayNeedSave = true;
        }

    }

    /**
     * A history with more than one entry never counts as cleared; with zero or one, the flag set
     * by clearLocArray decides.
     */
    private boolean isLocArrayCleared(){
        if (locationArray.length() > 1){
            return false;
        }
        return locArrayCleared;
    }

    /**
     * Returns the live array field, which the timer thread keeps appending to and trimming.
     */
    public JSONArray getLocations(){
        return locationArray;
    }



    /**
     * Empties the caller's list. On the first call, or while the history is not cleared, it
     * refills the list with one map per entry. Entries older than ts_clr, such as one kept over
     * from before the clear, are skipped. An entry whose fields fail to parse is logged and left
     * out.
     */
    public synchronized void  updateFormattedLocations(ArrayList<Map<String, Object>> formattedlocations) {
        if (!formattedlocations.isEmpty()){
            formattedlocations.clear();
        }
        if (firstLoad || !isLocArrayCleared()) {
            RuleUtil.d(TAG, "Location arrary size:" + locationArray.length());

                for (int i = 0; i < locationArray.length(); i++) {
                    Map<String, Object>  location = new HashMap<>();
                    try {

                        JSONObject j_obj = (JSONObject) locationArray.get(i);
                        long loc_ts = j_obj.getLong("ts");

                        if (ts_clr != 0 && loc_ts < ts_clr) {
                            RuleUtil.d(TAG, "DEBUG LOC an old location should not sent to server");

                            continue;
                        }
                        if (j_obj.has("lat")) {
                            location.put("lat", j_obj.getDouble("lat"));
                        }
                        if (j_obj.has("lng")) {
                            location.put("lng", j_obj.getDouble("lng"));
                        }
                        if (j_obj.has("ts")) {
                            location.put("ts", j_obj.getLong("ts"));
                        }
                        if (j_obj.has("city")) {
                            location.put("city", j_obj.getString("city"));
                        }
                        if (j_obj.has("province")) {
                            location.put("province", j_obj.getString("province"));
                        }
                        if (j_obj.has("country")) {
                        location.put("country", j_obj.getString("country"));
                    }

                    if (j_obj.has("obd")) {
                        // the obd data is stored as a string, not a json object
                        location.put("obd", j_obj.getString("obd"));

                    }

                    formattedlocations.add(location);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                    RuleUtil.d(TAG,"Send to server Location:"+location.toString());
            }
            firstLoad=false;
        }
    }




    /**
     * Clears both queues and zeroes the send and ack times, then reloads the person ID, APN number
     * and last ack time from preferences.
     */
    private void reset(){
        clearLogList();
        // fields need to be refreshed later
        personId = null;
        apnPhoneNum = null;
        tsLastSend = tsLastAck  = tsLaskAckData = 0;
        refresh();

    }

    private synchronized void clearLogList(){
        RuleUtil.t(TAG," clear Queues");
        logGPSDataList.clear();
        logEventDataList.clear();
    }

    /**
     * Treats everything queued as delivered: both queues are emptied and all three timestamps set
     * to now.
     */
    private synchronized void  setDataSentOk(){
        clearLogList();
        long ts = System.currentTimeMillis();

        tsLaskAckData = tsLastSend = tsLastAck  = ts;
    }


    /**
     * Also saves the new ack time, so initLogGPSList after a restart skips locations up to this
     * moment.
     */
    private void clearUp(){
        setDataSentOk();
        delegate.savePrefString(TS_LAST_ACK_DATA, ""+tsLaskAckData);
    }

    /**
     * Accepts messages only from apnPhoneNum, with or without a leading "+". The body must parse
     * as a long, the send timestamp echoed back; anything else is logged. It returns false in
     * every case.
     */
    @Override
    public boolean onRecvMsg(String phoneNumber, String sms){

        RuleUtil.t(TAG, "Recv "+phoneNumber +" msg: "+sms);
        if ( phoneNumber.equalsIgnoreCase(apnPhoneNum) ||  phoneNumber.equalsIgnoreCase( "+"+apnPhoneNum)){
            try
            {
                Long sendTimeStamp = Long.parseLong(sms);
                onRecvAck(sendTimeStamp);
            }catch (NumberFormatException num_e){
                RuleUtil.exception(TAG, "onRecvMsg", num_e);
            }

        }

        return false;
    }

    /**
     * Removes every queued GPS record stamped with this send time; tsLaskAckData ends as the
     * timestamp of the last match in queue order. Event records stay queued, and the ack time is
     * saved even when nothing matched.
     */
    private synchronized void onRecvAck(long sendTimeStamp){
        int cnt = 0;
        // To remove those gps data items!
        Iterator<LogGPSData> it = logGPSDataList.iterator();
        while (it.hasNext()){
            LogGPSData r_d = it.next();
            if (r_d.sendTimeStamp == sendTimeStamp){
                it.remove();
                tsLaskAckData = r_d.timeStamp;
                cnt++;
            }
            tsLastAck = sendTimeStamp;
        }

        RuleUtil.t(TAG, " remove "+cnt+" logGps records from list");
        delegate.savePrefString(TS_LAST_ACK_DATA,""+tsLaskAckData);
    }

    /**
     * For example, with a 30-minute limit, a record sent at 0 is due again at 31 minutes but not
     * at 29.
     */
    private boolean needToSendData(LogGPSData logGPSData, long timestamp){
        return  (timestamp - logGPSData.sendTimeStamp) > SMS_RESEND_STALE;
    }


    /**
     * Each pair of hex digits becomes one byte, for example "1F" giving 31. An odd-length string
     * throws on the final charAt(i+1).
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }


    /**
     * The message is built as hex text; packing it into bytes halves its size before Base64. For
     * example, 184 hex characters become 92 bytes and then 124 Base64 characters.
     */
    String encodeBase64(String plainstr){
        byte[] s = hexStringToByteArray(plainstr);

        return Base64.encodeToString(s, Base64.DEFAULT);
    }


    /**
     * Prepends the field's character length, as produced by ByteUtility.getIntHexStr(length, 1); a
     * null target starts an empty message.
     */
    private String addSizeField(String target, String field_str){
        if (target==null) target = "";
        target +=  ByteUtility.getIntHexStr(field_str.length(), 1);
        target += field_str;
        return target;
    }


    /**
     * Walks the queue oldest first and skips records LogData.needToSendData rejects. Each record
     * is encoded relative to the previously included one and given a length prefix, and the walk
     * stops at the first record that would reach max_sma_size together with the header and content
     * so far. Included records are stamped with ts, which the ack later matches. The record count
     * goes in as a size-prefixed field ahead of the content.
     */
    private String appendDataList(String str_header, Deque<? extends LogData> dataList, long ts, int max_sma_size){
        String str_content = "";
        int num_record = 0;
        LogData prev_data = null;
        for ( LogData logData : dataList) {
            if (!LogData.needToSendData(logData, ts, chkTimeStampRange)) continue;
            String str_loggps = logData.encode(prev_data);
            if (str_content != null && (str_header.length() + str_content.length() + str_loggps.length()) >= max_sma_size)
                break;
            num_record++;
            String str_phl = ByteUtility.getIntHexStr(str_loggps.length(), 1);
            str_content += str_phl;
            str_content += str_loggps;

            logData.sendTimeStamp = ts;
            prev_data = logData;
        }
        String str_ret = addSizeField(str_header, ByteUtility.getIntHexStr(num_record, 1));
        str_ret += str_content;
        RuleUtil.t(TAG, " send rec num: "+num_record);

        return str_ret;

    }

    /**
     * Pops from the head until the size equals the cap; at or below the cap nothing is removed.
     */
    private synchronized void maintainDataList(Deque<? extends LogData> dataList, long ts){
        int list_size = dataList.size();
        if (list_size >= DATA_LIST_MAX_SIZE){
            list_size -= DATA_LIST_MAX_SIZE;
            while (list_size>0){
                dataList.pop();
                list_size--;
            }
        }

    }

    /**
     * appendDataList appends a count field even for zero records, so growth of 4 characters or
     * fewer is read as no record added.
     */
    private boolean isDataAdded(int org_len, int new_len){
        return (new_len  - org_len) >4;
    }

    /**
     * Message layout: person ID and timestamp fields, GPS records, then event records, whose
     * budget counts everything before them. If either list added a record, an empty contents
     * field, the cycle's remaining seconds and the last on-duty time follow, and the result is
     * Base64-encoded. Otherwise it returns null. Records in both lists share the same send stamp.
     */
    private synchronized String getLogGPSData(){
        String msg_str = null;
        msg_str = addSizeField(msg_str, personId);
        long ts = System.currentTimeMillis();
        msg_str = addSizeField(msg_str, ByteUtility.getTimestampStr(ts));
        boolean content_added = false;
        int org_len = msg_str.length();


        msg_str = appendDataList(msg_str, logGPSDataList, ts, maxSmsSize-30);
        content_added = isDataAdded(org_len, msg_str.length());
        org_len = msg_str.length();

        msg_str = appendDataList(msg_str, logEventDataList, ts, maxSmsSize);

        if (content_added == false){
            content_added = isDataAdded(org_len, msg_str.length());
        }
        String ret_str = null;

        if (content_added) {

            //set content length as 0, the shorter the better.
            String contents = "";
            msg_str = addSizeField(msg_str, contents);

            //Time Until Next Cycle, Last Time OnDuty.
            msg_str += ByteUtility.getIntHexStr(delegate.getCycleRemainedSec(),3); //TimeUntilNextCycle
            msg_str += ByteUtility.getTimestampStr(delegate.getLastTimeOnDutyMSec());

            RuleUtil.t(TAG, " it's going to send string:" + msg_str);
            ret_str = encodeBase64(msg_str);

        } else {
            RuleUtil.t(TAG,"No loc/event data");
        }

        return ret_str;
    }

    private boolean isReadyToSend(String msg){
        boolean ret_val = true;
        if (msg==null) {
            ret_val = false;
        }else if (apnPhoneNum == null) {
            ret_val = false;
        }
        return ret_val;
    }
    int total_send = 0;
    /**
     * Needs telephony. Attempts closer together than SMS_SEND_MIN_INTERVAL are refused, and a
     * missing person ID aborts. tsLastSend is updated even when there was nothing to send; for
     * example, with 10 s spacing, an attempt at 100 s blocks the one at 105 s and allows the one
     * at 111 s.
     */
    private void sendLogGPSData(){
        if (!delegate.isTelephonyEnabled()) return;
        refresh();
        long ts_now = System.currentTimeMillis();
        if ((ts_now - tsLastSend) < SMS_SEND_MIN_INTERVAL){
            RuleUtil.t(TAG," want to send SMS too fast");
            return;

        }
        if (personId == null){
            refresh();
            if (personId == null){
                RuleUtil.e(TAG, "Person Id is null");
                return;
            }
        }
        String data_to_send = getLogGPSData();

        if ( isReadyToSend(data_to_send) ) {
            RuleUtil.t(TAG, data_to_send.length() + " bytes, send SMS LogGPS... " + data_to_send);
            delegate.sendMessage(apnPhoneNum, data_to_send);
            total_send++;
        }

        tsLastSend = ts_now;
        return;
    }

    public void startSmsTransfer(){
        smsTransferEnabled = true;

    }

    /**
     * Stopping also marks all queued data as delivered, saves the ack time, and trims the history
     * to its last point.
     */
    public void stopSmsTransfer(){
        smsTransferEnabled = false;

        //this is the service shutdown task

        clearUp();
        clearLocArray();


    }

    public void test(){
    }

    class StatusSimualator {
        private int duty_idx = 0;

        void simuEventData(){
        }
    }

    // feeds random locations around a fixed point, for testing
    class GpsSimulator {
        final double LAT_POS = 48.426404;
        final double LNG_POS = -123.366139;
        double lat_test = LAT_POS;
        double lng_test = LNG_POS;
        int test_cnt = 0;

        /**
         * Emits only when test_cnt is a multiple of 5. Each simulated fix adds a random offset in
         * [0, 1) degrees to both base coordinates.
         */
        void run(){
            if (test_cnt % 5 == 0){
                RuleUtil.t(TAG, "Simulating GPS");
                Random r = new Random();
                lat_test = LAT_POS + r.nextDouble();
                lng_test = LNG_POS + r.nextDouble();
                long ts = System.currentTimeMillis();
                addLogGPSData(lat_test, lng_test, ts, null);
            }
        }
    }

    /**
     * adjustRunningParameters maps MODE_LAUNCHED_LOC_KEY to the fast filter settings, and
     * processAppMode skips its background work in that mode.
     */
    public enum RunningMode {
        MODE_FOREGROUND,
        MODE_BACKGROUND,
        MODE_LAUNCHED_LOC_KEY,
        MODE_LAUNCHED_OTHER
    }

}
