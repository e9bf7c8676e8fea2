/*
 * Keeps the runtime state of a vehicle log session in one object. This state covers the latest
 * stamp of GPS and OBD readings, a bounded time-keyed history of sampled stamps, the home-terminal
 * time zone and day start, the signed-in drivers, a reference settings map and the names of logs
 * waiting to upload. restoreOrCreateNew loads a saved store through a JSON archive or builds a new
 * one. It then calls initDataStore, which recreates transient parts, hands this store to each
 * component object through init(this) and starts the timers. Location and OBD updates write into a
 * transient temp stamp under the object lock and reach currentStampData only when its timestamp
 * changes. Java serialization stores a proxy through writeReplace and readResolve, so anything the
 * proxy leaves out must be rebuilt by initDataStore after loading.
 */
package com.jalriren.controls.singleton;

import com.jalriren.controls.AOBRD.DayLogCfg;
import com.jalriren.controls.ELD.EventRecorder;
import com.jalriren.controls.ELD.Report.ELDStamp;
import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.controls.constant.Cfg;
import com.jalriren.controls.constant.ELD;
import com.jalriren.controls.intf.JSONArchiveIntf;
import com.jalriren.controls.location.LogGPSData;
import com.jalriren.controls.location.TimeZoneCfg;
import com.jalriren.controls.location.TimeZoneMgr;
import com.jalriren.controls.singleton.comp.SingletonAutoStatus;
import com.jalriren.controls.singleton.comp.SingletonEngine;
import com.jalriren.controls.singleton.comp.SingletonFramedOBD;
import com.jalriren.controls.singleton.comp.SingletonLog;
import com.jalriren.controls.singleton.comp.SingletonMileage;
import com.jalriren.controls.singleton.comp.SingletonMotion;
import com.jalriren.controls.singleton.comp.SingletonOBDConnection;
import com.jalriren.controls.singleton.comp.SingletonStatus;
import com.jalriren.controls.singleton.comp.SingletonVID;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.Equipment;
import com.jalriren.data_model.Event;
import com.jalriren.data_model.Odometer;
import com.jalriren.data_model.TruckTrailerComponent;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/**
 * Component objects such as engine, mileage, motion and status receive this store through
 * init(this), so its public fields and getters act as their shared state.
 */
public class SingletonDataStore implements Serializable {
    private final static String TAG = SingletonDataStore.class.getName();
    private static final long serialVersionUID = 3962695751987699521L;
    /**
     * Archive used by saveObj; while it is null, saves only log and return 0.
     */
    private transient JSONArchiveIntf<SingletonDataStore> jsonArchiveIntf;
    public int testCnt;
    /**
     * Committed snapshot that getters, ELD stamps and history samples read; the proxy persists it.
     */
    public StampData currentStampData;
    /**
     * Working copy that updateLocationData and updateOBDData write into; initDataStore rebuilds it
     * as a clone of currentStampData, so after a restore new updates start from the saved
     * readings.
     */
    private transient StampData tempStampData;
    public int cycleLength;
    public int workHourPerDay;
    public int stHour;
    public int stMin;
    /**
     * History keyed by keyByTimestamp buckets, holding clones of currentStampData; maintainTreeMap
     * drops the smallest keys once the map exceeds MAX_SAVE_COUNT.
     */
    public TreeMap<Long, StampData> treeMap;
    /**
     * Free-form JSON strings stored by key through saveJsonStr and read back by retrieveJsonStr.
     */
    public HashMap<String, String> jsonList;
    /**
     * Key/value settings written by saveReference and addSignInPerson; the ELD account status,
     * carrier, fleet and logo getters read it.
     */
    public HashMap<String, Object> referenceMap;
    public HashMap<String, String> signInPersonIdList;
    public Equipment truck;
    public ArrayList<TruckTrailerComponent> trailers;
    public ArrayList<Odometer> mainOdometerArrayList = new ArrayList<Odometer>();
    public ArrayList<Odometer> coDriverOdometerArrayList = new ArrayList<Odometer>();


    transient SingletonFramedOBD framedOBD;
    SingletonEngine singletonEngine;
    SingletonMileage singletonMileage;
    transient SingletonCoordinator singletonCoordinator;
    /**
     * Number of sample intervals in one archive period, using integer division, so a period of ten
     * intervals keeps about ten history entries. The field is not transient and the proxy copies
     * it, so a restored store keeps the count it was saved with.
     */
    int MAX_SAVE_COUNT = Cfg.ARCH_SINGLETON_DATASTORE_PERIOD / Cfg.STAMPDATA_SAMPLE_INTERVAL;
    /**
     * Gates timedSavingObj, while stampDataSampleTimer gates history sampling in
     * saveStampDataWithChkTimer; both are transient and recreated by initObjSaveTimer.
     */
    transient SimplePollingTimer objSaveTimer;
    transient SimplePollingTimer stampDataSampleTimer;
    /**
     * True after currentStampData changes or the cycle length changes; the next sampling pass then
     * adds a history entry. forceSaveObj and initDataStore clear it.
     */
    private transient boolean needToSaveStampData;
    String activePersonId;
    String activePersonName;
    String maDriverPersonId;
    public String maDriverName;
    String coDriverPersonId;

    String coDriverName;
    /**
     * UTC milliseconds of the last save made by saveStoreIfNecessary; 0 means none yet, which
     * forces an immediate save.
     */
    private long tsSaved;
    private String location;
    private boolean observeDST = true;
    private int tzOffsetHome = -480; // vancouver by default (minute level)
    /**
     * Short name of the odometer unit; while null, checkShortNameOdoUnit fills it from location.
     */
    private String shortNameOdoUnit;
    /**
     * ELD_NONE means the status has not been computed yet; getELDAuthStatus computes it on first
     * use.
     */
    private ELD.ELD_ACCOUNT_STATUS eld_account_status = ELD.ELD_ACCOUNT_STATUS.ELD_NONE;
    private ArrayList<String> logNameListToUpload;
    public  static final long SUID_ELD_LOG = -1618444288L;

    /**
     * A stored value of 0 is replaced by three days, 3 * 24 * 60 = 4320 minutes, on read, so
     * setting 0 also ends up as 4320.
     */
    public int getMinuteAllowEditLog() {
        if(minuteAllowEditLog == 0)
            minuteAllowEditLog = 3 * 24 * 60;

        return minuteAllowEditLog;
    }

    public void setMinuteAllowEditLog(int minuteAllowEditLog) {
        RuleUtil.now("Set minutAllowEditLog" + minuteAllowEditLog);
        this.minuteAllowEditLog = minuteAllowEditLog;
    }

    //by default, logs can be edited for 3 days.
    private int minuteAllowEditLog = 3 * 24 * 60;
    public transient SingletonAutoStatus autoStatus;
    transient SingletonOBDConnection obdConnection;
    transient SingletonStatus singletonStatus;
    transient SingletonVID singletonVID;
    transient SingletonMotion singletonMotion;
    transient SingletonLog singletonLog;
    /**
     * Static flags are not serialized. With the values shown, the default time zone offset is -480
     * minutes, sign-in may set the home time zone, isELDInService is always false and
     * isAOBRDInService is always true.
     */
    private static boolean PATCH_FORCE_DEFAULT_TZ_VANCOUVER = true;
    private static boolean PATCH_DISABLE_SET_TZ_ON_SIGNIN = false;
    private static boolean PATCH_DISABLE_ELD = true;

