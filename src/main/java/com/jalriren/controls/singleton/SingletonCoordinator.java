/*
 * Acts as the lazily created, app-wide hub that the rest of the app reaches through
 * getSingletonCoordinator. Construction restores the persisted data store and database store from
 * JSON archives under the document root, then starts an event recorder and builds the OBD control,
 * the driving-log store (hawkEyeJSON) and the status-change control. Most methods route to four
 * shared pieces: singletonDataStore, hawkEyeJSON, eventRecorder and ruleChecker. Rule checking
 * runs through checkRuleOnCurrentMajorState, which refreshes a report on every call, rebuilds
 * chkResults at most every 3000 ms and writes changed warnings into today's log. Other methods sum
 * duty time over a cycle, merge logs pulled from the cloud, render logs as HTML and convert
 * odometer units. setRuleChecker or renewRuleChecker must run before any method that calls
 * getRuleChecker() without a null check.
 */
package com.jalriren.controls.singleton;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.jalriren.controls.ELD.Event.ELDEventLog;
import com.jalriren.controls.ELD.EventRecorder;
import com.jalriren.controls.ELD.check.GeoConversion;
import com.jalriren.controls.EventRecorderDelegate;
import com.jalriren.controls.OBD.OBDControl;
import com.jalriren.controls.OBD.OBDSimpleData;
import com.jalriren.controls.OBD.simu.SimuCaseMgr;
import com.jalriren.controls.OBDDelegate;
import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.controls.constant.Cfg;
import com.jalriren.controls.constant.ELD;
import com.jalriren.controls.constant.PairedParams;
import com.jalriren.controls.intf.DatabaseHelperIntf;
import com.jalriren.controls.intf.FileHelperIntf;
import com.jalriren.controls.intf.GraphHelperIntf;
import com.jalriren.controls.intf.PreferenceIntf;
import com.jalriren.controls.intf.QRIntf;
import com.jalriren.controls.intf.ReverseGeoIntf;
import com.jalriren.controls.intf.SingletonIntf;
import com.jalriren.controls.location.LogGPSControl;
import com.jalriren.controls.location.TimeZoneCfg;
import com.jalriren.controls.location.TimeZoneMgr;
import com.jalriren.controls.network.Statistics;
import com.jalriren.controls.status.StatusChangeControl;
import com.jalriren.controls.status.StatusChangeOption;
import com.jalriren.controls.status.StatusEnum;
import com.jalriren.controls.utl.email.EmailCfg;
import com.jalriren.controls.utl.email.EmailPromptCfg;
import com.jalriren.data_model.DataBaseStore;
import com.jalriren.data_model.Defect;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.Equipment;
import com.jalriren.data_model.Event;
import com.jalriren.data_model.Inspection;
import com.jalriren.data_model.LogSummary;
import com.jalriren.data_model.Odometer;
import com.jalriren.data_model.TruckTrailerComponent;
import com.jalriren.data_model.Warning;
import com.jalriren.hawk_android.Singleton;
import com.jalriren.json.JSONObjMapper;
import com.jalriren.json.JSONUtil;
import com.jalriren.local.Terms;
import com.jalriren.local.TermsFactory;
import com.jalriren.rules.CheckResult;
import com.jalriren.rules.RuleCheckReport;
import com.jalriren.rules.RuleChecker;
import com.jalriren.rules.RuleConfig;
import com.jalriren.rules.RuleCountryCfg;
import com.jalriren.rules.RuleLogParsing;
import com.jalriren.rules.RuleSummaryItem;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.Summary;
import com.jalriren.rules.TimeReport;
import com.jalriren.rules.TimeUtl;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SingletonCoordinator implements PreferenceIntf, OBDDelegate, EventRecorderDelegate {
    /**
     * Static switches shared by every instance. While DISABLE_AUTO_STATUS_CHANGE stays true, which
     * is its starting value, chkAutoStatusChange does nothing.
     */
    public static boolean DISABLE_AUTO_STATUS_CHANGE = true;
    public static boolean ENABLE_AUTO_DRIVING_ONLY = false;
    /**
     * These two flags are static and are set through setSimuItem, unlike the per-instance OBD and
     * location simulation flags declared further down.
     */
    public static boolean SIMULATE_ENGINE = false;
    public static boolean SIMULATE_MILEAGE = false;
    public static String SINGLETON_DATA_STORE = "singletonDataStore";
    public static String DATABASE_STORE = "DataBaseStore";

    final String TAG = SingletonCoordinator.class.getName();
    /**
     * Process-wide converter that stays null until initGeoConverter runs; until then,
     * locDespByGeoConverter returns null for every coordinate.
     */
    private static transient GeoConversion geoConverter;

    private SingletonTask singletonTask;
    /**
     * The single shared instance, created on the first getSingletonCoordinator call and returned
     * by every later one.
     */
    static SingletonCoordinator singletonCoordinator;

    private ReverseGeoIntf reverseGeoIntf;
    /**
     * ruleCheckReport holds the last report fetched by checkRuleOnCurrentMajorState. chkResults
     * holds today's rule results plus the latest overspeed result, rebuilt by updateCheckResults.
     * chkResultTimer limits that rebuild to once every 3000 ms.
     */
    private transient RuleCheckReport ruleCheckReport;
    private transient SimplePollingTimer chkResultTimer;
    private transient  ArrayList<CheckResult> chkResults;

    /**
     * Started by a manual stop or disable of an automatic status change; isAutoBtnJustClicked
     * reports true for 3000 ms afterwards.
     */
    transient SimplePollingTimer autoStatusBtnClick;

    private transient RuleChecker ruleChecker;
    private StatusChangeControl statusChangeControl;
    private SingletonDataStore singletonDataStore;
    DataBaseStore dataBaseStore;
    private SimuCaseMgr.SimuCaseEnum simuCaseEnum;
    private transient DatabaseHelperIntf databaseHelperIntf;
    /**
     * Per-instance simulation and debug flags, written by simuDebugSetter and setSimuItem and read
     * through the is... getters below.
     */
    private boolean SIMULATE_OBD = false;
    private boolean SIMULATE_LOC = false;
    private boolean SIMULATE_OBD_J1708 = false;
    private boolean DEBUG_FRAME_OBD = false;
    private boolean DEBUG_TRAFFIC = false;
    private boolean DEV_MODE = false;

    EventRecorder eventRecorder;

    /**
     * Set to true when a throttled check writes warnings into today's log. Set to false when a
     * check finds no stored results and no new overspeed result.
     */
    private transient boolean ruleCheckResultChanged = false;
    private transient boolean needSignOut = false;

    String docRootDir;

     OBDControl obdControl;

    PreferenceIntf preferenceIntf;
    private QRIntf qrIntf;
    transient HawkEyeJSON hawkEyeJSON = null;
    JSONObjMapper<SingletonDataStore> jsonArchiveSingletonDatastore;
    JSONObjMapper<DataBaseStore> dataBaseStoreJSONObjMapper;
    JSONObjMapper<OBDSimpleData> jsonArchiveOBD;
    JSONObjMapper<ELDEventLog> jsonArchiveELD;

    LogGPSControl logGPSControl;
    SingletonIntf singletonIntf;
    SimuCaseMgr simuCaseMgr;
    /**
     * Pending event timestamp in milliseconds. Zero means none is pending, in which case
     * eventTimestampGetter returns the current UTC time instead.
     */
    long tsEvent = 0;
    private static Singleton singleton;
    transient Statistics networkStatistics;

    /**
     * The constructor is package-private, so callers obtain the instance through
     * getSingletonCoordinator. The fields are assigned before init() because init builds its JSON
     * archives under docRootDir and hands this object to the components it creates.
     */
    SingletonCoordinator(String root, PreferenceIntf prefIntf, QRIntf qr, SingletonIntf singletonIntf){
        this.docRootDir = root;
        this.preferenceIntf = prefIntf;
        this.qrIntf = qr;
        this.singletonIntf = singletonIntf;
        init();
    }

    public static void initGeoConverter(FileHelperIntf fileHelperIntf){
        geoConverter = new GeoConversion(fileHelperIntf);
    }


    public static GeoConversion geoConverterGetter(){
        return geoConverter;
    }

    /**
     * Returns the converter's short place description for the coordinate, or null when no
     * converter has been installed yet.
     */
    public static String locDespByGeoConverter(double lat, double lng){
        String loc = null;
        GeoConversion conv = SingletonCoordinator.geoConverterGetter();
        if (conv != null)
            loc = conv.getSimpleLocDespByLatLng(lat, lng);
        return loc;
    }

    /**
     * Applies simulation and debug settings from a JSON object string. Each missing boolean key
     * defaults to false, so omitting a key switches that flag off. The protocol key only ever
     * switches J1708 simulation on: a value other than "J1708", or no value (default "J1939"),
     * leaves the earlier setting in place. A JSONException is logged and swallowed, and any flags
     * already assigned keep their new values.
     */
    public void simuDebugSetter(String simu_json_settings){
        JSONTokener tokenizer = new JSONTokener(simu_json_settings);
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(tokenizer);

            if (jsonObject.has("simuCase")) {
                simuCaseEnum = SimuCaseMgr.SimuCaseEnum.valueOf(jsonObject.getString("simuCase"));
            }

            String protocol = JSONUtil.getString(jsonObject, "protocol", "J1939");
            if (protocol.equalsIgnoreCase("J1708"))
                SIMULATE_OBD_J1708 = true;
            DEBUG_FRAME_OBD = JSONUtil.getBoolean(jsonObject, "debugFrameOBD", false);
            DEBUG_TRAFFIC = JSONUtil.getBoolean(jsonObject, "debugTraffic", false);
            SIMULATE_OBD = JSONUtil.getBoolean(jsonObject, "simuObd", false);
            SIMULATE_LOC = JSONUtil.getBoolean(jsonObject, "simuLoc", false);
            // debugLoc and debugSimuCase switch RuleUtil debug output on or off for the
            // "LocationSimu" and "SimuCaseMgr" tags.
            setDebugMode(JSONUtil.getBoolean(jsonObject, "debugLoc", false), "LocationSimu");

            setDebugMode(JSONUtil.getBoolean(jsonObject, "debugSimuCase", false), "SimuCaseMgr");

        } catch (JSONException j_e) {
            RuleUtil.exception("SingletonCoordinator", "simuCaseEnumSetter", j_e);
        }
    }

    public void setSimuCaseMgr(SimuCaseMgr simuCaseMgr){
        this.simuCaseMgr = simuCaseMgr;
    }

    public SimuCaseMgr.SimuCaseEnum simuCaseEnumGetter(){
        return simuCaseEnum;
    }

    public boolean isSimulateOBD(){
        return SIMULATE_OBD;
    }
    public boolean isSimulateLoc(){return SIMULATE_LOC;};
    public boolean isSimulateObdJ1708(){
        return SIMULATE_OBD_J1708;
    }
    public boolean isDebugFrameObd() {return DEBUG_FRAME_OBD;}
    public boolean isDebugTraffic() { return DEBUG_TRAFFIC;}

    public void setSimuCaseByString(String case_str){
        // An unknown name (valueOf throws) falls back to the default case.
        SimuCaseMgr.SimuCaseEnum simu_case = null;
        try {
            simu_case = SimuCaseMgr.SimuCaseEnum.valueOf(case_str);
        } catch (IllegalArgumentException e) {
            RuleUtil.d(TAG, "unknown simu case:" + case_str);
        }
        if (simu_case != null)
            simuCaseEnum = simu_case;
        else
            simuCaseEnum = SimuCaseMgr.SimuCaseEnum.SIMU_CASE_DEF;

        // Once a manager has been installed through setSimuCaseMgr, it rebuilds its cases for the
        // chosen enum; before that, only the field changes.
        if (simuCaseMgr != null){
            simuCaseMgr.rebuildSimuCases(simuCaseEnum);
        }
    }

    /**
     * DEV_MODE also gates debugMsgGetter. Changing it switches RuleUtil's global debug output to
     * match.
     */
    public void setDevMode(boolean mode){
        DEV_MODE = mode;
        RuleUtil.setDebug(DEV_MODE);
    }

    public static void setDebugMode(boolean mode, String tag){
        RuleUtil.setDebug(mode, tag);
    }

    // get current singleton
    public static SingletonCoordinator getSingletonCoordinator(String doc_root,
                 PreferenceIntf prefIntf, QRIntf qr, SingletonIntf singletonIntf){
        // Only the first call constructs the instance; later calls ignore their arguments. If the
        // no-argument overload runs first, it builds the instance with a null root, null
        // preferences, null QR and a null host interface.
        if (singletonCoordinator == null)
            singletonCoordinator = new SingletonCoordinator(doc_root, prefIntf, qr, singletonIntf);
        return singletonCoordinator;
    }

    /**
     * Loads the default terms first, then the terms for the device locale's language code (for
     * example "en"), which is printed together with the country code.
     */
    public void initTerms(){
        TermsFactory.initDefTerms();
        Locale curLocale;
        curLocale = Locale.getDefault( );

        System.out.println( "get country" +  curLocale.getCountry() );
        System.out.println( "get language:" +   curLocale.getLanguage() );
        TermsFactory.initTerms(curLocale.getLanguage());
    }

    // get current singleton
    public static SingletonCoordinator getSingletonCoordinator(){
        return getSingletonCoordinator(null, null,null, null);
    }

    // enable or disable a simulation item by its name
    public void setSimuItem(String simu_item, boolean enabled){
        // The name is upper-cased before matching; unknown names are ignored.
        switch(simu_item.toUpperCase()){
            // The item name is matched after upper-casing, and each item has a short and a long
            // alias: "obd" and "SimuObd" both set SIMULATE_OBD.
            case "OBD":
            case "SIMUOBD":
                this.SIMULATE_OBD = enabled;
                break;
            case "LOC":
            case "SIMULOC":
                this.SIMULATE_LOC = enabled;
                break;
            case "ENG":
            case "SIMUENGINE":
                SIMULATE_ENGINE = enabled;
                break;
            case "MILEAGE":
            case "SIMUMILEAGE":
                SIMULATE_MILEAGE = enabled;
                break;
        }

    }

    public void setReverseGeoIntf(ReverseGeoIntf reverseGeoIntf){
        this.reverseGeoIntf = reverseGeoIntf;
    }

    public ReverseGeoIntf getReverseGeoIntf(){
        return reverseGeoIntf;
    }

    public SingletonDataStore getSingletonDataStore(){
        return singletonDataStore;
    }

    /**
     * Must run before getCurrentStatusChangeOption, which dereferences statusChangeControl; init()
     * calls it during construction.
     */
    private void initStatusChangeControl(){
        statusChangeControl = new StatusChangeControl();
        statusChangeControl.init();
    }

    /**
     * Idempotent: only the first call creates and starts the periodic task, which receives this
     * coordinator. Later calls leave the running task alone.
     */
    public void startSingletonTask(){
        if (singletonTask == null) {
            singletonTask = new SingletonTask(this);
            singletonTask.startTimer(5500, 1000);
        }
    }

    /**
     * The order matters. The data store is restored first because initOBD hands it to OBDControl,
     * and the event recorder must exist before the last line wires it into the data store.
     */
    private void init(){
        initDataStore();
        initDataBaseStore();
        initEventRecorder();
        initOBD();
        initHawkeyeJson();
        initStatusChangeControl();
        singletonDataStore.eventRecorderSetter(eventRecorder);
    }


    /**
     * The recorder persists through an archive named "ER" under the document root and receives
     * this coordinator as both its delegates. Its timer starts as soon as it is built.
     */
    void initEventRecorder(){
        jsonArchiveELD = JSONObjMapper.buildJsonObjMapper(docRootDir, "ER");
        eventRecorder = new EventRecorder(jsonArchiveELD, this, this);
        eventRecorder.startTimer(500, 5000);
    }

    public EventRecorder getEventRecorder(){
        return  eventRecorder;
    }

    @Override
    public String encodeQR(String src){
        return qrIntf.encodeQR(src);
    }

    /**
     * The null guard keeps an existing OBD control if this runs a second time.
     */
    void initOBD(){
        if (obdControl == null){
            obdControl = new OBDControl();
            obdControl.setSingletonDataStore(singletonDataStore);
        }
    }

    public OBDControl getObdControl(){
        return obdControl;
    }

    /**
     * A zero in either argument means the current UTC time. The signature time is stamped on the
     * log that contains ts_log, found by converting milliseconds to seconds, and the event
     * recorder is then asked to record the certification with both times. The log object itself is
     * not saved by this method.
     */
    public void certifyLog(long ts_log, long ts_sign){
        if (ts_log == 0)
            ts_log = TimeUtl.getUTCTimeMSec();
        if (ts_sign== 0)
            ts_sign = TimeUtl.getUTCTimeMSec();

        DrivingLog log = getDrivingLogForSec(ts_log/1000);
        log.setSignatureTimestamp(ts_sign);
        eventRecorder.reqCertification(ts_sign, ts_log);
    }

    /**
     * Created once, with driving logs archived under "DrivingLog" in the document root. Later
     * calls keep the existing store.
     */
    private void initHawkeyeJson(){
        if (hawkEyeJSON == null) {
            hawkEyeJSON = new HawkEyeJSON(JSONObjMapper.buildJsonObjMapper(docRootDir, "DrivingLog"), this, singletonIntf);
        }

    }

    public HawkEyeJSON getHawkEyeJSON(){
        return hawkEyeJSON;
    }


    /**
     * Zero selects the current date. Any other value is treated as seconds and multiplied by 1000,
     * so 90 becomes a Date 90000 ms after the epoch.
     */
    public DrivingLog getDrivingLogForSec(long ts_sec){
        Date d;
        if (ts_sec == 0){  // get today's log
            d = new Date();
        }else
            d = new Date(ts_sec * 1000);
        return getLogForDate(d);
    }

    public DrivingLog getLogForDate(Date d){
        return getLogForDatePID(d, null);
    }

    /**
     * Looks the log up in hawkEyeJSON by date and primary ID; getLogForDate always passes a null
     * p_id.
     */
    public DrivingLog getLogForDatePID(Date d, String p_id){
        HawkEyeJSON hawkEyeJSON = getHawkEyeJSON();
        DrivingLog log = hawkEyeJSON.getLogForDateWithPID(d, p_id);
        return log;
    }

    public void setSingletonIntf(SingletonIntf singletonIntf){
        this.singletonIntf = singletonIntf;
    }

    public SingletonIntf getSingletonIntf(){
        return singletonIntf;
    }

    /**
     * Engine start and shutdown reports from OBD are passed unchanged, with their timestamps, to
     * the event recorder.
     */
    @Override
    public void onEngineStart(long ts){
        eventRecorder.onEngineStart(ts);
    }

    @Override
    public void onEngineShutdown(long ts){
        eventRecorder.onEngineShutdown(ts);
    }

    /**
     * Restores the database store from its archive named by DATABASE_STORE, or creates one through
     * restoreOrCreateNew.
     */
    public void initDataBaseStore(){
        dataBaseStoreJSONObjMapper = JSONObjMapper.buildJsonObjMapper(docRootDir, DATABASE_STORE);
        dataBaseStore = DataBaseStore.restoreOrCreateNew(dataBaseStoreJSONObjMapper);
    }


    /**
     * The restored or new store gets a back-reference to this coordinator so it can call back into
     * it.
     */
    private void initDataStore(){
        jsonArchiveSingletonDatastore = JSONObjMapper.buildJsonObjMapper(docRootDir, "DataStore");
        singletonDataStore = SingletonDataStore.restoreOrCreateNew(jsonArchiveSingletonDatastore);
        singletonDataStore.singletonCoordinatorSetter(this);
    }

    /**
     * Stores the truck number and the trailer numbers as data store references, then asks the
     * event recorder for a CMV record with argument 0.
     */
    public void saveCMVInfo(String truck, String trailers){
        singletonDataStore.saveReference("CMVPwrNum", truck, false);
        singletonDataStore.saveReference("TrailerNumbers", trailers, true);
        eventRecorder.reqCMV(0);
    }

    public void setDataBaseHelper(DatabaseHelperIntf database_helper_intf){
        databaseHelperIntf = database_helper_intf;
    }

    public DatabaseHelperIntf getDatabaseHelperIntf(){
        return databaseHelperIntf;
    }

    /**
     * A few keys, matched case-insensitively, are answered from live state rather than stored
     * preferences. For example, "cycleDay" with a cycle length of 7 returns "7". "CMVVin" is
     * special only while a VID is known; otherwise it goes through the generic path like any other
     * key.
     */
    @Override
    public String getPrefString(String key){
        String rc;
        if (key.equalsIgnoreCase("CMVVin") && singletonDataStore.singletonVID.vid != null){
            rc = singletonDataStore.singletonVID.vid;
        }else if (key.equalsIgnoreCase("timeZoneOffset")){
            rc = "" + singletonDataStore.getTzOffsetHome();
        }else if (key.equalsIgnoreCase("cycleDay")){
            rc = "" + singletonDataStore.cycleLength;
        }else if (key.equalsIgnoreCase("ELDIdentifier")){
            // The two ELD identifier keys pick between two constant sets according to the global
            // Singleton flag isELDOSIX.
            if(Singleton.getInstance().isELDOSIX){
                rc = ELD.SOLLARIA_ELDIdentifer;
            }else{
                rc = ELD.ELDIdentifer;
            }
        }else if (key.equalsIgnoreCase("ELDRegId")){
            if(Singleton.getInstance().isELDOSIX){
                rc = ELD.SOLLARIA_ELDRegistrationID;
            }else{
                rc = ELD.ELDRegistrationID;
            }
        }else {
            try {
                // Generic keys check the data store's references first. A null reference, or a
                // non-String one whose cast throws (the exception is logged), falls back to the
                // preference interface.
                rc = (String) singletonDataStore.retrieveReference(key);
                if (rc != null)
                    return rc;
            } catch(Exception e) {
                RuleUtil.exception(TAG, "getPrefString", e);
            }
            rc = preferenceIntf.getPrefString(key);
        }

        return rc;
    }

    @Override
    public void savePrefString(String key, String val){
        preferenceIntf.savePrefString(key, val);
    }

    @Override
    public String getPrefString(String pref_name, String key){
        return  preferenceIntf.getPrefString(pref_name, key);
    }

    @Override
    public void savePrefString(String pref_name, String key, String val){
        preferenceIntf.savePrefString(pref_name, key, val);
    }

    @Override
    public boolean isRegUser(){
        return preferenceIntf.isRegUser();
    }

    @Override
    public boolean isRegUserOnline(){ return preferenceIntf.isRegUserOnline();}

    public void  setLocation(String location){
        singletonDataStore.setLocation(location);
    }

    public String  getLocation(){
        return singletonDataStore.getLocation();
    }

    public void setWorkHourPerDay(int workHourPerDay){
        singletonDataStore.workHourPerDay = workHourPerDay;
    }

    public int getWorkHourPerDay(){
        return singletonDataStore.workHourPerDay;
    }

    /**
     * Sets both state names on the data store's status object, then logs the sub-state read back
     * from it.
     */
    public void setCurrentState(String state, String sub_state){
        singletonDataStore.singletonStatus.setCurrentState(state, sub_state);
        RuleUtil.d(TAG, "set sub_state to:" + getSubStateName());
    }

    /**
     * Does nothing except log an error when the data store has no status object.
     */
    public void addNewStatusByCodeStr(String status_code, String origin){
        if (singletonDataStore.singletonStatus != null) {
            RuleUtil.d(TAG, "add new status .....");
            singletonDataStore.singletonStatus.addNewStatusByCode(status_code, origin);
        }else
            RuleUtil.e(TAG, "singletonStatus is null?");
    }

    /**
     * Zero records the current UTC time, so a later eventTimestampGetter call returns that instant
     * rather than the time of its own call.
     */
    public void setEventTimestamp(long ts){
        if (ts == 0)
            tsEvent = TimeUtl.getUTCTimeMSec();
        else
            tsEvent = ts;
    }

    /**
     * Returns the pending timestamp if one is set, otherwise the current time. With clr true, the
     * pending value is consumed, so the next call without a new setEventTimestamp gets the current
     * time. addEventToLog sets the pending value from its event's own time.
     */
    public long eventTimestampGetter(boolean clr){
        long ts;
        if (tsEvent != 0)
            ts = tsEvent;
        else
            ts = TimeUtl.getUTCTimeMSec();
        if (clr)
            tsEvent = 0;
        return ts;
    }

    // auto check status change if necessary
    public void chkAutoStatusChange(String mode){
        if (!DISABLE_AUTO_STATUS_CHANGE)
            singletonDataStore.singletonStatus.chkAutoStatusChange(mode);
    }

    public String getMajorStateName(){
        return singletonDataStore.singletonStatus.getMajorStateName();
    }

    /**
     * Maps the major state name to a colour by its first two letters, upper-cased: "DR" gives RED,
     * "ON" gives YELLOW, "OF" and "SL" give GREEN, and anything else gives GRAY. For example,
     * "Driving" becomes "DR", then code 2, then "RED". The name must have at least two characters
     * for substring(0,2).
     */
    public String getBackgroundColorByMajorState(){
        String color;
        String status;
        status = getMajorStateName();
        // -1 stays in place for any unmatched prefix and falls through to the GRAY default below.
        int status_code = -1;
        switch (status.toUpperCase().substring(0,2)){
            case "DR":
                status_code = 2;
                break;
            case "SL":
                status_code = 3;
                break;
            case "ON":
                status_code = 0;
                break;
            case "OF":
                status_code = 1;
                break;
        }

        switch (status_code){
            case 0:
                color = "YELLOW";
                break;
            case 1:
                color = "GREEN";
                break;
            case 2:
                color = "RED";
                break;
            case 3:
                color = "GREEN";
                break;
            default:
                color = "GRAY";
        }

        return color;
    }

    /**
     * Looks up the status enum for a code string and returns its names without touching the
     * current status; getSubStateNameByCode does the same for the sub-state.
     */
    public String getMajorStateNameByCode(String code_str){
        StatusEnum.CODE code = StatusEnum.CODE.getCodeByStr(code_str);
        return code.getMajorStateName();
    }

    public String getSubStateName(){
        return singletonDataStore.singletonStatus.getSubStateName();
    }

    public String getSubStateNameByCode(String code_str){
        StatusEnum.CODE code = StatusEnum.CODE.getCodeByStr(code_str);
        return code.getSubStateName();
    }

     public void setStateCode(String code_name){
        singletonDataStore.singletonStatus.setStateCode(code_name);
    }

    public String getStateCode(){
        return  singletonDataStore.singletonStatus.getStateCode();
    }

    /**
     * Compares case-insensitively and handles nulls: both null gives false, exactly one null gives
     * true, and "d" against "D" gives false.
     */
    public boolean stateCodeChanged(String new_code){
        boolean rc = true;
        String old_code = singletonDataStore.singletonStatus.getStateCode();
        if (old_code == null && new_code != null)
            rc = true;
        else if (old_code != null && new_code == null)
            rc = true;
        else if (old_code == null && new_code == null)
            rc = false;
        else{
            if (old_code.equalsIgnoreCase(new_code))
                rc = false;
        }
        return rc;
    }

    public StatusChangeControl getStatusChangeControl(){return statusChangeControl; };

    /**
     * Each edit to a driving log is followed by updateLog so the stored copy matches the one in
     * memory.
     */
    public void removeEventByIdx(DrivingLog drivingLog, int eventIdx){
        drivingLog.rmEventByIdx(eventIdx);
        hawkEyeJSON.updateLog(drivingLog);
    }


    /**
     * Adds the event to the log in memory, mirrors it to the event recorder as a manual status
     * event with the event's time, name, comment and location, then saves the log.
     */
    public void addNewEventInDrivingLog(Event event, DrivingLog drivingLog){
        drivingLog.addEvent(event);
        reqAddNewManualStatusEvent(event.getTimeUTCMilliSec(), event.getName(), event.getComment(), event.getLocDesp());
        hawkEyeJSON.updateLog(drivingLog);
    }


    /**
     * Builds an event from its parts (ts_sec is in seconds) and sends it down the same path as
     * addNewEventInDrivingLog.
     */
    public void addNewEventByNameSubSecComment(String name, String sub_name, long ts_sec, String comment, String locDesp, DrivingLog drivingLog) {
        Event e = new Event();
        e.name = name;
        e.subStateName = sub_name;
        e.dateSetByUTCSec(ts_sec);
        e.setComment(comment);
        e.setLocDesp(locDesp);
        addNewEventInDrivingLog(e, drivingLog);
    }

    private void reqAddNewManualStatusEvent(long timestamp, String new_status, String comment, String locDesp){
        eventRecorder.reqAddNewManualStatusEvent(timestamp, new_status, comment, locDesp,  false);
    }

    public void reqUpdateEventByTimestampWithPairdParams(long ts, PairedParams pairedParams){
        eventRecorder.reqUpdateEventByTimestampWithPairdParams(ts, pairedParams);
    }

    public void reqChangeEventByTimestamp(long ts, boolean inactive){
        eventRecorder.reqChangeEventByTimestamp(ts, inactive);
    }

    public String[] eldTranferMethodsGetter(){
        return ELD.ELDTransferMethods;
    }

    /**
     * Returns the stored index, or the default when none is stored. A stored value must unbox to
     * int, or the cast throws.
     */
    public int eldTranferMethodIdxGetter(){
        Object ref_idx = singletonDataStore.retrieveReference("ELDTransferMethod");
        return (ref_idx ==  null)? ELD.ELDTranderMethodDefIdx:(int)ref_idx;
    }

    public void saveEldTransferMethod(int method_idx){
        singletonDataStore.saveReference("ELDTransferMethod", method_idx, true);
    }

    /**
     * Returns null when there is no recorder or no ELD event log covers ts.
     */
    public String htmlEldRptGetter(long ts){
        if (eventRecorder != null){
            ELDEventLog log = eventRecorder.getEldEventLogByTimestamp(ts);
            if (log != null)
                return log.htmlRptGetter();
            else
                return null;
        }
        return  null;
    }

    public boolean isEngineOn(){ return singletonDataStore.singletonEngine.engineIsPowerUp();}

    public boolean isInMotion(){return singletonDataStore.currentMotionGetter(); };

    /**
     * Holder returned by the mileage methods: the unit's short name and formatted odometer start
     * and end strings. It is an inner class, so each instance is tied to a coordinator.
     */
    public class MileageUnitRet{
        public String unit;
        public String odoStart;
        public String odoEnd;
    }

    /**
     * Depends on statusChangeControl, which init() creates during construction.
     */
    public StatusChangeOption getCurrentStatusChangeOption(){
        return statusChangeControl.getStatusOption(getMajorStateName(), getStateCode());
    }

    /**
     * Runs only after a rule checker has been set. Every call refreshes the report and pushes time
     * statistics to the host. The first call only starts the throttle timer; later calls rebuild
     * the result list at most once per 3000 ms. It is synchronized with the readers of chkResults
     * below.
     */
    synchronized void checkRuleOnCurrentMajorState(){
        if (ruleChecker != null) {
            ruleCheckReport = getRuleCheckReportByMajorState(getMajorStateName());
            TimeReport t_report = ruleChecker.getTimeReport(getMajorStateName(), getSubStateName());
            singletonIntf.updateCurrentTimeStatistics(ruleCheckReport, t_report);

            if (chkResultTimer == null){
                chkResultTimer = new SimplePollingTimer();
                chkResultTimer.start();
            }else if (chkResultTimer.isTimeout(3000)){
                chkResultTimer.start();

                CheckResult checkResult_speed = null;
                if (getEventRecorder() != null)
                    checkResult_speed = getEventRecorder().getChangedOverSpeedCheckResult();

                ArrayList<CheckResult> chk_results = ruleCheckReport.getChangedCheckResultList();
                ruleCheckReport.getCheckResultList();

                // When neither the rule report nor the recorder reports a change, the method still
                // continues if the recorder's current overspeed result is not the last stored
                // entry. updateCheckResults always appends the speed result last, so being the
                // same object as the last element means it is already stored. The early return
                // happens only when there is no such new result and nothing is stored; if results
                // are stored, the list is rebuilt anyway.
                if (checkResult_speed == null && chk_results == null){ /* ok, not changed one */
                    checkResult_speed = getEventRecorder().getOverSpeedCheckResult();
                    boolean keep_on = false;
                    if (checkResult_speed != null && (chkResults == null || (chkResults.size()<1) || chkResults.get(chkResults.size()-1) != checkResult_speed)) {
                        RuleUtil.d(TAG, "there's change not updated!!!" );
                        keep_on = true; // there's speeding adding in!!!
                    }
                    if (!keep_on && (chkResults == null || chkResults.isEmpty())){ // seems there's no warning/violation
                        RuleUtil.t(TAG, "no warning in both speeding/reprot");
                        ruleCheckResultChanged = false;
                        return;
                    }
                }

                // ok ok, we keep on here!!!!
                if (chkResults == null)
                    chkResults = new ArrayList<CheckResult>();

                // When only the speed result changed, the full rule list is used so that today's
                // rule results are not lost in the rebuild.
                if (chk_results == null)
                    chk_results = ruleCheckReport.getCheckResultList();

                if (checkResult_speed == null)
                    checkResult_speed = getEventRecorder().getOverSpeedCheckResult();

                updateCheckResults(chk_results, checkResult_speed);

                RuleUtil.now("EEEEEEE after updating .... chkResults:::: results:" + chkResults.size());
                RuleUtil.e(TAG, "have new warnings to add in log!!!" + TimeUtl.getUTCTimeMSec());
                // Each rebuild hands the whole list to addWarningInTodayLog, which saves and syncs
                // only when the log's warnings actually differ.
                addWarningInTodayLog(chkResults);
                ruleCheckResultChanged = true;
            }
        }
    }

    /**
     * Returns the start of the current log in milliseconds: the starting timestamp of the ELD
     * event log found for timestamp 0. If there is no such log, it falls back to the start of the
     * day computed by TimeUtl from the current UTC time.
     */
    long getTodayStartTS(){
        long getTodayCycleStartTS = 0;
        ELDEventLog eventLog = eventRecorder.getEldEventLogByTimestamp(0);
        if (eventLog != null)
            getTodayCycleStartTS = eventLog.staringTimestamp();
        else
            getTodayCycleStartTS = TimeUtl.getTimeMilsStartOfDay(TimeUtl.getUTCTimeMSec(), 0, 0);

        return getTodayCycleStartTS;
    }

    /**
     * The comparison is strict, so a result stamped exactly at the log start does not count for
     * that log. A log_ts of 0 means today's start.
     */
    boolean isForLog(long chk_ts, long log_ts){
        if (log_ts == 0)
            log_ts = getTodayStartTS();
        return chk_ts > log_ts;
    }

    /**
     * Requires a non-null chkResults, which the caller creates. The list is rebuilt from scratch:
     * rule results stamped at or before today's start are dropped, and the speed result, if any,
     * is appended last.
     */
    private synchronized void updateCheckResults(ArrayList<CheckResult> results_from_rule_checker, CheckResult speed){
        chkResults.clear();

        for (CheckResult checkResult: results_from_rule_checker){
            if (isForLog(checkResult.getTimeStampMilliSec(), 0)){
                RuleUtil.d("WQL DEBUG", "found a real violation in today's log");
                chkResults.add(checkResult);
            }else{
                RuleUtil.d("WQL DEBUG", "found a fake violation in other logs");
            }
        }

        if (speed!= null)
            chkResults.add(speed);
    }

    public boolean isCheckResultChanged(){return ruleCheckResultChanged; }
    public void setRuleChecker(RuleChecker rc){ruleChecker = rc; }

    public synchronized RuleCheckReport getRuleCheckReportByMajorState(String major_state){
        return ruleChecker != null ? ruleChecker.getReport(major_state) : null ;
    }

    /**
     * Returns the shared chkResults list itself. The result is null until a report has been
     * fetched, even if chkResults already exists.
     */
    public synchronized ArrayList<CheckResult> getCheckResultList(){
        ArrayList<CheckResult> ret = ruleCheckReport == null? null : chkResults;
        return ret;
    }

    /**
     * Counts the results that are not GREEN and appends each one to datarows under "checkResult"
     * when datarows is given. The sign carries severity: positive when at least one is RED,
     * negative otherwise. Two YELLOW results give -2, one RED and one YELLOW give 2, and no
     * results give 0.
     */
    public synchronized int hasWarningToShow(ArrayList<HashMap<String, Object>> datarows){
        ArrayList<CheckResult> chk_list = getCheckResultList();
        int haswarning = 0;

        int has_red = 0;
        HashMap<String, Object> entry;
        if (chk_list != null && !chk_list.isEmpty()){
            for(CheckResult result: chk_list){
                entry = new HashMap<>();
                if (result.severity != CheckResult.Severity.GREEN){
                    if (result.severity == CheckResult.Severity.RED)
                        has_red ++;
                    if (datarows != null) {
                        entry.put("checkResult", result);
                        datarows.add(entry);
                    }
                    haswarning ++;
                }
            }
        }

        if (has_red == 0)
            haswarning = - haswarning;

        return haswarning;
    }

    /**
     * Joins the descriptions of non-GREEN results with newlines, each followed directly by its
     * severity's string form. Two results give "desc1RED\ndesc2YELLOW".
     */
    public synchronized String hasWarningMessageToShow(){
        ArrayList<CheckResult> chk_list = getCheckResultList();
        String warningMsg = null;
        if (chk_list != null && !chk_list.isEmpty()){
            for(CheckResult result: chk_list){
                if (result.severity != CheckResult.Severity.GREEN) {
                    if (warningMsg == null){
                        warningMsg =  result.getSpecDesc();
                    }else {
                        warningMsg += "\n";
                        warningMsg += result.getSpecDesc();
                    }

                    warningMsg += result.severity;
                }
            }
        }

        if (warningMsg == null)
            warningMsg = "A test....";

        return warningMsg;
    }

    /**
     * Returns only the non-GREEN results, or null rather than an empty list when there are none.
     */
    public synchronized ArrayList<CheckResult> getWarningOrViolationList(){
        ArrayList<CheckResult> ret = null;
        ArrayList<CheckResult> chk_list = getCheckResultList();

        if (chk_list != null && !chk_list.isEmpty()){
            for(CheckResult result: chk_list){
                if (result.severity != CheckResult.Severity.GREEN) {
                    if (ret == null)
                        ret = new ArrayList<>();
                    ret.add(result);
                }
            }
        }

        return ret;
    }

    public RuleChecker getRuleChecker(){
        return ruleChecker;
    }

    /**
     * Replaces the rule checker, using this coordinator's own log store when hawkJSON is null. A
     * non-negative cycleidx initialises by cycle index. A negative one first has the host reload
     * the log, then initialises with the hours worked per day. The host then starts its local
     * services and a check runs at once. chkResultTimer survives the renewal, so that check
     * rebuilds results immediately if 3000 ms have already passed.
     */
    public synchronized void renewRuleChecker(int cycleidx, RuleLogParsing hawkJSON){
        if (hawkJSON == null)
            hawkJSON = hawkEyeJSON;

        if (ruleChecker != null){
            ruleChecker = null;
            ruleCheckReport = null;
        }

        ruleChecker = new RuleChecker(this);
        if (cycleidx >= 0)
            ruleChecker.init(hawkJSON, singletonDataStore.cycleLengthGetter(),
                    singletonDataStore.getLocation(),cycleidx);
        else {
            singletonIntf.reloadLog();
            ruleChecker.init(hawkJSON, singletonDataStore.cycleLengthGetter(),
                    singletonDataStore.workHourPerDay, singletonDataStore.getLocation());
        }
        singletonIntf.initLocalServices();
        checkRuleOnCurrentMajorState();
    }

    /**
     * Updates location, cycle length and hours per day for the next renewRuleChecker; it does not
     * rebuild the checker itself.
     */
    public void setRuleCheckKeys(String country, int cycle_len, int work_day){
        setLocation(country);
        singletonDataStore.cycleLengthSetter(cycle_len);
        singletonDataStore.workHourPerDay = work_day;
    }

    /**
     * True only when the data store's list of log names to upload is non-null and not empty.
     */
    public boolean needsToUploadLogs(){
        return  singletonDataStore.getLogNameListToUpload() != null && !singletonDataStore.getLogNameListToUpload().isEmpty();
    }

    public ArrayList<DrivingLog> getLogsToUpload(){
        return singletonDataStore.getDrivingLogsToUpload();
    }

    /**
     * Returns the checker's warning for a manual change to the given state, or null when no
     * checker is set.
     */
    public String getWarnMsgForEvent(String eventName, String sub_stateName){
        String warning = null;
        if (ruleChecker != null)
            warning = ruleChecker != null ? ruleChecker.chkManualStateChange(eventName, sub_stateName) : null ;

        return warning;
    }

    public boolean isInDrivingMode(){
        return singletonDataStore.singletonStatus.isDriving();
    }

    public boolean isInOffDutyMode(){
        return singletonDataStore.singletonStatus.isOffDuty();
    }

    public boolean isPreTripMode(){
        return singletonDataStore.singletonStatus.isPretripMode();
    }

    public boolean isInSleepingMode(){
        return singletonDataStore.singletonStatus.isSleeping();
    }

    public boolean isStatusAutoChanged(){
        return singletonDataStore.singletonStatus.isStatusAutoChanged();
    }

    private synchronized void startAutoBtnTimer(){
        if (autoStatusBtnClick == null)
             autoStatusBtnClick = new SimplePollingTimer();
        autoStatusBtnClick.start();
    }

    public SingletonRet getSingletonChkRet(boolean auto_clr){
        return singletonDataStore.singletonStatus.getSingletonChkRet(auto_clr);
    }

    /**
     * Returns true only within 3000 ms of the last manual stop or disable. The first call after
     * that window stops the timer, so later calls return false through the isTicking check.
     */
    public synchronized boolean isAutoBtnJustClicked(){
        boolean ret = false;
        if (autoStatusBtnClick != null && autoStatusBtnClick.isTicking()) {
            if (autoStatusBtnClick.isTimeout(3000))
                autoStatusBtnClick.stop();
            else
                ret = true;
        }
        return ret;
    }

    public boolean diagEventStatusGetter(){
        return eventRecorder.diagEventStatusGetter();
    }

    public String diagEventStatusDescGetter(){
        return eventRecorder.diagEventStatusDescGetter();
    }

    public boolean malFuncStatusGetter(){
        return eventRecorder.malFuncStatusGetter();
    }

    public String malFuncDescGetter(){
        return eventRecorder.malFuncStatusDescGetter();
    }

    /**
     * Manual editing is refused only when all three hold: a registered user, the data store
     * reports on-duty or driving, and the vehicle is in motion.
     */
    public boolean allowToEditManually(){
        boolean allow = true;

        if ( isRegUser() && singletonDataStore.isOndutyDriving() && isInMotion()) // no manually editing when ondutying or driving
            allow = false;

        return allow;
    }

    /**
     * Both manual overrides start the 3000 ms window before acting on the data store's current
     * automatic status change.
     */
    public synchronized void onManualStopAutoStateChange(){
        startAutoBtnTimer();
        singletonDataStore.autoStatus.stopCurrentAutolet();
    }

    public synchronized void onManualDisableAutoStateChange(){
        startAutoBtnTimer();
        singletonDataStore.autoStatus.disableCurrentAutolet();
    }

    /**
     * Creates the Statistics object on first use. Every call collects fresh numbers before
     * returning the message.
     */
    private String debugMsgFromNetworkStatistics(){
        if (networkStatistics == null)
            networkStatistics = new Statistics(singletonIntf);

        networkStatistics.collect();
        return networkStatistics.getDebugMsg();
    }

    /**
     * Returns null outside DEV_MODE, or when neither debug flag is set. With both flags set, the
     * traffic text is appended straight after the OBD frame text with no separator.
     */
    public String debugMsgGetter(){
        String msg = null;
        if (DEV_MODE) {
            if (isDebugFrameObd())
                msg = singletonDataStore.framedOBD.getDebugMsg();
            if (isDebugTraffic())    // if with network traffic debug message
                msg = (msg == null ? "" : msg) + debugMsgFromNetworkStatistics();
        }
        return msg;
    }

    /**
     * Builds the cycle summary for a date (null means now). Shift totals come from that date's
     * log. The method then walks back through the earlier days of the cycle, adding each day's
     * duty and driving to the previous-cycle totals until the run of consecutive rest reaches the
     * cycle reset hours. All totals are written into the starting log's summary, which is saved
     * only when force_save is true.
     */
    public LogSummary getLogSummaryByDate(Date date_in, boolean force_save){
        LogSummary logSummary = new LogSummary();
        long ts;
        if (date_in == null)
            ts = new Date().getTime();
        else
            ts = date_in.getTime();

        logSummary.cycleDays = singletonDataStore.cycleLengthGetter();

        DrivingLog log = hawkEyeJSON.getLogForDate(new Date(ts));
        DrivingLog first = log;

        int total_on_duty = log.totalSecOnDutyOrDriving();
        logSummary.shiftDutySec = total_on_duty;
        int total_driving = log.totalSecDriving();
        logSummary.shiftDrivingSec = total_driving;
        logSummary.shiftOnDutySec = log.totalSecOnDuty();
        logSummary.shiftOffDutySec = log.totalSecOffDuty();
        logSummary.shiftSleepingSec = log.totalSecSleeping();
        logSummary.shiftOffDutySleepingSec = log.totalSecOffDutyOrSleeping();

        RuleConfig.CycleSpec cycleSpec = RuleConfig.getCycleSpecByLocationCycleDays(singletonDataStore.getLocation(),
                singletonDataStore.cycleLength, singletonDataStore.workHourPerDay);
        logSummary.cycleMaxHours = cycleSpec.getCycleHours();
        long cycle_reset_hours = cycleSpec.getResetHour();

        RuleConfig.ShiftSpec shiftSpec = RuleConfig.getShiftSpecByLocationCycleDayts(singletonDataStore.getLocation(),
                singletonDataStore.cycleLength, singletonDataStore.workHourPerDay);
        logSummary.shiftMaxDrivingHours = shiftSpec.getMaxDrivingHour();
        logSummary.shiftMaxDutyHours = shiftSpec.getMaxDutyHour();

        int prev_duty = 0;
        int prev_driving = 0;
        // accumulated rest in milliseconds across day boundaries
        int consecutive_reset_sec = log.consecutiveRestMSecFromStart();
        int day_duty = 0;
        int day_driving = 0;
        boolean add_up = true;

        logSummary.clearRecaps();
        // Looks back cycleLength-1 days: with a 7-day cycle, i runs from 1 to 6, which are the six
        // days before the date.
        for (int i = 1; i < singletonDataStore.cycleLengthGetter(); i++){
            log = hawkEyeJSON.getLogForDate(new Date(ts - 86400000 * i));
            if (log != null){
                day_duty = log.totalSecOnDutyOrDriving();
                day_driving = log.totalSecDriving();
            }

            // Adds the rest at the end of the earlier day to the rest counted so far. Once the
            // total reaches resetHours × 3600000 ms, add_up stays off for that day and every older
            // one. A day with any work restarts the count from the rest at that day's start. For
            // example, with a 34-hour reset (122400000 ms), 10 h at the start of today plus 26 h
            // at the end of yesterday make 36 h, so yesterday's duty is already excluded.
            consecutive_reset_sec += log.consecutiveRestMSecFromEnd();
            if (consecutive_reset_sec >= 3600000L * cycle_reset_hours)  // cycle reset reached, stop adding up
                add_up = false;
            else if (day_duty != 0 || day_driving != 0)
                consecutive_reset_sec = log.consecutiveRestMSecFromStart();

            if (add_up){
                prev_duty += day_duty;
                prev_driving += day_driving;
            }
            // A recap entry is recorded for every day looked back, including days after the reset
            // stopped the adding.
            logSummary.addRecap(day_duty, i);
        }

        total_on_duty += prev_duty;
        total_driving += prev_driving;
        logSummary.prevCycleDutySec = prev_duty;
        logSummary.cycleDutySec = total_on_duty;
        logSummary.cycleDrivingSec = total_driving;

        // first is the log for the requested date; it receives the summary, and updateLog saves it
        // only when asked.
        first.updateLogSummary(logSummary);
        if (force_save)
            hawkEyeJSON.updateLog(first);

        return logSummary;
    }

    /**
     * Finds the first summary item whose name matches case-insensitively; returns null when there
     * are no items or no match.
     */
    private RuleSummaryItem getSummaryItemValueByName(Summary summary, String name){

        if (summary.items == null || summary.items.isEmpty())
            return null;

        Iterator<RuleSummaryItem> iterator = summary.items.iterator();

        while (iterator.hasNext()) {
            RuleSummaryItem item = iterator.next();
           if (item.name.equalsIgnoreCase(name))
            return item;
        }

        return null;
    }

    // will be used by Logupload or log Main ui
    public LogSummary getTodayLogSummary() {
        boolean force_save = false;
        boolean check_rule_sum = false;

        // Starts from the cycle summary, computed without saving, and then replaces its shift
        // figures.
        LogSummary logSummary = getLogSummaryByDate(null, force_save);

        if (check_rule_sum) {
            RuleCheckReport r_report = singletonCoordinator.getRuleChecker().getSimpleReportByTime(0);

            Summary rule_summary = new Summary();
            r_report.getSummaryCopy(rule_summary);
            RuleSummaryItem shift_elapsed_duty = getSummaryItemValueByName(rule_summary, "day duty elapsed");
            RuleSummaryItem shift_elapsed_driving = getSummaryItemValueByName(rule_summary, "day driving elapsed");

            logSummary.shiftDutySec = (int) shift_elapsed_duty.value;
            logSummary.shiftDrivingSec = (int) shift_elapsed_driving.value;
        } else {
            int total_on_duty, total_driving;
            int t_rest, y_rest;
            Date now = new Date();
            DrivingLog today, yesterday;
            Event shift_start;
            today = hawkEyeJSON.getLogForDate(now);
            shift_start = today.shiftStartEventGetter();

            // With a shift-start event today, driving, duty and off-duty seconds are counted from
            // that event, and the shift duty figure includes the off-duty time.
            if (shift_start != null) { // found shift ... ok
                logSummary.shiftDrivingSec = today.totalShiftDrivingSecByShiftStart(shift_start, true);
                logSummary.shiftDutySec = today.totalShiftDutySecByShiftStart(shift_start, true);
                logSummary.shiftOffDutySec = today.totalShiftOffDutySecByShiftStart(shift_start, true);
                logSummary.shiftDutySec += logSummary.shiftOffDutySec;
            } else {  // not found shift yet
                // Without one today, rest that spans midnight is measured as rest at the end of
                // yesterday plus rest at the start of today.
                yesterday = hawkEyeJSON.getLogForDate(new Date(now.getTime() - 86400000L));

                y_rest = yesterday.consecutiveRestMSecFromEnd();
                t_rest = today.consecutiveRestMSecFromStart();

                singleton = Singleton.getInstance();
                // Stores the rest still needed to reach 10 hours (36000000 ms), clamped to the
                // range 0 to 36000000. For example, 4 h of rest yesterday (14400000) plus 3 h
                // today (10800000) leaves 10800000 ms, or 3 hours.
                singleton.shiftResetTime = 36000000 - (y_rest + t_rest);

                if (singleton.shiftResetTime <= 0) {
                    singleton.shiftResetTime = 0;
                } else if (singleton.shiftResetTime >= 36000000) {
                    singleton.shiftResetTime = 36000000;
                }

                if (y_rest + t_rest < 36000000) { // less than 10 hours of consecutive rest
                    // If yesterday has a shift start, the shift totals are yesterday's figures
                    // counted from that event plus all of today's. Otherwise the cycle-based shift
                    // figures stay.
                    shift_start = yesterday.shiftStartEventGetter();
                    if (shift_start != null) { // found this one
                        total_driving = yesterday.totalShiftDrivingSecByShiftStart(shift_start, true) +
                                today.totalSecDriving();
                        total_on_duty = yesterday.totalShiftDutySecByShiftStart(shift_start, true)
                                + today.totalSecOnDutyOrDriving();
                        logSummary.shiftDrivingSec = total_driving;
                        logSummary.shiftDutySec = total_on_duty;
                    }
                }
            }
        }

        return logSummary;
    }

    /**
     * Requires a rule checker. Copies the report's summary into the log, creating the Summary if
     * needed, then recomputes the log's LogSummary without saving; callers save the log
     * afterwards.
     */
    private void addSummaryInLog(DrivingLog drivingLog){
        RuleCheckReport ruleCheckReport = getRuleChecker().getReport(getMajorStateName());

        if (ruleCheckReport != null){
            if (drivingLog.summary == null)
                drivingLog.summary = new Summary();
            ruleCheckReport.getSummaryCopy(drivingLog.summary);
        }

        getLogSummaryByDate(drivingLog.date, false);
    }

    private void updateStartEndStatis(DrivingLog drivingLog){
        singletonDataStore.updateStartEndStatis(drivingLog);
    }

    /**
     * Restores the current state from today's last event, defaulting to "OFF DUTY" with no
     * sub-state when there is no log or no events. The state goes to both the data store's status
     * and the host.
     */
    public void setTodayLastWorkStatus(){
        String event_name = "OFF DUTY";
        String sub_state = null;
        DrivingLog drivingLogForToday = getLogForDate(null);
        if (drivingLogForToday != null){
            Event last_event = drivingLogForToday.lastEventGetter();
            if (last_event != null){
                event_name = last_event.name;
                sub_state = last_event.subStateName;
            }
        }
        setCurrentState(event_name, sub_state);
        singletonIntf.setCurrentState(event_name);
    }

    /**
     * Appends a status event stamped now to today's log, then refreshes the log's summaries and
     * statistics, saves it, restores the current state and asks the host to sync. Only the first
     * of the comments is used.
     */
    public void addEventToLog(String eventName, StatusEnum.CODE code, String... comments) {
        HawkEyeJSON hawkJSON = getHawkEyeJSON();
        DrivingLog drivingLog = hawkJSON.logForToday();
        Event event = new Event();
        event.name = eventName;
        if(comments != null && comments.length != 0) {
            event.setComment(comments[0]);
        }
        Date date = Calendar.getInstance().getTime();
        event.setDate(date);
        event.subStateName = code.getSubStateName();
        event.code = code.toString();
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.format(Cfg.kmToMile(Singleton.getInstance().eldOdometer));
        // The global odometer value is converted from kilometres to miles and stored as the
        // event's distance, and distVaCo is set to 1.
        event.distanceUnit = Cfg.kmToMile(Singleton.getInstance().eldOdometer);
        event.distVaCo = 1;
        event.engineHour = Singleton.getInstance().eldEngineHour;
        // Makes the event's own time the pending timestamp, so a later eventTimestampGetter call
        // returns this instant.
        singletonCoordinator.setEventTimestamp(event.getTimeUTCMilliSec());
        singletonDataStore.updateEventOdbLoc(event);
        singletonIntf.addEventInLogGPSControl(event);
        drivingLog.addEvent(event);
        addSummaryInLog(drivingLog);
        updateStartEndStatis(drivingLog);
        hawkJSON.updateLog(drivingLog);
        // Runs after the event is added and the log saved, so the status it restores comes from a
        // log that already holds this event.
        setTodayLastWorkStatus();
        singletonIntf.saveAndSyncTodayLog();
    }

    private String getTwoFactionDigit(double num){
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        return "" + df.format(num);
    }

    /**
     * Resolves the code string to its enum, tells the host the major state, and logs an event
     * named after that major state.
     */
    public void addNewStatusByCode(String status_code,  String origin){
        String major_state;
        StatusEnum.CODE code = StatusEnum.CODE.getCodeByStr(status_code);
        major_state = code.getMajorStateName();

        singletonIntf.setCurrentState(major_state);
        addEventToLog(major_state, code);
    }

    public DrivingLog getLogForToday(){
        return getLogForDate(null);
    }

    public void saveDrivingLog(DrivingLog log){
        getHawkEyeJSON().saveLog(log, false);
    }

    /**
     * Subtracts 12 hours from the start of today's log; for a log spanning 24 hours, that instant
     * falls inside the previous day's log.
     */
    public DrivingLog getLogForYesterday(){
        DrivingLog today = getLogForToday();
        DrivingLog yesterday = getLogForDate(new Date(today.date.getTime() - 43200000L));
        return yesterday;
    }

    /**
     * A result that throws while being converted is skipped without a trace, so the warning list
     * can hold fewer entries than checkResults.
     */
    private void fillWarningsFromCheckResult(ArrayList<Warning> warningArray, ArrayList<CheckResult> checkResults){
        for(CheckResult result: checkResults){
            try {
                Warning warning = new Warning();
                warning.date = result.getTimeStampMilliSec();
                warning.name = result.getEventName();
                warning.severity = result.getSevString();
                warning.comment = result.getSpecDesc();
                warningArray.add(warning);
            }catch(Exception e){

            }
        }
    }

    /**
     * Converts the results into Warning entries and compares them with the log's current warnings.
     * Only a changed list triggers the summary refresh, save and sync, so the 3000 ms check cycle
     * does not resync an unchanged log.
     */
    public void addWarningInTodayLog(ArrayList<CheckResult> checkResults){
        DrivingLog todayLog = getLogForToday();

        if (todayLog.warnings == null)
            todayLog.warnings = new ArrayList<>();

        ArrayList<Warning>warning_list = new ArrayList<>();
        fillWarningsFromCheckResult(warning_list, checkResults);

        if (todayLog.warningListUpdated(warning_list)){
            RuleUtil.now("EEEEEEEEE + it should send warning out....");
            addSummaryInLog(todayLog);
            singletonIntf.saveAndSyncTodayLog();
        }
    }

    /**
     * A truck is required only outside off-duty and sleeping states, and only when today's log has
     * none hooked.
     */
    public boolean needHookTruck(){
        boolean need = false;
        if (!isInOffDutyMode() && !isInSleepingMode()){
            DrivingLog log = getLogForDate(null);
            if (!log.hasTruckHooked())
                need = true;
        }
        return need;
    }

    /**
     * Clears the sign-out flag first, then signs out the data store, then clears its preference
     * map.
     */
    public  void signOut(){
        setNeedSignOut(false);
        singletonDataStore.signOut();
        singletonDataStore.clearPreferenceMap();
    }

    /**
     * A missing log counts as unsigned, so pre-trip mode with no log for today asks for an
     * inspection.
     */
    public boolean needsLaunchInspection(){
        boolean need = false;
        if(this.isPreTripMode()){
            DrivingLog log = getLogForDate(null);
            if (log == null || !log.isInspectionSigned())
                need = true;
        }

        return need;
    }

    /**
     * Signing is needed only when the log requires certification and does not yet hold a valid
     * signature.
     */
    public boolean needSignLog(){
        boolean need = false;
        DrivingLog log = getLogForDate(null);

        if (!log.needCertification() || log.signatureValid())
            need = false;
        else
            need = true;

        return need;
    }

    public boolean needSignOut(){
        return needSignOut;
    }

    public void setNeedSignOut(boolean set){
        needSignOut = set;
    }

    /**
     * Certification is requested only while the data store reports the ELD in service and today's
     * log needs it.
     */
    public boolean needCertification(){
        DrivingLog log = getLogForDate(null);
        if (singletonDataStore.isELDInService() && log.needCertification())
            return true;
        return false;
    }

    private List convertJsonArrayToList(JSONArray jsonArray){
        List item_list;
        item_list = JSONUtil.convertJsonArrayToArrayList(jsonArray);
        return item_list;
    }

    /**
     * Parses the string as a JSON array and syncs its elements as JSONObjects; if parsing yields
     * no array, it only logs an error.
     */
    public void syncCloudLogsByJsonStr(String json){
        JSONArray logs_ja = JSONUtil.getJSONArray(json);
        List list;
        if (logs_ja != null) {
            list = convertJsonArrayToList(logs_ja);
            syncCloudLogsList(list, true);
        }else
            RuleUtil.e(TAG, "Cannot get json arrY");
    }

    public void syncCloudLogs(List logs){
        boolean demo_json_str = false;
        if (demo_json_str)
            syncCloudLogsByJsonStr(JSONUtil.convertListToJsonStr(logs));
        else
            syncCloudLogsList(logs, false);
    }

    /**
     * timeZoneOffset must be stored as an Integer and observeDST as a Boolean for these casts to
     * work. A missing key leaves the TimeZoneCfg default.
     */
    private TimeZoneCfg getTimeZoneCfgByLog(HashMap<String, Object> log){
        TimeZoneCfg timeZoneCfg = new TimeZoneCfg();
        if (log.containsKey("timeZoneOffset"))
            timeZoneCfg.utcOffsetMin = (int) log.get("timeZoneOffset");
        if (log.containsKey("observeDST"))
            timeZoneCfg.observeDST = (boolean) log.get("observeDST");

        RuleUtil.now("AAAAAAAAAA tzoffset:" + timeZoneCfg.utcOffsetMin);
        return timeZoneCfg;
    }

    /* when pulling a batch of logs from cloud, sync the logs */
    public void syncCloudLogsList(List logs, boolean from_json_obj){
        HashMap<String, Object>log;
        DrivingLog newLog;
        JSONObject jsonObject;
        HawkEyeJSON hawkJSON;
        Date logDate;
        TimeZoneCfg timeZoneCfg;
        DrivingLog last_log = null;

        // A null or empty list returns before the log store is touched.
        if (logs == null || logs.size() <= 0)
            return;

        RuleUtil.now("AAAAAAAAA SiginActivity get logs:" + logs.size());

        hawkJSON = getHawkEyeJSON();

        for (int i = 0; i < logs.size(); i++){
            // With from_json_obj, each element is a JSONObject converted to a map; otherwise each
            // element must already be a HashMap.
            if (from_json_obj) {
                jsonObject = (JSONObject)logs.get(i);
                log = JSONUtil.castToHashMapFromJsonObj(jsonObject);
            }
            else
                log = (HashMap<String, Object>) logs.get(i);

            if (log == null){
                RuleUtil.now("AAAAAAAAAAA an empty log?????");
                continue;
            }

            logDate = null;

            if (log.containsKey("date")) {
                logDate = TimeUtl.getDateFromHashMap(log);
            }

            // Entries without a readable date are skipped, since the date selects which local log
            // to overwrite.
            if (logDate == null)
                continue;

            // get the log with the date, if not,create it.
            newLog = hawkJSON.getLogForDate(logDate);

            RuleUtil.now("AAAAAAAAAAA it's to update log:" + logDate + " _--- " + newLog.filename);

            // If the store's log for that date starts at a different instant, for example because
            // of a different time zone offset, the log is fetched again using the entry's own time
            // zone settings.
            if (newLog.date.getTime() != logDate.getTime()){
                RuleUtil.now("AAAAAAAAAA YY things bad....");
                timeZoneCfg = getTimeZoneCfgByLog(log);
                newLog = hawkJSON.getLogForDateWithPIDTZCfg(logDate, null, timeZoneCfg);
                if (logDate.getTime() != newLog.date.getTime())
                    RuleUtil.now("AAAAAAAAAABBBBBBB YYYYYY Y things reallly bad....!!!!!!" + logDate + " --" + newLog.date );
            }

            // Fields are merged in this order: attributes, truck, trailers, events, inspection,
            // summary. Of these calls, only syncTruck's ClassCastException is caught here.
            syncLogAttributes(log, newLog);

            try{
                syncTruck(log, newLog, from_json_obj);
            }catch(ClassCastException class_cast_e){
                RuleUtil.now("Catch class cast e:" + class_cast_e);
            }

            syncTrailer(log, newLog, from_json_obj);

            syncEvents(log, newLog, from_json_obj);

            syncInspection(log, newLog, from_json_obj);

            syncLogSummary(log, newLog, from_json_obj);

            hawkJSON.updateLog(newLog);

            RuleUtil.now("Download LOG:@" + newLog.date);

            // Keeps the log with the latest start date. For entries dated day 1, day 3, day 2, the
            // day 3 log is kept.
            if (last_log == null)
                last_log = newLog;
            else{
                if (last_log.date.getTime() < newLog.date.getTime())
                    last_log = newLog;
            }
        }

        // The newest log's location, cycle length and hours per day become the rule-check keys;
        // the checker itself is not renewed here.
        if (last_log != null){
            setRuleCheckKeys(last_log.location, last_log.cycle2, last_log.workHourPerDay);
        }
    }

    /**
     * The summary is replaced only when the entry has one. A failed JSON cast logs the error and
     * returns, leaving the log's earlier summary.
     */
    private void syncLogSummary(HashMap<String, Object> log, DrivingLog newLog, boolean from_json_obj){
        LogSummary logSummary = new LogSummary();

        if (log.containsKey("logSummary")) {
            HashMap<String, Object> log_sum_map;
            RuleUtil.now("Restore log summary.... " + log.get("logSummary"));
            if (from_json_obj) {
                try {
                    JSONObject jsonObject = (JSONObject) log.get("logSummary");
                    log_sum_map = JSONUtil.castToHashMapFromJsonObj(jsonObject);
                }catch(ClassCastException e){
                    RuleUtil.now("ERRRORRR in casting:" + log.get("logSummary"));
                    return;
                }
            }else
                log_sum_map = (HashMap<String, Object>)log.get("logSummary");

            logSummary.restoreFromHashMap(log_sum_map);
            newLog.logSummary = logSummary;
        }
    }

    /**
     * Each attribute is copied only when its key is present. Fields read with an Integer, Long or
     * boolean cast need exactly that boxed type. Odometer values accept any Number through
     * longValue, so 12345.0 becomes 12345.
     */
    private void syncLogAttributes(HashMap<String, Object> log, DrivingLog newLog){
        if (log.containsKey("user"))
            newLog.user = (String)log.get("user");
        if (log.containsKey("cycleLocation"))
            newLog.location = (String)log.get("cycleLocation");
        if (log.containsKey("cycleLength"))
            newLog.cycle2= (Integer)log.get("cycleLength");
        if (log.containsKey("workHourPerDay"))
            newLog.workHourPerDay= (Integer)log.get("workHourPerDay");
        if (log.containsKey("date")) {
            Date startDate = TimeUtl.getDateFromHashValueByKey(log, "date");
            if (startDate.getTime() != newLog.date.getTime()) ;
        }
        if (log.containsKey("endDate")) {
            Date endDate = TimeUtl.getDateFromHashValueByKey(log, "endDate");
            if (endDate.getTime() != newLog.endDate.getTime()) ;
        }
        // A primary ID from the cloud that differs from the local one is logged and overwrites it.
        if (log.containsKey("primaryID")) {
            int primaryID = (int) log.get("primaryID");
            if (primaryID != newLog.primaryID) {
                RuleUtil.now("Primary ID not matcheDDDDDDD:" + primaryID + " -- " + newLog.primaryID);
                newLog.primaryID = primaryID;
            }
        }
        if (log.containsKey("timeZoneOffset"))
            newLog.timeZoneOffset = (Integer)log.get("timeZoneOffset");
        if (log.containsKey("stTime24Hr"))
            newLog.stTime24Hr= (Integer)log.get("stTime24Hr");
        if (log.containsKey("labelYMD"))
            newLog.labelYMD= (String)log.get("labelYMD");
        if (log.containsKey("observeDST"))
            newLog.observeDST= (boolean)log.get("observeDST");
        if (log.containsKey("homeTerminalTZ"))
            newLog.homeTerminalTZ= (String)log.get("homeTerminalTZ");
        if (log.containsKey("odometerStart"))
            newLog.odoStart = ((Number)log.get("odometerStart")).longValue();
        if (log.containsKey("odometerEnd"))
            newLog.setOdoEnd(((Number)log.get("odometerEnd")).longValue());
        if (log.containsKey("codriver"))
            newLog.setCoDriver((String)log.get("codriver"));
        if (log.containsKey("codriverELD"))
            newLog.coDriverELD = (String)log.get("codriverELD");
        if (log.containsKey("shippingId"))
            newLog.shippingId = (String)log.get("shippingId");
        if (log.containsKey("signatureTimestamp"))
            newLog.signatureTimestamp = (Long) log.get("signatureTimestamp");
        if (log.containsKey("startLocation"))
            newLog.setLocationStart((String)log.get("startLocation"));
        if (log.containsKey("endLocation"))
            newLog.setLocationEnd((String)log.get("endLocation"));
        // The signature is decoded as URL-safe Base64 without padding or line wraps. A decoding
        // failure is logged and keeps the log's previous signatureSvg.
        if (log.containsKey("signatureString")) {
            if (log.get("signatureString") != null) {
                try {
                    newLog.signatureSvg = Base64.decode((String) log.get("signatureString"), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                } catch (Exception e) {
                    Log.e("ERROR: Bad SVG", "Bad SVG");
                }
            }
        }

    }

    /**
     * The inspection is replaced unconditionally before anything is read. An entry without
     * "inspection", or one whose JSON cast fails, leaves the log with an empty inspection that has
     * no defects.
     */
    private void syncInspection(HashMap<String, Object> log, DrivingLog newLog, boolean from_json_obj){
        HashMap<String, Object> foundInspection;
        newLog.inspection = new Inspection();
        newLog.inspection.log = newLog;
        newLog.inspection.defects = new ArrayList<Defect>();

        Log.e("GOT LOG defects...", "" + log.get("inspection"));

        if (log.containsKey("inspection")) {
            if (log.get("inspection") != null) {
                if (from_json_obj) {
                    try {
                        foundInspection = JSONUtil.castToHashMapFromJsonObj((JSONObject) log.get("inspection"));
                    }catch(ClassCastException e){
                        return;
                    }
                } else {
                    foundInspection = (HashMap<String, Object>) log.get("inspection");
                }

                if (foundInspection.containsKey("comment"))
                    newLog.inspection.comment = (String) foundInspection.get("comment");
                if (foundInspection.containsKey("signatureBase64"))
                    newLog.inspection.signatureBase64 = (String) foundInspection.get("signatureBase64");

                if (foundInspection.containsKey("defects") && foundInspection.get("defects") != null) {
                    ArrayList<HashMap<String, Object>> foundDefects = null;
                    if (from_json_obj) {
                        try {
                            foundDefects = JSONUtil.convertJsonArrayToHashMapArray((JSONArray) foundInspection.get("defects"));
                        }catch(ClassCastException e){

                        }
                    } else {
                        foundDefects = (ArrayList<HashMap<String, Object>>) foundInspection.get("defects");
                    }

                    if (foundDefects != null) {
                        for (int i = 0; i < foundDefects.size(); i++) {
                            HashMap<String, Object> foundDefect = foundDefects.get(i);

                            Defect newDefect = new Defect();

                            if (foundDefect.containsKey("name"))
                                newDefect.name = (String) foundDefect.get("name");

                            if (foundDefect.containsKey("repaired"))
                                newDefect.repaired = (boolean) foundDefect.get("repaired");
                            // An equipment id is looked up in the document database and loaded
                            // into an Equipment when found; without a database helper or a match,
                            // equipment stays null. The component is read only when the defect has
                            // no "equipment" key.
                            if (foundDefect.containsKey("equipment")) {
                                if (foundDefect.get("equipment") != null) {
                                    Map<String, Object> searchMap = new HashMap<String, Object>();
                                    searchMap.put("equipmentId", foundDefect.get("equipment"));
                                    Map<String, Object> equip_db = null;
                                    if (databaseHelperIntf != null)
                                        equip_db = getDatabaseHelperIntf().getDocProperties("equipment", searchMap);
                                    if (equip_db != null) {
                                        Equipment truck = (Equipment) new Equipment().initialize();
                                        truck.loadEquipmentFromHashMap(equip_db);
                                        newDefect.equipment = truck;
                                    }
                                }
                            } else if (foundDefect.containsKey("component"))
                                newDefect.component = (String) foundDefect.get("component");

                            if (foundDefect.containsKey("date"))
                                newDefect.date = TimeUtl.getDateFromHashMap(foundDefect);

                            if (foundDefect.containsKey("name"))
                                newDefect.name = (String) foundDefect.get("name");
                            if (foundDefect.containsKey("safeToDrive")) {
                                if (foundDefect.get("safeToDrive") != null)
                                    newDefect.safeToDrive = (boolean) foundDefect.get("safeToDrive");
                            }
                            if (foundDefect.containsKey("repairedDate")) {
                                if (foundDefect.get("repairedDate") != null)
                                    newDefect.repairedDate = TimeUtl.getDateFromHashValueByKey(foundDefect, "repairedDate");
                            }
                            if (foundDefect.containsKey("repairedBy")) {
                                if (foundDefect.get("repairedBy") != null)
                                    newDefect.repairedBy = (String) foundDefect.get("repairedBy");
                            }

                            if (foundDefect.containsKey("repairCompany")) {
                                if (foundDefect.get("repairCompany") != null)
                                    newDefect.repairCompany = (String) foundDefect.get("repairCompany");
                            }
                            // These two keys are read without containsKey: a missing key returns
                            // null and is skipped. A present invoice number must be an Integer.
                            if (foundDefect.get("repairInvoiceNumber") != null)
                                newDefect.repairInvoiceNumber = (Integer) foundDefect.get("repairInvoiceNumber");
                            if (foundDefect.get("signatureBase64") != null)
                                newDefect.signatureBase64 = (String) foundDefect.get("signatureBase64");

                            newLog.inspection.defects.add(newDefect);

                        }
                    }

                }
            }
        }
    }

    /**
     * The trailer list is replaced only when the entry has a non-null "trailers" value. A null
     * result from the cast leaves it empty. A ClassCastException on a trailer stops the loop and
     * keeps the trailers already added.
     */
    private void syncTrailer(HashMap<String, Object> log, DrivingLog newLog, boolean from_json_obj){
        boolean finished = false;
        TruckTrailerComponent newTrailer;
        ArrayList<HashMap<String, Object>> trailers;
        if (log.containsKey("trailers")) {
            if (log.get("trailers") != null) {
                newLog.trailers = new ArrayList<>();
                trailers = JSONUtil.castObjToHashMapArray(log.get("trailers"), from_json_obj);
                if (trailers != null) {
                    for (int i = 0; i < trailers.size(); i++) {
                        try{
                            newTrailer = new TruckTrailerComponent();
                            newTrailer.initWithTrailerInfo(trailers.get(i));
                            newLog.trailers.add(newTrailer);
                        }catch (ClassCastException e){
                            finished = true;
                            break;
                        }
                    }

                    if (finished)
                        return;
                }
            }
        }
    }

    /**
     * Builds the truck from the entry, then checks the document database. If a matching equipment
     * document exists, the truck is reloaded from it; otherwise the truck is inserted as a new
     * document. Either way the log gets the truck, even when no search map or helper is available.
     */
    private void syncTruck(HashMap<String, Object> log, DrivingLog newLog, boolean from_json_obj) {
        HashMap<String, Object> truckInfo;
        if (log.containsKey("truck")) {
            if (log.get("truck") != null) { // found truck object
                truckInfo = JSONUtil.castObjToHashMap(log.get("truck"), from_json_obj);
                if (truckInfo == null)
                    RuleUtil.now("HHHHHHHHHHH Invalid truck info.....");
                else {
                    RuleUtil.now("HHHHHHHHHHH Yest get truck obj:" + truckInfo);
                    Equipment truck_obj = new Equipment().initializeWithTruckInfo(truckInfo, from_json_obj);
                    Map<String, Object> searchMap = truck_obj.getCouchSearchMap();
                    if (searchMap != null && databaseHelperIntf != null) {
                        Map<String, Object> equip_from_db = databaseHelperIntf.getDocProperties("equipment", searchMap);
                        if (equip_from_db != null && equip_from_db.size() > 0) {
                            RuleUtil.now("HHHHHHHH reaload truckinfo from database, ....");
                            truck_obj.loadEquipmentFromHashMap(equip_from_db);
                        } else if (databaseHelperIntf != null) {
                            RuleUtil.now("HHHHHHHHH add truck obj in couch db");
                            databaseHelperIntf.insertNewDocument("equipment", truck_obj.getEquipmentAsHashMap());
                        }

                    }

                    newLog.truck = truck_obj;
                }
            }
        }
    }

    /**
     * Clears the log's events before reading, so an entry with no "event_list" leaves the log with
     * no events. A cast failure on the list leaves it empty as well.
     */
    private void syncEvents(HashMap<String, Object> log, DrivingLog newLog, boolean json_obj){
        newLog.clearEventList();
        if (log.containsKey("event_list") && log.get("event_list") != null) {

            ArrayList<HashMap<String, Object>> events = null;

            try {
                if (json_obj) {
                    events = JSONUtil.convertJsonArrayToHashMapArray((JSONArray) log.get("event_list"));
                }else{
                    events = (ArrayList<HashMap<String,Object>>)log.get("event_list");
                }

            }catch(ClassCastException e) {
            }

            if (events != null) {

                for (int i = 0; i < events.size(); i++) {
                    HashMap<String, Object> event = (HashMap<String, Object>) events.get(i);
                    Event newEvent = new Event();

                    if (event.containsKey("name"))
                        newEvent.name = (String)event.get("name");
                    if (event.containsKey("comment"))
                        newEvent.setComment((String)event.get("comment"));
                    if (event.containsKey("subStateName"))
                        newEvent.subStateName = (String)event.get("subStateName");
                    if (event.containsKey("fuelAmount"))
                        newEvent.fuelAmount = (int)event.get("fuelAmount");

                    if (event.containsKey("fuelType"))
                        newEvent.fuelType = (String)event.get("fuelType");

                    if (event.containsKey("fuelUnit"))
                        newEvent.fuelUnit = (String)event.get("fuelUnit");

                    if (event.containsKey("date"))
                        newEvent.setDate(TimeUtl.getDateFromHashMap(event));

                    if (event.containsKey("creationDate"))
                        newEvent.setCreationDate(TimeUtl.getDateFromHashValueByKey(event, "creationDate"));
                    if (event.containsKey("odo"))
                        newEvent.odo = ((Number)event.get("odo")).longValue();
                    if (event.containsKey("spd"))
                        newEvent.spd = (int)event.get("spd");

                    // Coordinates must arrive as Double. An Integer value throws
                    // ClassCastException, which is caught and the coordinate set to 0.
                    if (event.containsKey("lat"))
                        try {
                            newEvent.latitude =(double)event.get("lat");
                        }catch (ClassCastException e){
                            newEvent.latitude = 0;
                        }

                    if (event.containsKey("lng"))
                        try{
                            newEvent.longitude =(double)event.get("lng");
                        }catch(ClassCastException e){
                            newEvent.longitude = 0;
                        }

                    if (event.containsKey("locDesp"))
                        newEvent.setLocDesp((String)event.get("locDesp"));
                    if (event.containsKey("wifiStatus"))
                        newEvent.setWifiStatus((String)event.get("wifiStatus"));

                    if (event.containsKey("rpm"))
                        newEvent.rpm = (int)event.get("rpm");

                    // A Double engine hour is used as is and null becomes 0.0. An Integer value
                    // falls back to an int cast, so 5 becomes 5.0; distanceUnit is handled the
                    // same way below.
                    if (event.containsKey("engineHour")){
                        try{
                            if (event.get("engineHour") != null)
                                newEvent.engineHour = (double)event.get("engineHour");
                            else
                                newEvent.engineHour = 0.0;
                        }catch(ClassCastException e){
                            newEvent.engineHour = (int)event.get("engineHour");
                        }
                    }

                    if (event.containsKey("distanceUnit")){
                        try{
                            if (event.get("distanceUnit") != null)
                                newEvent.distanceUnit = (double)event.get("distanceUnit");
                            else
                                newEvent.distanceUnit = 0.0;
                        }catch(ClassCastException e){
                            newEvent.distanceUnit = (int)event.get("distanceUnit");
                        }
                    }

                    newLog.addEvent(newEvent);

                }
            }

        }
    }


    private Equipment createNewEquipment(Map equipment_in) {
        Equipment equipment = ((Equipment) new Equipment().initialize());
        equipment.loadEquipmentFromHashMap(equipment_in);
        return equipment;

    }

    /**
     * Renames the server fields in each entry in place before building the Equipment:
     * {"_id":"a1","type":"truck"} becomes
     * {"equipmentId":"a1","equipmentType":"truck","type":"equipment"}. Each entry is upserted into
     * both stores when present. Returns true whenever the "equipment" key exists, even for an
     * empty list, and false for a null map or a missing key.
     */
    public boolean updateEquipment(Map equipment){
        Equipment equipmentObj;
        boolean result = false;
        if (equipment != null && equipment.containsKey("equipment")) {
            List equipments = (List) equipment.get("equipment");
            for (int i = 0; i < equipments.size(); i++) {
                Map equipment_in = (HashMap) equipments.get(i);
                if (equipment_in.containsKey("_id")) {
                    equipment_in.put("equipmentId", equipment_in.get("_id"));
                    equipment_in.remove("_id");
                }
                if (equipment_in.containsKey("type")) {
                    equipment_in.put("equipmentType", equipment_in.get("type"));
                    equipment_in.put("type", "equipment");
                }
                equipmentObj = createNewEquipment(equipment_in);

                if (dataBaseStore != null)
                    dataBaseStore.upsertEquipment(equipmentObj);

                if (databaseHelperIntf != null)
                    databaseHelperIntf.upsertEquipment(equipmentObj);

            }
            result = true;
        }

        return result;
    }

    /**
     * A two-cell table row with a small-font label and a bold value. Neither value is escaped
     * here; callers pass free text through htmlText first.
     */
    private String tableRow(String left, String right){
        return "<tr><td><font size=\"2\">" + left + "</font></td><td><b>"+ right + "</b></td></tr>";
    }

    /**
     * Escapes HTML special characters with TextUtils.htmlEncode and returns null unchanged.
     */
    private static String htmlText(String text){
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    public String getCarrierName(){
        String name;
        name = singletonDataStore.retrieveReferenceString("carrierName");
        return name;
    }

    public String getCarrierAddress(){
        return singletonDataStore.retrieveReferenceString("carrierAddress");
    }

    Cfg.ODO_UNIT getOdometerUnit(){
        return singletonDataStore.odoUnitGetter();
    }

    /**
     * These three helpers format odometer values and total distance in the data store's current
     * unit, followed by that unit's short name.
     */
    String getOdoStartStrWithUnit(DrivingLog drivingLog){
        Cfg.ODO_UNIT odo_unit = getOdometerUnit();
        return drivingLog.odoStrGetter(Cfg.ODO_TYPE.START, odo_unit) + " " + odo_unit.shortNameGetter();
    }

    String getOdoEndStrWithUnit(DrivingLog drivingLog){
        Cfg.ODO_UNIT odo_unit = getOdometerUnit();
        return drivingLog.odoStrGetter(Cfg.ODO_TYPE.END, odo_unit) + " " + odo_unit.shortNameGetter();
    }

    String totalMileageWithUnit(DrivingLog drivingLog){
        Cfg.ODO_UNIT odo_unit = getOdometerUnit();
        return drivingLog.odoDistStrGetter(odo_unit) + " " + odo_unit.shortNameGetter();
    }

    private String sectionTitle(String section_name){
        return "<tr><td colspan=2 text-align=\"center\"><h4>" + section_name + "</h4></td></tr>";
    }

    String tableStart(){
        return "<table>";
    }

    String tableEnd(){
        return "</table>";
    }

    String tableRowSingleField(String msg, boolean small_centered){
         return (!small_centered) ?
              "<tr><td colspan=2>" + msg + "</td></tr>" :
              "<tr><td colspan=2 ><font size=\"2\">" + msg + "</font></td></tr>";
    }

    /**
     * Adds the closing quote of the src attribute only when base64 does not already end with one,
     * so both `abc` and `abc"` produce a single quote before `/>`.
     */
    String imageRow(String base64){
        return (base64.endsWith("\"")) ?
                "<tr><td colspan=2><img src=\"data:image/svg+xml;charset=utf-8;base64," + base64 + "/></td></tr>" :
                "<tr><td colspan=2><img src=\"data:image/svg+xml;charset=utf-8;base64," + base64 + "\"/></td></tr>";
    }

    public String htmlLogInspectorView(DrivingLog drivingLog){
        return htmlLogInspectorViewWithHtml(drivingLog, true);
    }

    /**
     * Recomputes and saves the log's cycle summary first, so the cycle totals printed below are
     * current. With html false, the head, style and body wrapper are left out so the table can be
     * embedded, as getLogEmailString does.
     */
    public String htmlLogInspectorViewWithHtml(DrivingLog drivingLog, boolean html) {
        boolean force_save = true;
        getLogSummaryByDate(drivingLog.date, force_save);
        StringBuilder builder = new StringBuilder();

        if (html) {
            builder.append("<html><head><style>body{background-color:black; color:white} td{border:0px solid gray;}  h4{text-align:center; bold; background-color:lightblue} font-family:\"HelveticaNeue-Light, Helvetica Neue Light\"</style></head>");
            builder.append("<body>");
        }
        builder.append(tableStart());

        builder.append(tableRow("Device Name", (Singleton.getInstance().eld_is_enabled)? "ELD Device" : "ELog"));
        builder.append(tableRow("Time Zone", drivingLog.getHomeTerminalTZString()));
        builder.append(tableRow("start date", drivingLog.date.toString()));
        builder.append(tableRow("end Date", drivingLog.endDate.toString()));
        builder.append(tableRow("Start Location", htmlText(drivingLog.getLocationStart())));
        builder.append(tableRow("End Location", htmlText(drivingLog.getLocationEnd())));
        // Extra odometer rows appear only when the co-driver name is non-empty, and only when the
        // odometer list has exactly 2 entries (showing the second) or exactly 3 (showing the
        // third).
        if(!drivingLog.getCoDriver().equalsIgnoreCase("")){
            if(drivingLog.getOdometerArrayList().size() == 2) {
                builder.append(tableRow("Odometer Start 2", drivingLog.odoStrGetterWithOdometer(Cfg.ODO_TYPE.START, getOdometerUnit(), ((Odometer) drivingLog.getOdometerArrayList().get(1)).getOdoStart())));
                builder.append(tableRow("Odometer End 2", drivingLog.odoStrGetterWithOdometer(Cfg.ODO_TYPE.END, getOdometerUnit(), ((Odometer) drivingLog.getOdometerArrayList().get(1)).getOdoEnd())));
            }
            if(drivingLog.getOdometerArrayList().size() == 3) {
                builder.append(tableRow("Odometer Start 3", drivingLog.odoStrGetterWithOdometer(Cfg.ODO_TYPE.START, getOdometerUnit(), ((Odometer) drivingLog.getOdometerArrayList().get(2)).getOdoStart())));
                builder.append(tableRow("Odometer End 3", drivingLog.odoStrGetterWithOdometer(Cfg.ODO_TYPE.END, getOdometerUnit(), ((Odometer) drivingLog.getOdometerArrayList().get(2)).getOdoEnd())));
            }
        }
        builder.append(tableRow("Odometer Start", getOdoStartStrWithUnit(drivingLog)));
        builder.append(tableRow("Odometer End", getOdoEndStrWithUnit(drivingLog)));
        builder.append(tableRow("Total Mileage", totalMileageWithUnit(drivingLog)));
        builder.append(tableRow("Driver Name", htmlText(drivingLog.user)));
        builder.append(tableRow("CoDriver Name", htmlText(drivingLog.getCoDriver())));
        builder.append(tableRow("Carrier Name", htmlText(getCarrierName())));
        builder.append(tableRow("Carrier Address", htmlText(getCarrierAddress())));
        builder.append(tableRow("Shipping ID", htmlText(drivingLog.shippingId)));
        builder.append(tableRow("Rule Location", htmlText(drivingLog.location)));
        builder.append(tableRow("Length of Cycle", drivingLog.cycle2 + " Days"));
        builder.append(tableRow("Max Cycle Hours", "" + drivingLog.cycleMaxHours()));
        builder.append(tableRow("Shift Total Hours", drivingLog.totalOnDutyHM()));
        builder.append(tableRow("Shift Driving Time", drivingLog.totalDrivingHM()));
        builder.append(tableRow("Engine On Time", drivingLog.totalEngineOnHM()));
        builder.append(tableRow("Total Cycle Duty Time", drivingLog.totalCycleDutyHM()));
        builder.append(tableRow("Total Cycle Driving Time", drivingLog.totalCycleDrivingHM()));


        builder.append(sectionTitle("Components"));
        builder.append(tableRow("Vehicle", drivingLog.htmlTruckGetter(null)));
        builder.append(tableRow("License", htmlText(drivingLog.truckLicensePlatGetter())));
        builder.append(tableRow("Trailer", drivingLog.htmlTrailersGetter(null)));

        builder.append(sectionTitle("Events"));
        for( Event event: drivingLog.eventsListGetter()){
            builder.append(tableRowSingleField(event.labelGetter(true, true), false));
        }

        builder.append(sectionTitle("Driver Vehicle Inspection Report"));
        builder.append(tableRowSingleField(drivingLog.defectsHtmlGetter(null), false));
        if (drivingLog.inspection.comment != null)
            builder.append(tableRowSingleField(drivingLog.inspectionCommentGetter(), false));

        builder.append(sectionTitle("DVIR Signature"));
        if (drivingLog.inspection.hasSignature())
            builder.append(imageRow(drivingLog.inspection.signatureBase64));

        builder.append(sectionTitle("Log Signature"));
        // The certification statement, signature image and signed-by line are added only for a
        // valid signature. The date shown is the log's start date formatted as yyyy-MM-dd.
        if (drivingLog.signatureValid()) {
            builder.append(tableRowSingleField("I certify that these entries are true and correct", true));
            builder.append(imageRow(drivingLog.strBase64SignatureGetter()));

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String sign_txt = Terms.stringFormatIntList(Terms.TERMS.SF_SIGNED_BY_ON_DATE.getStr(), htmlText(drivingLog.user), dateFormat.format(drivingLog.date));
            builder.append(tableRowSingleField(sign_txt, true));
        }

        // Requires a rule checker, because the compliance text comes from its country
        // configuration for the log's rule location.
        RuleCountryCfg r_countryCfg = getRuleChecker().getCountryCfgs();
        String compliance_txt = r_countryCfg.getCountryCompliantHtml(drivingLog.location);
        builder.append(tableRowSingleField(compliance_txt, true));

        builder.append(tableEnd());

        if (html)
            builder.append("</body></html>");

        return builder.toString();
    }

    /**
     * Builds the HTML email body for one log: header, statistics, components, events with HH:mm
     * times, a time summary image and, when present, the signature.
     */
    public String htmlLogEmailGetter(DrivingLog drivingLog){
        String dateString = drivingLog.dateYMDGetter();
        StringBuilder builder = new StringBuilder();

        dateString = "Log for " + dateString;

        String logHeader = "<p style=\"font-family:HelveticaNeue-Light, Helvetica Neue Light\"><b>" + dateString + "</b></p>";
        builder.append(logHeader);

        String stats = "";
        stats = stats.concat(String.format("Co-Driver's Name: %s<br/>", htmlText(drivingLog.getCoDriver())));
        stats = stats.concat(String.format("Location Start: %s<br/>", htmlText(drivingLog.getLocationStart())));
        stats = stats.concat(String.format("Location End: %s<br/>", htmlText(drivingLog.getLocationEnd())));

        Cfg.ODO_UNIT odo_unit = singletonDataStore.odoUnitGetter();
        stats = stats.concat(String.format("Odometer Start: %s<br/>", drivingLog.odoStrGetter(Cfg.ODO_TYPE.START, odo_unit) + " " + odo_unit.shortNameGetter() ));
        stats = stats.concat(String.format("Odometer End: %s<br/>", drivingLog.odoStrGetter(Cfg.ODO_TYPE.END, odo_unit) + " " + odo_unit.shortNameGetter() ));
        stats = stats.concat(String.format("Total Mileage: %s<br/>", drivingLog.odoDistStrGetter(odo_unit) + " " + odo_unit.shortNameGetter() ));

        stats = stats.concat(String.format("Rules Location: %s<br/>", (drivingLog.location != null) ? htmlText(drivingLog.location) : ""));

        int cycleLength = 0;
        // cycle2 is a boxed Integer; null or 0 shows an empty cycle length.
        if(drivingLog.cycle2 != null && drivingLog.cycle2 != 0){
            cycleLength = drivingLog.cycle2;
        }
        stats = stats.concat(String.format("Length of Cycle: %s Days<br/>", ((cycleLength != 0) ? cycleLength : "")));
        builder.append(stats);

        String components = "<p style=\"font-family:HelveticaNeue-Light, Helvetica Neue Light\"><b>Components</b></p><ul>";
        if(drivingLog.truck != null && drivingLog.truck.component != null){
            String truckString = "<li>Truck: " + ((drivingLog.truck.component.length() > 0) ? htmlText(drivingLog.truck.component) : "Truck") + "</li>";
            components = components.concat(truckString);
        }

        // Trailers are numbered from 1. Entries with a null number are skipped, and an empty
        // number is shown as "Trailer".
        if(drivingLog.trailers != null){
            for(int i = 0; i < drivingLog.trailers.size(); i++){
                if(drivingLog.trailers.get(i).componentNumber != null) {
                    String trailerString = "#" + (i + 1) + ": <b>" + ((drivingLog.trailers.get(i).componentNumber.length() > 0) ? htmlText(drivingLog.trailers.get(i).componentNumber) : "Trailer") + "</b>";
                    String componentString = "<li>" + trailerString + "</li>";
                    components = components.concat(componentString);
                }
            }
            components = components.concat("</ul></p>");
        }
        builder.append(components);

        String events = "<p style=\"font-family:HelveticaNeue-Light, Helvetica Neue Light\"><b>Events</b></p><ul>";
        for(Event e: drivingLog.eventsListGetter()){
            Date eventDate = e.getDate();
            String timeFormat = "HH:mm";
            // SimpleDateFormat formats in the JVM's default time zone, so event times appear in
            // device-local time.
            SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
            String eventDateString = sdf.format(eventDate);
            String eventString = String.format("<li>%s (%s)", htmlText(e.name), eventDateString );

            if(e.getComment() != null && e.getComment().length() > 0) {
                String commentString = String.format(" - %s", htmlText(e.getComment()));
                eventString = eventString.concat(commentString);
            }
            eventString = eventString.concat("</li>");
            events = events.concat(eventString);
        }
        events = events.concat("</ul>");
        builder.append(events);

        String timeSummaryString = "<p style=\"font-family:HelveticaNeue-Light, Helvetica Neue Light\"><b>Time Summary</b></p>";
        byte[] timeGraphByteArray = null;

        String timeGraph = "";
        if(timeGraphByteArray != null){
            timeGraph = Base64.encodeToString(timeGraphByteArray, Base64.NO_WRAP);
        }
        String timeGraphString = "<img src=\"data:image/png;base64," + timeGraph + "\">";
        timeSummaryString = timeSummaryString.concat(timeGraphString);
        builder.append(timeSummaryString);

        if(drivingLog.signatureSvg != null && drivingLog.signatureSvg.length > 0){
            String signatureString = "<p style=\"font-family:HelveticaNeue-Light, Helvetica Neue Light\"><b>Signature</b></p>";
            // The stored signature bytes are re-encoded as standard Base64 without padding or
            // wraps and embedded as an SVG data URI.
            String base4string =  Base64.encodeToString(drivingLog.signatureSvg, Base64.NO_PADDING | Base64.NO_WRAP);
            String signatureBlockString = "<img src=\"data:image/svg+xml;base64," + base4string + "\">";
            signatureString = signatureString.concat(signatureBlockString);
            builder.append(signatureString);
        }

        return builder.toString();
    }

    /**
     * Switches the stored unit. Returns null when the unit does not change; otherwise the given
     * strings, read in the old unit, are converted to metres and then to the new unit for display.
     */
    public MileageUnitRet updateMileageUnit(boolean isMile, String odoStart, String odoEnd){
        MileageUnitRet ret = null;
        Cfg.ODO_UNIT org_unit = singletonDataStore.odoUnitGetter();
        if (isMile)
            singletonDataStore.setOdoUnitAs(Cfg.ODO_UNIT.MILE);
        else
            singletonDataStore.setOdoUnitAs(Cfg.ODO_UNIT.KILOMETER);

        Cfg.ODO_UNIT new_unit = singletonDataStore.odoUnitGetter();

        if (org_unit != new_unit) {
            ret = new MileageUnitRet();
            ret.unit = new_unit.shortNameGetter();
            long start_m = Cfg.calOdoMeterValByUnit(org_unit, odoStart);
            long end_m = Cfg.calOdoMeterValByUnit(org_unit, odoEnd);

            if (new_unit == Cfg.ODO_UNIT.MILE) {
                ret.odoStart = Cfg.formatOdoDouble((Cfg.meterToMile(start_m)));
                ret.odoEnd = Cfg.formatOdoDouble(Cfg.meterToMile(end_m));
            } else {
                ret.odoStart = Cfg.formatOdoDouble((Cfg.meterToKm(start_m)));
                ret.odoEnd = Cfg.formatOdoDouble(Cfg.meterToKm(end_m));
            }
        }

        return ret;
    }


    /**
     * Converts the two strings without changing the stored unit: isMile means the inputs are in
     * kilometres and the outputs in miles, and false means the reverse.
     */
    public MileageUnitRet updateMileageUnitWithOdometer(boolean isMile, String odoStart, String odoEnd){
        MileageUnitRet mileageUnitRet = new MileageUnitRet();
        if (isMile) {
            long start_m = Cfg.calOdoMeterValByUnit(Cfg.ODO_UNIT.KILOMETER, odoStart);
            long end_m = Cfg.calOdoMeterValByUnit(Cfg.ODO_UNIT.KILOMETER, odoEnd);
            mileageUnitRet.odoStart = Cfg.formatOdoDouble((Cfg.meterToMile(start_m)));
            mileageUnitRet.odoEnd = Cfg.formatOdoDouble(Cfg.meterToMile(end_m));
        }else{
            long start_m = Cfg.calOdoMeterValByUnit(Cfg.ODO_UNIT.MILE, odoStart);
            long end_m = Cfg.calOdoMeterValByUnit(Cfg.ODO_UNIT.MILE, odoEnd);
            mileageUnitRet.odoStart = Cfg.formatOdoDouble((Cfg.meterToKm(start_m)));
            mileageUnitRet.odoEnd = Cfg.formatOdoDouble(Cfg.meterToKm(end_m));
        }
        return mileageUnitRet;
    }

    /**
     * Resolves a time zone by its index in TimeZoneMgr's list and rebuilds all logs with it.
     */
    public void resetTimeZoneWithIdx(int index){
        TimeZoneCfg timeZoneCfg;
        timeZoneCfg = TimeZoneMgr.getTimeZonCfgByIdx(index);
        resetTimeZoneWithTimeZoneCfg(timeZoneCfg);
    }

    public void resetTimeZoneWithTimeZoneCfg(TimeZoneCfg timeZoneCfg){
        HawkEyeJSON hawkEyeJSON;
        hawkEyeJSON = getHawkEyeJSON();
        hawkEyeJSON.rebuildLogsWithTZCfg(timeZoneCfg);
    }

    /**
     * True for one day or fewer, including 0 or negative counts, which then take the single-log
     * wording.
     */
    private boolean isForSingleDay(int days){
        boolean ret = days <= 1;
        return ret;
    }

    /**
     * Joins a header, a time-graph PNG from the graph helper and the inspector table without the
     * html wrapper. Because the inspector view saves the log's summary, building an email also
     * updates the stored log.
     */
    private String getLogEmailString(DrivingLog log, GraphHelperIntf graphHelperIntf){
        String dateString = log.labelYMD;

        dateString = "Log for " + dateString;

        String logHeader = "<p style=\"font-family:HelveticaNeue-Light, Helvetica Neue Light\"><b>" + dateString + "</b></p>";

        String timeSummaryString = "<p style=\"font-family:HelveticaNeue-Light, Helvetica Neue Light\"><b>Time Summary</b></p>";
        // add the time summary graphic
        String timeGraph = graphHelperIntf.getTimeGraphBase64Str(log);
        String timeGraphString = "<img src=\"data:image/png;base64," + timeGraph + "\">";

        timeSummaryString = timeSummaryString.concat(timeGraphString);

        String logString = logHeader + timeSummaryString + htmlLogInspectorViewWithHtml(log, false);
        return logString;
    }

    /**
     * Builds the email prompt from the cycle length: with 7 days, the second button reads "7 days"
     * and the message mentions the past "7 days".
     */
    public EmailPromptCfg getEmailPromptCfg(){
        EmailPromptCfg emailPromptCfg = new EmailPromptCfg();
        int days = singletonDataStore.cycleLengthGetter();
        emailPromptCfg.days = days;
        emailPromptCfg.title = "Send email";
        String today_btn = "Single";
        emailPromptCfg.singleBtn = today_btn;
        String days_btn = days + " days";
        emailPromptCfg.daysBtn = days_btn;
        emailPromptCfg.msg = "Press \"" + today_btn + "\" to email this log or \"" + days_btn + " \" to email logs in the past " + days_btn + ".\n Please wait while preparing emails.";
        return emailPromptCfg;
    }



    /**
     * Walks back one log per day, starting at the given log or today's, collecting each HTML body
     * and saving it as a file named after the log's label. A file that fails to save is left out
     * of the attachments, but its body stays in the list.
     */
    public EmailCfg getEmailConfigByDrivingLogDays(DrivingLog drivingLog, int days, GraphHelperIntf graphHelperIntf){
        EmailCfg emailCfg = new EmailCfg();

        DrivingLog log, firstLog = null;
        log = drivingLog;
        if (log == null)
            log = getLogForToday();

        ArrayList<String> emailStrList = new ArrayList<>();
        ArrayList<File> emailFiles = new ArrayList<>();

        long ts_sec;

        ts_sec = log.dateTsGetter();

        DrivingLog log_i;
        log_i = log;
        for(int d0 = 0; d0 < days; d0++){
            String htmlBody;
            firstLog = log_i;

            htmlBody = getLogEmailString(log_i, graphHelperIntf);
            String fileName;

            fileName = "Log for " + log_i.labelYMD + ".html";

            emailStrList.add(htmlBody);

            try {
                File htmlFile = graphHelperIntf.saveHtml(fileName, htmlBody);
                emailFiles.add(htmlFile);
            } catch (Exception e){
            }

            if (log_i != null) {
                // Steps 16 hours (57600000 ms) back from the log's start and converts to seconds
                // for getDrivingLogForSec. A log starting at 172800000 ms gives 115200 s, which
                // falls inside the previous day's span of 86400 to 172800 s.
                ts_sec = (log_i.dateTsGetter() - 57600000L) / 1000;

            }else
                ts_sec = (ts_sec - 86400000L)/1000;

            log_i = this.getDrivingLogForSec(ts_sec);
        }

        emailCfg.htmlBodies = emailStrList;
        emailCfg.htmlFiles = emailFiles;
        String date = log.labelYMD;
        String subject = "Hawkeye Trucking Log - Log for " + date;

        // After the loop, firstLog is the oldest log visited, so a multi-day subject runs from the
        // oldest label to the newest one.
        if (!isForSingleDay(days)){ // if it's more than one days
            date = firstLog.labelYMD;
            subject = "Hawkeye Trucking Log - Log from " + date + " to " + log.labelYMD;
        }
        emailCfg.subject = subject;

        String emailForm = "The daily log for the subject date has been attached to this e-mail.";
        if (!isForSingleDay(days))
            emailForm = "The daily logs for the subject date have been attached to this e-mail.";
        emailCfg.emailForm = emailForm;

        return emailCfg;
    }


}