    private transient EventRecorder eventRecorder;

    /**
     * Package-private constructor; field initializers supply defaults such as DST on and an offset
     * of -480. restoreOrCreateNew and the proxy's readResolve call it.
     */
    SingletonDataStore() {
    }

    /**
     * Returns a ready store even when nothing can be restored or the archive is null. The archive
     * is attached before initDataStore so that later saves can reach it.
     */
    public static SingletonDataStore restoreOrCreateNew(JSONArchiveIntf jsonArchiveIntf) {
        SingletonDataStore singletonDataStore = null;

        if (jsonArchiveIntf != null) {
            // Reads the same key that saveObj writes.
            singletonDataStore = (SingletonDataStore) jsonArchiveIntf.getJSONFileObject(SingletonCoordinator.SINGLETON_DATA_STORE);
        }

        boolean new_ds = false;

        if (singletonDataStore == null) {
            RuleUtil.e(TAG, "Failed to restore singleton datastore, create a new one");
            singletonDataStore = new SingletonDataStore();
            new_ds = true;
        } else
            RuleUtil.d("DebugNow2", "OK, restore datatore:" + singletonDataStore.testCnt + " cycleLength" + singletonDataStore.cycleLength);

        singletonDataStore.jsonArchiveIntfSetter(jsonArchiveIntf);
        singletonDataStore.initDataStore();
        // Defaults apply only to a new store. This runs after initDataStore, so the odometer unit
        // was already chosen while location was still null, which picks miles.
        if (new_ds)
            singletonDataStore.defaultSetter();
        else
            RuleUtil.e("MMMMMMMMMM", "Restored TZOffset Home:" + singletonDataStore.tzOffsetHome);

        return singletonDataStore;
    }

    /**
     * for java serialization
     */
    private Object writeReplace() {
        // Java serialization writes the proxy in place of this object, so only the fields the
        // proxy copies are stored.
        return new SingletonDataStoreProxy(this);
    }

    /**
     * mechanism to save datastore
     */
    private void saveStoreIfNecessary() {
        // The first call after startup saves at once. Later calls save only when
        // ARCH_SINGLETON_DATASTORE_INTERVAL has passed. For example, with a 60000 ms interval, a
        // call 30 s after the last save does nothing.
        long ts_now = TimeUtl.getUTCTimeMSec();

        if (this.tsSaved == 0) {
            this.tsSaved = ts_now;
            forceSaveObj();
        } else if (ts_now - this.tsSaved >= Cfg.ARCH_SINGLETON_DATASTORE_INTERVAL) {
            forceSaveObj();//save and update timestamp
            this.tsSaved = ts_now;
        }

    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }


    public boolean getObserveDST() {
        return observeDST;
    }

    public void setObserveDST(boolean observeDST) {
        this.observeDST = observeDST;
    }

    public int getTzOffsetHome() {
        return tzOffsetHome;
    }

    public void setTzOffsetHome(int tzOffsetHome) {
        this.tzOffsetHome = tzOffsetHome;
    }

    /**
     * A missing location counts as USA.
     */
    private boolean isLocationInUSA() {
        return (location == null || location.equalsIgnoreCase("USA"));
    }

    /**
     * Chooses the unit only while it is unset, so changing location afterwards does not change the
     * unit.
     */
    private void checkShortNameOdoUnit() {
        if (shortNameOdoUnit == null) {
            if (isLocationInUSA())
                shortNameOdoUnit = Cfg.ODO_UNIT.MILE.shortNameGetter();
            else
                shortNameOdoUnit = Cfg.ODO_UNIT.KILOMETER.shortNameGetter();
        }
    }

    public String getShortNameOdoUnit() {
        checkShortNameOdoUnit();
        return shortNameOdoUnit;
    }

    /**
     * Writes the store to disk only when the unit actually changes.
     */
    public void setOdoUnitAs(Cfg.ODO_UNIT odo_unit) {
        if (shortNameOdoUnit == null || !odo_unit.isShortNameAs(shortNameOdoUnit)) {
            shortNameOdoUnit = odo_unit.shortNameGetter();

            forceSaveObj();
        }
    }

    public boolean isOdoUnitSetAs(Cfg.ODO_UNIT odo_unit) {
        checkShortNameOdoUnit();
        return odo_unit.isShortNameAs(shortNameOdoUnit);
    }

    public Cfg.ODO_UNIT odoUnitGetter() {
        checkShortNameOdoUnit();
        // Any short name other than the mile's maps to kilometers.
        return (Cfg.ODO_UNIT.MILE.isShortNameAs(shortNameOdoUnit)) ? Cfg.ODO_UNIT.MILE : Cfg.ODO_UNIT.KILOMETER;
    }

    public void eventRecorderSetter(EventRecorder eventRecorder) {
        this.eventRecorder = eventRecorder;
    }

    public com.jalriren.controls.ELD.EventRecorder eventRecorderGetter() {
        return eventRecorder;
    }

    void singletonCoordinatorSetter(SingletonCoordinator singletonCoordinator) {
        this.singletonCoordinator = singletonCoordinator;
    }

    public SingletonCoordinator singletonCoordinatorGetter() {
        return this.singletonCoordinator;
    }

    /**
     * The value goes into memory at once but reaches disk only when the save timer has expired, or
     * at a later save.
     */
    public void saveJsonStr(String key, String json_str) {

        RuleUtil.d(TAG, "MyDebug try to save json str for key:" + key);
        jsonList.put(key, json_str);

        timedSavingObj();

        return;
    }

    public String retrieveJsonStr(String key) {
        RuleUtil.d(TAG, "MyDebug try to get json str for key:" + key);
        return jsonList.get(key);
    }

    /**
     * Can run on a new store or a restored one. Each missing part is created, and every component
     * is re-initialized with this store either way, because the proxy restores only the engine and
     * mileage components.
     */
    void initDataStore() {
        if (this.currentStampData == null)
            this.currentStampData = new StampData();
        if (this.treeMap == null)
            this.treeMap = new TreeMap<Long, StampData>();
        if (this.singletonEngine == null) {
            RuleUtil.d("MyDebug", "Create new singleton engine");
            this.singletonEngine = new SingletonEngine();
        }
        singletonEngine.init(this);
        if (this.singletonMileage == null)
            this.singletonMileage = new SingletonMileage();
        this.singletonMileage.init(this);
        if (this.singletonMotion == null)
            this.singletonMotion = new SingletonMotion();
        this.singletonMotion.init(this);
        if (this.singletonLog == null)
            this.singletonLog = new SingletonLog();
        this.singletonLog.init(this);
        if (this.obdConnection == null)
            this.obdConnection = new SingletonOBDConnection();
        this.obdConnection.init(this);
        if (this.singletonVID == null)
            this.singletonVID = new SingletonVID();
        this.singletonVID.init(this);
        if (this.autoStatus == null)
            this.autoStatus = new SingletonAutoStatus();
        this.autoStatus.init(this);
        if (this.singletonStatus == null)
            this.singletonStatus = new SingletonStatus();
        this.singletonStatus.init(this);
        if (this.framedOBD == null)
            this.framedOBD = new SingletonFramedOBD();
        this.framedOBD.init(this);
        if (this.jsonList == null) {
            RuleUtil.d("MyDebug", "re-init json list");
            this.jsonList = new HashMap<String, String>();
        }

        // Both timers restart on every init.
        initObjSaveTimer();

        // From here the temp stamp and the current stamp are separate objects, until
        // updateCurrentStampDataFromTemp copies temp back.
        this.tempStampData = this.currentStampData.clone();
        this.needToSaveStampData = false;

        initReferenceMap();
        initSignInPersonIdList();

        // May replace a restored offset that is out of range with the default.
        checkTimeZone();
        checkShortNameOdoUnit();
        RuleUtil.e("MMMMMMMMMMMMMM", "tzOffsetHome in Min:" + tzOffsetHome);

        return;
    }

    /**
     * Also sets cycleLength to 7 and the day start to 00:00; workHourPerDay -1 has no other use
     * here.
     */
    public void defaultSetter() {
        this.location = "CANADA";
        this.workHourPerDay = -1;
        this.cycleLength = 7;
        this.stMin = 0;
        this.stHour = 0;

        return;
    }

    void jsonArchiveIntfSetter(JSONArchiveIntf jsonArchiveIntf) {
        this.jsonArchiveIntf = jsonArchiveIntf;
        return;
    }

    /**
     * When location or OBD data is missing, the matching ELD stamp fields keep their old values.
     */
    void updateELDStampFromStampData(StampData stampData, ELDStamp eldStamp) {
        if (stampData.locationData != null) {
            eldStamp.lat = stampData.locationData.lat;
            eldStamp.lng = stampData.locationData.lng;
            eldStamp.maxDistChangeMeters = stampData.locationData.maxDistDelta;
        }
        eldStamp.inMotion = stampData.inMotion;
        OBDTimedData obdTimedData = stampData.obdTimedData;

        if (obdTimedData != null) {
            eldStamp.totalMeters = obdTimedData.totalMileageMeter;
            eldStamp.totalEnSec = obdTimedData.totalEngineHourSec;
            eldStamp.accumMeters = obdTimedData.accuMileageMeter;
            eldStamp.accumEnSec = obdTimedData.accuEngineHourSec;
        }

        return;
    }


    /**
     * The timestamp is the only change test. Changes to the temp stamp that do not move ts are not
     * copied, and the same ts twice in a row copies only once.
     */
    private synchronized void updateCurrentStampDataFromTemp() {
        if (currentStampData.ts == tempStampData.ts) {
            RuleUtil.d(TAG + "StampData", "Still the old one, no need to save currentStampData.");
        } else {
            RuleUtil.d(TAG, "Copy temp to current Stamp Data");
            currentStampData.copy(tempStampData);

            this.needToSaveStampData = true;
        }
    }


    /**
     * An event point passes chk_timer=false, so the stamp is sampled now whatever the timer says.
     * The object is saved on the timer only when a new history entry was added. The ELD stamp is
     * then filled from the committed stamp.
     */
    public void refreshELDStamp(ELDStamp eldStamp, boolean event_point) {

        if (saveStampDataWithChkTimer(!event_point)) {
            timedSavingObj();
        }

        updateELDStampFromStampData(currentStampData, eldStamp);
    }

    /**
     * Returns the archive's result, where 1 means written; it returns 0 when there is no archive.
     */
    private int saveObj() {
        int ret = 0;
        if (this.jsonArchiveIntf != null) {
            ret = this.jsonArchiveIntf.writeJSONtoFileSystem(this, SingletonCoordinator.SINGLETON_DATA_STORE);
            if (ret != 1)
                RuleUtil.e(TAG, "Write ret:" + (ret == 1 ? "ok" : "failed") + " cnt:" + testCnt + " tEnHr:" + currentStampData.obdTimedData.totalEngineHourSec + " -- tMil" + currentStampData.obdTimedData.totalMileageMeter);
        } else
            RuleUtil.d(TAG, "jsonArchive null!!!");
        return ret;
    }

    void initObjSaveTimer() {
        if (objSaveTimer == null)
            objSaveTimer = new SimplePollingTimer();

        if (stampDataSampleTimer == null)
            stampDataSampleTimer = new SimplePollingTimer();

        stampDataSampleTimer.start();
        objSaveTimer.start();
    }

    /**
     * Buckets timestamps by sample interval using integer division. With an interval of 60000, ts
     * 120500 and 179999 both give key 2, so they share one history slot.
     */
    private long keyByTimestamp(long ts) {
        long key = (ts / Cfg.STAMPDATA_SAMPLE_INTERVAL);

        return key;
    }

    /**
     * TreeMap keys sort ascending, so firstKey is the oldest bucket. Trimming runs before an
     * insert, so right after a put the map can hold MAX_SAVE_COUNT + 1 entries.
     */
    private synchronized void maintainTreeMap() {
        while (treeMap.size() > MAX_SAVE_COUNT) {
            Long key = treeMap.firstKey();
            treeMap.remove(key);
        }

        return;
    }

    /* save stamp data by time interval */
    synchronized boolean saveStampDataWithChkTimer(boolean chk_timer) {
        boolean saved = false;
        maintainTreeMap();

        if (!chk_timer || stampDataSampleTimer.isTimeout(Cfg.STAMPDATA_SAMPLE_INTERVAL)) {
            updateCurrentStampDataFromTemp();

            if (!this.needToSaveStampData) {
                RuleUtil.d(TAG + "TreeMap", "no need to save TreeMap");
            } else {
                long key = keyByTimestamp(currentStampData.ts);
                // A clone is stored so that later copies into currentStampData do not change
                // history.
                treeMap.put(key, this.currentStampData.clone());
                RuleUtil.d(TAG + "TreeMap", "add another stamp data by key->" + key + " in treemap:" + treeMap.size());
                saved = true;
            }
        }
        return saved;
    }

    private void timedSavingObj() {
        if (objSaveTimer.isTimeout(Cfg.ARCH_SINGLETON_DATASTORE_INTERVAL, true))
            forceSaveObj();
    }

    /**
     * needToSaveStampData is cleared whatever saveObj returns.
     */
    private void forceSaveObj() {
        saveObj();
        this.needToSaveStampData = false;
        RuleUtil.now("datatore saved!!!");
    }

    /**
     * Finds the stamp data sampled for ts, falling back to the nearest earlier sample
     * or to the current stamp data.
     */
    public synchronized StampData stampDataByTimestampGetter(long ts) {
        StampData stampData;

        // A zero timestamp or one within a sample interval of now uses the live stamp and skips
        // the history.
        if (ts == 0 || TimeUtl.isRecentTimeWithinRange(ts, Cfg.STAMPDATA_SAMPLE_INTERVAL)) {
            RuleUtil.e(TAG, "use current stamp data ....");
            stampData = currentStampData;
        } else {
            long key = keyByTimestamp(ts);
            stampData = treeMap.get(key);

            if (stampData == null) {
                //try to find one key nearest to our ask
                Long key_found = null;

                // Keys come in ascending order. The loop keeps the last key below the target; at
                // the first key not below it, that key is used only when nothing earlier exists.
                // With keys 5, 7 and 9: target 8 gives 7, target 3 gives 5, and target 12 gives 9.
                for (Long treeKey : treeMap.keySet()) {
                    if (treeKey < key)
                        key_found = treeKey;
                    else {
                        if (key_found == null)
                            key_found = treeKey;
                        break;
                    }
                }

                if (key_found != null) {
                    RuleUtil.e(TAG, " use key_found as stamp data key: " + key_found);
                    stampData = treeMap.get(key_found);
                } else
                    RuleUtil.e(TAG, "No key found for ts:" + ts);
            }

            if (stampData == null) {
                RuleUtil.e(TAG, "Failed to find stampData for ts:, let's use the current one" + ts);
                stampData = currentStampData;
            }
        }
        return stampData;
    }

    public SingletonEngine singletonEngineGetter() {
        return this.singletonEngine;
    }

    public boolean isOndutyDriving() {
        return this.singletonStatus.isOndutyDriving();
    }

    public boolean currentMotionGetter() {
        return singletonMotion.inMotionGetter();
    }

    /**
     * Reads the committed stamp, so OBD updates not yet copied from temp are not visible here.
     */
    public long currentTotalOdoMeterGetter() {
        return currentStampData.obdTimedData.totalMileageMeter;
    }

    public int speedKmHrX10Getter() {
        return singletonMotion.getSpeedKmHrX10();
    }

    /**
     * Writes GPS values into the temp stamp and runs the motion check on it. It then moves the
     * temp timestamp forward, never back, so the copy to currentStampData below happens only when
     * the GPS time advances.
     */
    public synchronized void updateLocationData(LogGPSData logGPSData) {
        LocationTimedData locationData = tempStampData.locationData;
        locationData.lat = logGPSData.latitude;
        locationData.lng = logGPSData.longitude;
        locationData.updateTimestamp(logGPSData.getTimeStamp());
        locationData.maxDistDelta = (int) logGPSData.maxDistChange;
        //update speed
        locationData.speed = logGPSData.speed;
        locationData.distDelta = (int) logGPSData.distChange;

        singletonMotion.checkMotion(tempStampData);

        //we use the locationData ts as indicator of when the temp stamp data should be saved in history
        if (this.tempStampData.ts < locationData.ts)
            this.tempStampData.ts = locationData.ts;

        updateCurrentStampDataFromTemp();

        return;
    }

    /**
     * Fills the caller's object under the lock, so it never sees a half-copied location.
     */
    public synchronized void obtainCurrentLocData(LocationTimedData locationTimedData) {
        locationTimedData.copy(currentStampData.locationData);
    }

    public boolean isOBDConnected() {
        return obdConnection.isObdConnected();
    }

    public void stopAutoDriving() {
        if (this.autoStatus != null)
            this.autoStatus.stopAutoDriving();
    }

    public void startAutoDriving() {

        if (this.autoStatus != null)
            this.autoStatus.startAutoDriving();

        return;
    }

    /**
     * The order matters here. First the valid OBD fields are merged, and the connection, motion,
     * mileage and engine checks run on them. Then the derived engine and mileage totals overwrite
     * the raw fields before the frame is added.
     */
    public synchronized void updateOBDData(OBDTimedData another) {
        OBDTimedData obdTimedData = this.tempStampData.obdTimedData;

        //update valid obd data but also keep old data
        obdTimedData.copyValidOBD(another);

        obdConnection.checkOBDConnection(this.tempStampData);
        singletonMotion.checkMotion(tempStampData);
        // mileage first, so an engine start takes this reading as its starting odometer
        singletonMileage.checkMileage(tempStampData);
        //check and update engine status
        singletonEngine.chkEngineStatus(tempStampData);

        if (SingletonCoordinator.SIMULATE_ENGINE || SingletonCoordinator.SIMULATE_MILEAGE)
            this.tempStampData.updateTimestamp(0);
        else
            this.tempStampData.updateTimestamp(obdTimedData.ts);

        // These derived totals replace the raw values just merged, so the stored frame carries the
        // component totals.
        obdTimedData.engineState = singletonEngine.getEngineState();
        obdTimedData.totalEngineHourSec = singletonEngine.totalEngineSecGetter();
        obdTimedData.accuEngineHourSec = singletonEngine.getAccuEngineSec();
        obdTimedData.totalMileageMeter = singletonMileage.getTotalMileageMeter();
        obdTimedData.accuMileageMeter = singletonMileage.getAccuMileageMeter();
        // No copy into currentStampData happens here, so OBD changes reach the committed stamp at
        // the next location update or history sample.
        this.framedOBD.addOBDData(this.tempStampData);

        return;
    }

    /**
     * Returns null when the framed OBD component was never created.
     */
    public synchronized JSONObject getOBDJsonObj() {
        return (framedOBD != null) ? framedOBD.getOBDJsonObj() : null;
    }

    public void updateVid(String vid) {
        singletonVID.updateVid(vid);
    }

    public boolean vidChanged(long ts_query) {
        return singletonVID.vidChanged(ts_query);
    }

    public synchronized void restoreOBDData(OBDTimedData dest) {
        dest.copy(currentStampData.obdTimedData);
        return;
    }

    /**
     * True for nonzero offsets smaller than 30 minutes in size: 5 and -15 count as unset, while 0
     * and -480 do not.
     */
    private boolean tzNotSet(int tz_offset_min) {
        return (tz_offset_min != 0 && Math.abs(tz_offset_min) < 30);// tz should be multiple of 30 minutes
    }

    /**
     * An offset is kept only if its whole hours lie in -10..-1 and its remaining minutes are 0 or
     * ±30. So -210 (hour -3, min -30) and -480 stay. Offsets of 60, -45, 0 or -660 fall back to
     * the default, which limits home zones to -60 through -630 minutes.
     */
    private void checkTimeZone() {
        if (tzNotSet(tzOffsetHome))
            tzOffsetHome = getDefaultTimeZoneOffsetMin();

        int hour = tzOffsetHome / 60;
        int min = tzOffsetHome % 60;
        if (hour < -10 || hour > -1 || (Math.abs(min) != 30 && min != 0))
            tzOffsetHome = getDefaultTimeZoneOffsetMin();

        return;
    }

    /**
     * With the flag set, this returns -480 whatever the device zone is.
     */
    public int getDefaultTimeZoneOffsetMin() {
        return (PATCH_FORCE_DEFAULT_TZ_VANCOUVER) ? -8 * 60 : TimeUtl.getDefaultTZOffsetInMin();
    }

    public int timezoneOffsetMinuteGetter() {
        checkTimeZone();

        return this.tzOffsetHome;
    }

    /**
     * Validates the new offset and writes to disk at once.
     */
    public void setHomeTerminalTZOnDrivingRule(int tzOffsetHome) {
        this.tzOffsetHome = tzOffsetHome;
        checkTimeZone();//check it
        forceSaveObj();
    }

    /**
     * Unlike the driving-rule setter, this saves only through the time gate in
     * saveStoreIfNecessary.
     */
    public void setHomeTimeZoneOffsetOnSignIn(int tzOffset) {
        if (PATCH_DISABLE_SET_TZ_ON_SIGNIN) {
            RuleUtil.now("Disable home terminal setting after signing in");
        } else {
            this.tzOffsetHome = tzOffset;
            checkTimeZone();
            saveStoreIfNecessary();
        }

        return;
    }

    /**
     * Splits minutes after midnight, for example 390 into 6:30; there is no range check.
     */
    public void set24HourStartingTimeOnSignIn(int startingTimeInMins) {
        this.stHour = startingTimeInMins / 60;
        this.stMin = startingTimeInMins % 60;
    }

    /**
     * Fixed offset with no DST rules, for example -480 * 60000 = -28,800,000 ms.
     */
    public TimeZone getHomeTimeZone() {
        DateTimeZone dtz = DateTimeZone.forOffsetMillis(this.tzOffsetHome * 60000);
        return dtz.toTimeZone();
    }

    private String getJodaTZIdByOffsetMin() {
        return getJodaTZIdByOffsetMin(tzOffsetHome);
    }

    /**
     * Listed offsets map to named zones, which carry DST rules. Other offsets become Etc/GMT ids
     * of whole hours with the sign flipped, so -660 gives Etc/GMT+11 and 120 gives Etc/GMT-2. Any
     * leftover minutes are dropped by integer division, so -570 gives Etc/GMT+9.
     */
    private String getJodaTZIdByOffsetMin(int tz_offset_min) {
        String ret;

        switch (tz_offset_min) {
            case 0:
                ret = "GMT";
                break;
            case -6 * 60:
                ret = "America/Chicago";
                break;
            case -8 * 60:
                ret = "America/Vancouver";
                break;
            case -180:
                ret = "Etc/GMT+3";
                break;
            case -4 * 60:
                ret = "America/Argentina/San_Luis";
                break;
            case (-(3 * 60 + 30)):
                ret = "America/St_Johns";
                break;
            case -5 * 60:
                ret = "America/Detroit";
                break;
            case -7 * 60:
                ret = "America/Edmonton";
                break;
            case -9 * 60:
                ret = "America/Anchorage";
                break;
            case -10 * 60:
                ret = "Pacific/Honolulu";
                break;
            default: {
                int off_h = tz_offset_min / 60;

                if (off_h < 0) {
                    off_h = -off_h;
                    ret = "Etc/GMT+" + off_h;
                } else {
                    //Etc/GMT-5 means GMT offset is +5 and Etc/GMT+5 means GMT offset is -5
                    ret = "Etc/GMT-" + off_h;
                }
                break;
            }
        }

        return ret;
    }

    private String getHomeTerminalTimeZoneStr() {
        return TimeZoneMgr.getTimeZoneLabelByOffsetMin(getTzOffsetHome());
    }

    /**
     * Always uses the zone id for the given offset, whatever observeDST says.
     */
    public DateTimeZone dateTimeZoneByCfg(TimeZoneCfg cfg) {
        DateTimeZone dtz = DateTimeZone.forID(getJodaTZIdByOffsetMin(cfg.tzOffsetMinuteGetter()));

        return dtz;
    }

    /**
     * With DST observed, the named zone from the offset table is used. If Joda rejects that id,
     * the available ids are logged and a fixed-offset zone is used. Without DST, the fixed offset
     * is used directly.
     */
    public DateTimeZone activeDateTimeZoneGetter() {
        DateTimeZone dtz;

        if (observeDST) {
            try {
                dtz = DateTimeZone.forID(getJodaTZIdByOffsetMin());
            } catch (IllegalArgumentException ex) {
                for (String id : DateTimeZone.getAvailableIDs()) {
                    RuleUtil.now("YYYYYYYYYYYYYYYYIds:" + id);
                }
                RuleUtil.e(SingletonDataStore.class.getSimpleName(), ex.toString());
                dtz = DateTimeZone.forOffsetMillis(this.getTzOffsetHome() * 60000);
            }
        } else {
            dtz = DateTimeZone.forOffsetMillis(this.getTzOffsetHome() * 60000);
        }
        return dtz;
    }

    /**
     * Returns null while the offset counts as unset under tzNotSet.
     */
    public TimeZone getActiveHomeTimeZone() {
        TimeZone zone;

        if (tzNotSet(tzOffsetHome))
            zone = null;
        else {
            DateTimeZone dtz = activeDateTimeZoneGetter();
            zone = dtz.toTimeZone();
        }

        return zone;
    }


    public String hhMMStrHomeTZGetter(Date d) {
        return hhMMStrHomeTZLocalTZGetter(d, false);
    }

    public String hhMMStrHomeTZLocalTZGetter(Date d) {
        boolean get_local_if_different_than_home = true;

        return hhMMStrHomeTZLocalTZGetter(d, get_local_if_different_than_home);
    }

    /**
     * Formats in 12-hour time. When asked, it appends the device local time in parentheses only if
     * the text differs, for example 03:15 PM(06:15 PM).
     */
    private String hhMMStrHomeTZLocalTZGetter(Date d, boolean get_local) {
        DateTimeZone dtz = activeDateTimeZoneGetter();
        DateTime dateTime = new DateTime(d, dtz);
        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("hh:mm a");
        String home_str = dtfOut.print(dateTime);

        if (get_local) {
            DateTimeZone localDtz = DateTimeZone.getDefault();
            DateTime localDateTime = new DateTime(d, localDtz);
            String localStr = dtfOut.print(localDateTime);

            if (!home_str.equalsIgnoreCase(localStr))
                home_str += "(" + localStr + ")";
        }

        return home_str;
    }

    /**
     * Uses the current time when date is null and the active driver when pid is null.
     */
    public DayLogCfg dayLogCfgGetter(Date date, String pid) {
        return dayLogCfgGetterByTZ(date, pid, null);
    }

    /**
     * Builds the 24-hour log window that contains date. The window starts at the day start time
     * plus one second and begins on the previous day when that start is still ahead. For example,
     * with a 06:00 start and a time of 05:00, the window runs from 06:00:01 the day before to
     * 06:00:01 on this day.
     */
    public DayLogCfg dayLogCfgGetterByTZ(Date date, String pid, TimeZoneCfg timeZoneCfg) {
        DayLogCfg dayLogCfg = new DayLogCfg();
        String user_name;

        if (date == null)
            date = new Date();

        if (pid == null) {
            pid = getActivePersonId();
            user_name = getActivePersonName();
        } else {
            // Any id other than the main driver's, including an unknown one, gets the co-driver
            // name.
            user_name = getUserNameById(pid);
        }

        int start_hour;
        int start_min;
        start_hour = stHour;//set default starting time
        start_min = stMin;
        DateTimeZone dtz;

        if (timeZoneCfg == null)
            dtz = activeDateTimeZoneGetter();
        else
            dtz = dateTimeZoneByCfg(timeZoneCfg);

        DateTime d_tz = new DateTime(date, dtz);
        DateTime d_start = d_tz.withTime(start_hour, start_min, 1, 0);//set start day by daily change time

        if (d_start.getMillis() > d_tz.getMillis())
            d_start = d_start.plusDays(-1); //previous day

        DateTime d_end = d_start.plusDays(1);
        // Adding one second before the integer division keeps the result at whole hours:
        // 86,401,000 / 3,600,000 = 24 on a normal day, 23 on a day losing an hour and 25 on a day
        // gaining one.
        int interval = (int) ((d_end.getMillis() - d_start.getMillis() + 1000) / (3600 * 1000));
        //now set it to dayLogCfg
        dayLogCfg.start = d_start.toDate();
        dayLogCfg.end = d_end.toDate();
        // Records the home offset and DST flag even when a different TimeZoneCfg chose the zone.
        dayLogCfg.timeZoneOffset = this.tzOffsetHome;
        dayLogCfg.observeDST = this.observeDST;
        dayLogCfg.hoursPerDay = interval;
        dayLogCfg.stTime24Hr = start_hour * 60 + start_min;
        dayLogCfg.personId = pid;
        dayLogCfg.user = user_name;
        dayLogCfg.homeTerminalTZ = getHomeTerminalTimeZoneStr();

        // The label comes from the window's midpoint, so a window starting at 18:00 is labelled
        // with the next calendar date. The primary id is the year followed by the three-digit day
        // of the year, parsed as an int.
        DateTime d_mid = d_start.plusHours(interval / 2);
        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy-MM-dd");
        dayLogCfg.labelYMD = dtfOut.print(d_mid);
        //the primary id is yyyy-doy
        DateTimeFormatter df_pid = DateTimeFormat.forPattern("yyyyDDD");
        String primary_id = df_pid.print(d_mid);
        dayLogCfg.primaryId = Integer.parseInt(primary_id);
        return dayLogCfg;
    }

    public int startTimeInMinGetter() {
        return stHour * 60 + stMin;
    }

    public int startTimeHourGetter() {
        return this.stHour;
    }

    public void startTimeHourMinSetter(int stHour, int stMin) {
        this.stHour = stHour;
        this.stMin = stMin;
    }

    public int startTimeMinGetter() {
        return this.stMin;
    }

    public int cycleLengthGetter() {
        return this.cycleLength;
    }

    /**
     * Acts only on a real change. It flags a history sample and, when an event recorder is set,
     * notifies it with the current UTC time.
     */
    public void cycleLengthSetter(int cycleLength) {
        RuleUtil.d(TAG, "wants to set cycleLen:" + cycleLength);
        if (this.cycleLength != cycleLength) {
            this.cycleLength = cycleLength;
            this.needToSaveStampData = true;
            if (this.eventRecorder != null) {
                this.eventRecorder.reqCarrier(TimeUtl.getUTCTimeMSec());
            }
        }
    }

    public int currentRpmGetter() {
        return currentStampData.obdTimedData.rpm;
    }

    public int currentEngHrSecGetter() {
        return currentStampData.obdTimedData.totalEngineHourSec;
    }

    /**
     * start by engine Start
     */
    public void onEngineStart(long ts) {
        // Calls eventRecorder without a null check, so eventRecorderSetter must have run first;
        // the shutdown handler below has the same need.
        singletonStatus.onEngineStart(ts);
        singletonMileage.onEngineStart(ts);
        eventRecorder.onEngineStart(ts);
    }

    public void onEngineShutdown(long ts) {
        singletonStatus.onEngineShutdown(ts);
        singletonMileage.onEngineShutdown(ts);
        eventRecorder.onEngineShutdown(ts);
    }

    private void initReferenceMap() {
        if (referenceMap == null) {
            RuleUtil.now("Create a new reference map!!!");
            this.referenceMap = new HashMap<String, Object>();
        }
    }

    /**
     * Empties referenceMap, including stored driver ids and account settings, while the driver
     * fields keep their values.
     */
    public void clearPreferenceMap() {
        this.referenceMap.clear();
    }

    /**
     * Checks run in order. A missing name or "non-authenticated" gives NON_AUTHENTICATED. An
     * accountType that is present and not "1" gives DISABLED. Otherwise ELDDisabled=yes gives
     * AOBRD, then ELDExempt=yes gives EXEMPT, and anything else is IN_SERVICE; all comparisons
     * ignore case.
     */
    private ELD.ELD_ACCOUNT_STATUS getELDAccountStatusFromRef() {
        String str;

        str = retrieveReferenceString("name");
        String accountType = retrieveReferenceString("accountType");

        if (str == null || str.equalsIgnoreCase("non-authenticated"))
            return ELD.ELD_ACCOUNT_STATUS.ELD_NON_AUTHENTICATED;
        else if (accountType != null && !accountType.equalsIgnoreCase("1"))
            return ELD.ELD_ACCOUNT_STATUS.ELD_DISABLED;
        else {
            if (hasReferenceKeyWithValue("ELDDisabled", "yes"))
                return ELD.ELD_ACCOUNT_STATUS.ELD_AOBRD;
            else if (hasReferenceKeyWithValue("ELDExempt", "yes"))
                return ELD.ELD_ACCOUNT_STATUS.ELD_EXEMPT;

            return ELD.ELD_ACCOUNT_STATUS.ELD_IN_SERVICE;
        }
    }

    /**
     * The status computed above is never ELD_NONE, so every possible value sets the recorder's
     * support flag; eventRecorder must be set. A disk write happens only when force_save is true.
     */
    public void updateELDAcccountStatus(boolean force_save) {
        eld_account_status = getELDAccountStatusFromRef();

        switch (eld_account_status) {
            case ELD_IN_SERVICE:
            case ELD_NON_AUTHENTICATED://for debug purpose
            case ELD_EXEMPT:
                eventRecorder.setSupportReq(true);
                break;
            case ELD_AOBRD:
            case ELD_DISABLED:
                eventRecorder.setSupportReq(false);
                break;
        }

        if (force_save)
            saveObj();
    }

    private void initSignInPersonIdList() {
        if (this.signInPersonIdList == null)
            this.signInPersonIdList = new HashMap<String, String>();
    }

    /**
     * Accepts names longer than ten characters that start with the active driver's id. With no
     * active driver, startsWith(null) throws, and the catch turns that into false.
     */
    public boolean isValidUploadFileName(String file_name) {
        boolean ret;

        try {
            ret = false;
            if (file_name != null && file_name.length() > "YYYY-MM-DD".length()) {
                if (file_name.startsWith(getActivePersonId()))
                    ret = true;
            } else
                ret = false;
            if (ret)
                RuleUtil.now("Good upload filename");
            else
                RuleUtil.now("Bad upload filename");
        } catch (NullPointerException ex) {
            ret = false;
        }

        return ret;
    }

    public String getActivePersonId() {
        return activePersonId;
    }

    public String getActivePersonName() {

        return activePersonName;
    }

    /**
     * Matches the main driver ignoring case; every other id gets coDriverName, which may be null.
     */
    public String getUserNameById(String p_id) {
        return ((maDriverPersonId != null && maDriverPersonId.equalsIgnoreCase(p_id)) ? maDriverName : coDriverName);
    }

    public String getMaDriverPersonId() {
        return maDriverPersonId;
    }

    public String getCoDriverPersonId() {
        return this.coDriverPersonId;
    }

    /**
     * Keeps the last eight characters, so "ABCDEFGHIJ" becomes "CDEFGHIJ"; null becomes "NA".
     */
    private String getShortPersonId(String p_id) {
        if (p_id == null)
            p_id = "NA";
        else {
            if (p_id.length() > 8)
                p_id = p_id.substring(p_id.length() - 8);
        }
        return p_id;
    }

    public String shortActivePersonIdGetter() {

        return getShortPersonId(activePersonId);
    }

    public boolean isSingleDriver() {
        return (activePersonId != null && coDriverPersonId == null);
    }

    public boolean isTeamDrivers() {
        return (activePersonId != null && coDriverPersonId != null);
    }

    public boolean isCoDriverActive() {
        return (coDriverPersonId != null && activePersonId.equalsIgnoreCase(coDriverPersonId));
    }

    /**
     * A different id while a main driver exists becomes the co-driver, so a third person replaces
     * the current co-driver. No main driver, or the main driver's own id, sets the main driver.
     * The person is always made active. References change only in memory, not on disk.
     */
    public void addSignInPerson(String person_id, String name) {
        if (maDriverPersonId != null && !maDriverPersonId.equalsIgnoreCase(person_id)) {
            this.coDriverPersonId = person_id;
            this.coDriverName = name;

            saveReference("coDriverPersonId", this.coDriverPersonId, false);
            saveReference("coDriverName", this.coDriverName, false);
        } else {
            this.maDriverPersonId = person_id;
            this.maDriverName = name;

            saveReference("maDriverPersonId", this.maDriverPersonId, false);
            saveReference("maDriverName", this.maDriverName, false);

        }
        this.activePersonId = person_id;
        this.activePersonName = name;

        saveReference("activePersonId", this.activePersonId, false);
        saveReference("activePersonName", this.activePersonName, false);
    }

    /**
     * Clears the driver fields only; the copies stored in referenceMap remain.
     */
    public void signOut() {
        this.activePersonId = null;
        this.activePersonName = null;
        this.maDriverPersonId = null;
        this.maDriverName = null;
        this.coDriverPersonId = null;
        this.coDriverName = null;
    }

    public boolean isAllowedToSwitch(boolean is_main_driver) {
        return (is_main_driver) ? (activePersonId != maDriverPersonId) : (activePersonId != coDriverPersonId);
    }

    /**
     * Swaps the active driver between main and co-driver and returns the new active id.
     */
    public String activePersonIdAfterSwitch() {
        if (activePersonId == maDriverPersonId) {
            activePersonId = coDriverPersonId;
            activePersonName = coDriverName;
        } else {
            activePersonId = maDriverPersonId;
            activePersonName = maDriverName;
        }

        return activePersonId;
    }


    /**
     * Computes the status on first call without writing to disk.
     */
    public ELD.ELD_ACCOUNT_STATUS getELDAuthStatus() {
        if (eld_account_status == ELD.ELD_ACCOUNT_STATUS.ELD_NONE) {
            boolean force_save = false;
            updateELDAcccountStatus(force_save);
        }
        return eld_account_status;
    }

    public boolean isELDInService() {
        return (!PATCH_DISABLE_ELD && eld_account_status == ELD.ELD_ACCOUNT_STATUS.ELD_IN_SERVICE);
    }

    public boolean isAOBRDInService() {
        return (PATCH_DISABLE_ELD || eld_account_status == ELD.ELD_ACCOUNT_STATUS.ELD_AOBRD);
    }

    public boolean isNonAuthenticated() {
        return (this.maDriverName == null && eld_account_status == ELD.ELD_ACCOUNT_STATUS.ELD_NON_AUTHENTICATED);
    }

    /**
     * Only the non-authenticated status blocks data entry; ELD_NONE still allows it.
     */
    public boolean allowEntryData() {
        boolean ret = true;

        switch (eld_account_status) {
            case ELD_NON_AUTHENTICATED:
                ret = false;
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Stores the value only when it differs from the current entry. save_this forces an immediate
     * disk write.
     */
    public void saveReference(String key, Object obj, boolean save_this) {
        initReferenceMap();

        Object obj_in = retrieveReference(key);
        //save only necessary

        if (obj_in == null || !obj_in.equals(obj))
            this.referenceMap.put(key, obj);

        if (save_this)
            forceSaveObj();

        return;
    }

    /**
     * A non-String value raises a cast exception that is swallowed, so the method returns false.
     */
    public boolean hasReferenceKeyWithValue(String key, String value) {
        boolean ret = false;
        Object ref = retrieveReference(key);

        if (ref != null) {
            try {
                String str = (String) ref;
                ret = str.equalsIgnoreCase(value);
            } catch (Exception ex) {

            }

        }

        return ret;
    }

    public Object retrieveReference(String key) {
        initReferenceMap();

        return this.referenceMap.get(key);
    }

    public String getCarrierName() {
        return retrieveReferenceString("carrierName");
    }

    public String getFleetType() {
        return retrieveReferenceString("fleetType");
    }

    public boolean isBusCompany() {
        String f_type = getFleetType();

        return (f_type != null && f_type.equalsIgnoreCase("BUS"));
    }


    public String getLogoURL() {
        String logo_url = retrieveReferenceString("logo");
        // the photo host is the setting photos.delivery.url, this machine unless set
        return System.getProperty("photos.delivery.url", "http://127.0.0.1:5000/photos/") + "image/upload/v1440023205/" + logo_url + ".png";
    }

    /**
     * Unlike hasReferenceKeyWithValue, a non-String value here throws ClassCastException to the
     * caller.
     */
    public String retrieveReferenceString(String key) {
        Object ref_obj = retrieveReference(key);

        if (ref_obj != null)
            ref_obj = (String) ref_obj;
        else
            ref_obj = null;
        return (String) ref_obj;
    }

    public void updateStartEndStatis(DrivingLog drivingLog) {
        singletonLog.updateStartEndStatis(drivingLog);
    }

    public void updateEventOdbLoc(Event event) {
        singletonLog.updateEventOdbLoc(event);
    }

    /**
     * This and getLogsToUpload return the same live list, which stays null until clearUploadList
     * or addLogToLoad creates it.
     */
    public ArrayList<String> getLogNameListToUpload() {
        return logNameListToUpload;
    }

    public ArrayList<String> getLogsToUpload() {
        return logNameListToUpload;
    }

    public synchronized void clearUploadList() {
        if (logNameListToUpload != null)
            logNameListToUpload.clear();
        else
            logNameListToUpload = new ArrayList<String>();
    }

    /**
     * Skips a file name already queued, comparing with equals.
     */
    public synchronized void addLogToLoad(DrivingLog drivingLog) {
        if (logNameListToUpload == null) {
            logNameListToUpload = new ArrayList<String>();
        }

        if (logNameListToUpload.indexOf(drivingLog.filename) == -1) {
            RuleUtil.now("LLLLLLLLLL add file to upload:" + drivingLog.filename);
            logNameListToUpload.add(drivingLog.filename);
        } else {
            RuleUtil.now("NO need to add it....");
        }
    }

    /**
     * Returns null when no list exists. Only names valid for the current active driver are loaded,
     * through the coordinator, which must be set.
     */
    public synchronized ArrayList<DrivingLog> getDrivingLogsToUpload() {
        ArrayList<DrivingLog> drivingLogs = new ArrayList<DrivingLog>();

        if (logNameListToUpload != null) {
            for (String fileName : logNameListToUpload) {
                if (isValidUploadFileName(fileName)) {
                    DrivingLog updatedDrivingLog = singletonCoordinator.getHawkEyeJSON().logToSendFromJsonFileName(fileName);
                    drivingLogs.add(updatedDrivingLog);
                }
            }
        } else {
            drivingLogs = null;
        }

        return drivingLogs;
    }

    /**
     * Serialized form of SingletonDataStore; writeReplace stores this proxy
     * and readResolve rebuilds the data store from it.
     */
    private static class SingletonDataStoreProxy implements Serializable {
        /**
         * Same serialVersionUID as the outer class.
         */
        private static final long serialVersionUID = 3962695751987699521L;
        public int testCnt;
        public StampData currentStampData;
        public int cycleLength;
        public int workHourPerDay;
        public int stHour;
        public int stMin;
        public TreeMap<Long, StampData> treeMap;
        public HashMap<String, String> jsonList;
        public HashMap<String, Object> referenceMap;
        public HashMap<String, String> signInPersonIdList;
        SingletonEngine singletonEngine;
        SingletonMileage singletonMileage;
        /**
         * This initializer value is overwritten by both constructors' copy from the store.
         */
        int MAX_SAVE_COUNT = Cfg.ARCH_SINGLETON_DATASTORE_PERIOD / Cfg.STAMPDATA_SAMPLE_INTERVAL;
        String activePersonId;
        String activePersonName;
        String maDriverPersonId;
        public String maDriverName;
        String coDriverPersonId;
        String coDriverName;
        private long tsSaved;
        private String location;
        /**
         * Transient and never copied, so the auto status component is not persisted.
         */
        public transient SingletonAutoStatus autoStatus;
        private boolean observeDST = true;
        private int tzOffsetHome = -480; // vancouver by default.
        private String shortNameOdoUnit;
        private ELD.ELD_ACCOUNT_STATUS eld_account_status = ELD.ELD_ACCOUNT_STATUS.ELD_NONE;
        private ArrayList<String> logNameListToUpload;
        private int minuteAllowEditLog;


        SingletonDataStoreProxy() {
        }

        /**
         * Copies references, so the proxy shares the store's maps, lists and stamp objects. Truck,
         * trailers, odometer lists and transient parts are not carried over.
         */
        SingletonDataStoreProxy(SingletonDataStore singletonDataStore) {
            this.testCnt = singletonDataStore.testCnt;
            this.currentStampData = singletonDataStore.currentStampData;
            this.cycleLength = singletonDataStore.cycleLength;
            this.workHourPerDay = singletonDataStore.workHourPerDay;
            this.stHour = singletonDataStore.stHour;
            this.stMin = singletonDataStore.stMin;
            this.treeMap = singletonDataStore.treeMap;
            this.jsonList = singletonDataStore.jsonList;
            this.referenceMap = singletonDataStore.referenceMap;
            this.signInPersonIdList = singletonDataStore.signInPersonIdList;
            this.singletonEngine = singletonDataStore.singletonEngine;
            this.singletonMileage = singletonDataStore.singletonMileage;
            this.MAX_SAVE_COUNT = singletonDataStore.MAX_SAVE_COUNT;
            this.activePersonId = singletonDataStore.activePersonId;
            this.activePersonName = singletonDataStore.activePersonName;
            this.maDriverPersonId = singletonDataStore.maDriverPersonId;
            this.maDriverName = singletonDataStore.maDriverName;
            this.coDriverPersonId = singletonDataStore.coDriverPersonId;
            this.coDriverName = singletonDataStore.coDriverName;
            this.tsSaved = singletonDataStore.tsSaved;
            this.location = singletonDataStore.location;
            this.observeDST = singletonDataStore.observeDST;
            this.tzOffsetHome = singletonDataStore.tzOffsetHome;
            this.shortNameOdoUnit = singletonDataStore.shortNameOdoUnit;
            this.eld_account_status = singletonDataStore.eld_account_status;
            this.logNameListToUpload = singletonDataStore.logNameListToUpload;
            this.minuteAllowEditLog = singletonDataStore.minuteAllowEditLog;
        }

        /**
         * Rebuilds a store with only the copied fields. The timers, temp stamp and most components
         * stay null until initDataStore runs.
         */
        Object readResolve() {
            SingletonDataStore singletonDataStore = new SingletonDataStore();

            singletonDataStore.testCnt = testCnt;
            singletonDataStore.currentStampData = currentStampData;
            singletonDataStore.cycleLength = cycleLength;
            singletonDataStore.workHourPerDay = workHourPerDay;
            singletonDataStore.stHour = stHour;
            singletonDataStore.stMin = stMin;
            singletonDataStore.treeMap = treeMap;
            singletonDataStore.jsonList = jsonList;
            singletonDataStore.referenceMap = referenceMap;
            singletonDataStore.signInPersonIdList = signInPersonIdList;
            singletonDataStore.singletonEngine = singletonEngine;
            singletonDataStore.singletonMileage = singletonMileage;
            singletonDataStore.MAX_SAVE_COUNT = MAX_SAVE_COUNT;
            singletonDataStore.activePersonId = activePersonId;
            singletonDataStore.activePersonName = activePersonName;
            singletonDataStore.maDriverPersonId = maDriverPersonId;
            singletonDataStore.maDriverName = maDriverName;
            singletonDataStore.coDriverPersonId = coDriverPersonId;
            singletonDataStore.coDriverName = coDriverName;
            singletonDataStore.tsSaved = tsSaved;
            singletonDataStore.location = location;
            singletonDataStore.observeDST = observeDST;
            singletonDataStore.tzOffsetHome = tzOffsetHome;
            singletonDataStore.shortNameOdoUnit = shortNameOdoUnit;
            singletonDataStore.eld_account_status = eld_account_status;
            singletonDataStore.logNameListToUpload = logNameListToUpload;
            singletonDataStore.minuteAllowEditLog = minuteAllowEditLog;

            return singletonDataStore;
        }
    }
}
