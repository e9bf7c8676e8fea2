/*
 * Turns driver, engine, duty-status and list-item requests into logged ELD events and list
 * records. Public request methods either queue an ELDEventReq with putObj or write list items such
 * as carrier, dispatch, CMV, co-driver and configuration straight to the EventLogManager. On each
 * timerTask call the recorder lazily builds its collaborators and runs the diagnostic and
 * malfunction check. It then refreshes the shared ELDStamp and drains the queue, turning each
 * request into an event, storing it and applying follow-up steps such as user indexing after a
 * login. The static EventDataStore is shared by every instance and carries motion, stamp and index
 * state between these steps.
 */
package com.jalriren.controls.ELD;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.DataDictionary.Latitude;
import com.jalriren.controls.ELD.DataDictionary.Longitude;
import com.jalriren.controls.ELD.Event.ELDEvent;
import com.jalriren.controls.ELD.Event.ELDEventLog;
import com.jalriren.controls.ELD.Event.ELDEventReq;
import com.jalriren.controls.ELD.Event.ELDEventTest;
import com.jalriren.controls.ELD.Report.ELDFileName;
import com.jalriren.controls.ELD.Report.ELDStamp;
import com.jalriren.controls.ELD.Report.EncryptCfg;
import com.jalriren.controls.ELD.Report.listItem.CMV;
import com.jalriren.controls.ELD.Report.listItem.Carrier;
import com.jalriren.controls.ELD.Report.listItem.CoDriver;
import com.jalriren.controls.ELD.Report.listItem.Dispatch;
import com.jalriren.controls.ELD.Report.listItem.ELDCfg;
import com.jalriren.controls.ELD.Report.listItem.User;
import com.jalriren.controls.ELD.malFunc.DiagEventStatus;
import com.jalriren.controls.ELD.malFunc.DiagMalFuncControl;
import com.jalriren.controls.ELD.malFunc.MalFuncStatus;
import com.jalriren.controls.ELD.malFunc.PositioningCompliance;
import com.jalriren.controls.EventRecorderDelegate;
import com.jalriren.controls.OBDDelegate;
import com.jalriren.controls.ServiceControl;
import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.controls.constant.ELD;
import com.jalriren.controls.constant.PairedParams;
import com.jalriren.controls.constant.PrefKeys;
import com.jalriren.controls.intf.JSONArchiveIntf;
import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.controls.singleton.StampData;
import com.jalriren.controls.status.StatusEnum;
import com.jalriren.data_model.Event;
import com.jalriren.rules.CheckResult;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EventRecorder extends ServiceControl<ELDEventReq> implements OBDDelegate {
    /**
     * Static, so one store is shared by every EventRecorder; initEventRecorder creates it only
     * while it is still null.
     */
    public static EventDataStore eventDataStore;
    static final String TAG=EventRecorder.class.getName();
    private boolean enableDiagMalFunc=true;
    /**
     * 60*60*1000 = 3,600,000 ms of timer time before an intermediate status request is queued.
     */
    int STATUS_INTERMEDIATE_INTERVAL=60*60*1000; // every 1 hour
    /**
     * Started on every duty-status change and after each intermediate request, resumed while in
     * motion and paused otherwise.
     */
    private SimplePollingTimer statusIntermediateEventTimer=new SimplePollingTimer();
    /**
     * Restarted after a batch of requests is processed; timerTask refreshes the stamp again once
     * this timer reports a 2000 ms timeout.
     */
    SimplePollingTimer stampUpdateTimer=new SimplePollingTimer();
    /**
     * Created lazily in initDiagMalFuncControl, so it stays null until the first timerTask with
     * enableDiagMalFunc set; the over-speed getters check for that.
     */
    DiagMalFuncControl diagMalFuncControl;
    /**
     * Built only in initEventRecorder and only when singletonDataStore is set; the request methods
     * that use it assume it exists.
     */
    private EventLogManager logManager;
    private EventFactory eventFactory;
    private SingletonDataStore singletonDataStore;
    private EventRecorderDelegate eventRecorderDelegate;


    /**
     * Calls start on the timer, used here to begin the one-hour count anew after a duty-status
     * change or an intermediate request.
     */
    private void resetIntermediateStTimer() {
        statusIntermediateEventTimer.start();
    }

    // emulate intermediate status event every an hour in motion
    private void checkIntermediateStatusEvent() {
        // The timer is resumed only while moving and paused otherwise, so stationary ticks never
        // reach the timeout check.
        if(eventDataStore.isInMotion()) {
            statusIntermediateEventTimer.resume();
            if(statusIntermediateEventTimer.isTimeout(STATUS_INTERMEDIATE_INTERVAL)) {
                boolean isIntermediate=true;
                String status=null;
                String origin=null;
                long timestamp=0;
                StatusEnum.CODE code=null;
                // Status, origin and code are all null and the timestamp is 0; the private
                // reqChangeStatus fills origin from registration state and the factory builds an
                // intermediate status request.
                reqChangeStatus(status, origin, timestamp,isIntermediate,code);
                RuleUtil.d("EventRec","request intermediate event");
                // Restarting after queuing keeps the next intermediate request a full interval
                // away.
                resetIntermediateStTimer();
            }
        } else {
            statusIntermediateEventTimer.pause();
        }
    }

    public EventRecorder() {
       // With this constructor singletonDataStore stays null, so initEventRecorder creates only
       // the event data store and factory, not the log manager.
       initEventRecorder();
    }

    public EventRecorder(JSONArchiveIntf jsonArchiveIntf, SingletonCoordinator singletonCoordinator, EventRecorderDelegate eventRecorderDelegate) {
        // The archiver and data store must be set before initEventRecorder, which hands the
        // archiver to the new log manager and reads start time and timezone from the data store.
        setJsonArchiver(jsonArchiveIntf);
        this.singletonCoordinator = singletonCoordinator;
        setSingletonDataStore(singletonCoordinator.getSingletonDataStore());
        setEventRecorderDelegate(eventRecorderDelegate);
        initEventRecorder();
    }

    private void setEventRecorderDelegate(EventRecorderDelegate eventRecorderDelegate) {
        this.eventRecorderDelegate = eventRecorderDelegate;
    }

    private void setSingletonDataStore(SingletonDataStore singletonDataStore) {
        this.singletonDataStore = singletonDataStore;
    }

    /**
     * Applies side effects that depend on the logged event's type; called from processEventRequest
     * after the event has been added to the log.
     */
    private void postProcessEvent(ELDEvent event,ELDEventReq req) {
        if(event.type==EventEnum.ERType.CHANGE_DUTY_STATUS) {
            // make sure intermediate status event to be sent within a hour!
            resetIntermediateStTimer();
        }
        if(event.type==EventEnum.ERType.DRIVER_LOGIN_OUT_ACTIVITY) {
            int ordernum = 0;
            if(event.code== EventEnum.ERCode.DRIVER_LOGIN) {
                RuleUtil.now("post login--->");
                String personId=req.extraStrByKey("personID");
                // Looks up the person's user order number at the event's timestamp; 0 means the
                // person is not listed yet, so the item is added and the returned order number
                // kept.
                ordernum=logManager.usrOrderNum(event.dt.ts,personId);
                User usrItem=(User) eventFactory.getNewListItem(req);
                if(ordernum==0) {
                    ordernum=logManager.addListItem(usrItem);
                } else { // update existing usr
                    logManager.updateListItem(usrItem,ordernum);
                }
                reqCarrier(req.timestamp); // req Carrier again
                // After a login the ELD configuration, CMV and dispatch records are also rewritten
                // from current preferences, and reqCMV also resets the CMV index.
                reqELDCfg(req.timestamp);
                reqCMV(req.timestamp);
                reqDispatch(req.timestamp);
            } else { // treat each and all as a logout event
                RuleUtil.d(TAG,"a logout event!");
            }
            RuleUtil.d(TAG,"Set user orderNum in datatore to:"+ordernum);
            // For a logout ordernum stays 0, so the user index in the data store is set to 0.
            eventDataStore.updateUsrIdx(ordernum);
        }
    }

    /**
     * Keys passed to supportReq by each gated request method.
     */
    public enum ELD_REQ_TYPES {
        reqLogInOut, reqChangeStatusByCode, changeDiagEventStatus, changeMalFuncStatus, reqAddNewManualStatusEvent,
        reqDiagnosticMalFuncEvent, reqCertification, reqCarrier,reqELDCoDriver, reqClearCoDriver,
        reqDispatch, reqSetShippingId, onEngineStart, onEngineShutdown, reqELDCfg, reqCMV, getEldEventLogByTimestamp,
        reqChangeEventByTimestamp, reqUpdateEventByTimestampWithPairdParams, hasRuleEventAdded
    }

    boolean engineStarted=false;
    /**
     * Pops requests until popObj returns null, so every request queued before this tick is handled
     * within it.
     */
    private void processEventRequest() {
        ELDEventReq req=popObj();
        while(req!=null) {
            // Maintenance requests change existing logs and create no new event, so they skip the
            // factory, the data store update and post-processing.
            if(req.eventType== EventEnum.ERType.MAINTENANCE) {
                switch(req.eventCode) {
                    case MAINTENANCE_REBUILD_ELD_REPORT:
                        rebuildELDLog(req);
                        break;
                    case MAINTENANCE_UPDATE_STATUS_EVENT:
                        // Updates queued by reqUpdateEventByTimestampWithPairdParams are applied
                        // here, after any request queued before them, such as the new event from
                        // reqAddNewManualStatusEvent.
                        updateEventByTimestampWithPairdParams(req.timestamp,req.extraParamsGetter());
                        break;
                }
                req=popObj();
                continue;
            }
            // not a maintenance req
            final ELDEvent new_event=eventFactory.getNewEvent(req);
            // The data store absorbs the event first; only then is the extra check value for
            // status-like events read from it.
            eventDataStore.updateEventData(new_event);
            if(new_event.type.isLikeStatusEvent()) {
                String extra=eventDataStore.getExtraEventChkValStr();
                new_event.updateEventChkValue(extra);
            }
            logManager.addNewEvent(new_event, true);
            new_event.debug(EventRecorder.TAG);
            // Post-processing needs the original request for extras such as personID.
            postProcessEvent(new_event,req);
            req=popObj();
        }
    }


    /**
     * Lets the singleton data store refresh the shared stamp, then overrides its position when
     * positioning compliance is flagged; a malfunction takes precedence over a plain
     * non-compliance diagnostic when both are set.
     */
    private void refreshELDStamp(boolean event_point) {
        // updateELD stamp to the datastore whenever some event may come
        ELDStamp eldStamp = eventDataStore.getEldStampRef();
        singletonDataStore.refreshELDStamp(eldStamp,event_point);
        if( diagMalFuncControl!=null) {
            PositioningCompliance positioningCompliance=diagMalFuncControl.positioningComplianceGetter();
            if(positioningCompliance!=null) {
                if(positioningCompliance.isDiagMalSet()) {
                    eldStamp.lat = Latitude.LAT_SPECIAL.LAT_MAL_FUNC.val;
                    eldStamp.lng = Longitude.LNG_SPECIAL.LNG_MAL_FUNC.val;
                    RuleUtil.d(TAG,"set lat and lng as MalFunc");
                } else if(positioningCompliance.isDiagSet()) {
                    eldStamp.lat = Latitude.LAT_SPECIAL.LAT_POS_NON_COMPLIANCE.val;
                    eldStamp.lng = Longitude.LNG_SPECIAL.LNG_POS_NON_COMPLIANCE.val;
                    RuleUtil.d(TAG, "set lat and lng as invalid");
                }
            }
        }
        eventDataStore.updateELDStamp(null);
    }


     @Override
    protected void timerTask() {
        // initEventRecorder runs every tick; its null checks make repeated calls create nothing
        // new.
        initEventRecorder();
        if(enableDiagMalFunc) {
            initDiagMalFuncControl();
            diagMalFuncControl.check();
        }
        // NOTE: make sure refresh ELDStamp before processEventRequest to avoid ELDStamp is staled!!
        boolean event_point=false;
        // event_point is true only on ticks that process requests and is passed to the data
        // store's stamp refresh; idle ticks instead check whether an intermediate status is due.
        if(!objQueueIsEmpty()) {
            event_point=true;
            refreshELDStamp(event_point);
            processEventRequest();
            stampUpdateTimer.start();
        } else {
            checkIntermediateStatusEvent();
        }

        // A change reported by vidChanged writes a fresh CMV record at the current UTC time, which
        // also updates the CMV index.
        if(singletonDataStore.vidChanged(0L)) reqCMV(TimeUtl.getUTCTimeMSec());
        if(stampUpdateTimer.isTimeout(2000,true)) {
            // refresh ELDStamp again
            refreshELDStamp(event_point);
        }

    }


    /**
     * Fallback values for five preference keys; any other key yields the key followed by N/A, so a
     * key X gives XN/A.
     */
    private String getDefaultKeyString(String key){
        String s;
        switch (key) {
            case "CMVPwrNum":
                s="U3456";
                break;
            case "CMVVin":
                s="1FUJGHDV0CLBP8834";
                break;
            case "TrailerNumbers":
                s="R1234";
                break;
            case "shippingId":
                s="ship12345";
                break;
            case "timeZoneOffset":
                s="9";
                break;
            default:
                s=key+"N/A";
        }
        return s;
    }

    /**
     * Never returns null: a missing preference falls back to getDefaultKeyString.
     */
    private String getPrefValByKeyOrUnk(String key) {
        String val=singletonCoordinator.getPrefString(key);
        if(val==null) val=getDefaultKeyString(key);
        return val;
    }

    private void fillReqParamFromPref(HashMap<String,Object> reqParams, String[] pref_keys){
        for(String key:pref_keys) {
            reqParams.put(key, getPrefValByKeyOrUnk(key));
        }
    }

    /**
     * Only the login path adds accountType, fixed to Driver.
     */
    private void getLoginReqParams(boolean login,HashMap<String, Object> reqParams) {
        if(login) {
            fillReqParamFromPref(reqParams,PrefKeys.LOGIN_REQ_PARAMS);
            reqParams.put("accountType","Driver");
        } else {
            fillReqParamFromPref(reqParams,PrefKeys.LOGOUT_REQ_PARAMS);
        }
    }

    enum LogInOutEnum {
        UNK,LOGIN, LOG_OUT
    }

    /**
     * Starts as UNK, so the first request of either direction always goes through.
     */
    LogInOutEnum logInOutEnum=LogInOutEnum.UNK;
    /**
     * Set whenever logInOutEnum becomes LOGIN, so it is non-null when a repeated login is compared
     * below.
     */
    ELDEventReq lastLogInReq=null;
    public void reqLogInOut(boolean login, String origin) {
        // && binds tighter than ||, so this is true for a repeated logout or a repeated login.
        if(!login && logInOutEnum==LogInOutEnum.LOG_OUT || login && logInOutEnum==LogInOutEnum.LOGIN ) {
            RuleUtil.d("EventRec","redundant log"+(login?"in":"out")+" request, it may get ignored.");
            if(!login) return; // request out and already out
            // request in and already in case
            boolean param_changed=false;
            // A repeated login goes through only if some login preference differs, ignoring case,
            // from what the last login request carried; an unchanged set returns, while a single
            // changed value queues a new login.
            for(String key:PrefKeys.LOGIN_REQ_PARAMS) {
                String val=getPrefValByKeyOrUnk(key);
                String val_req=lastLogInReq.extraStrByKey(key);
                if(!val.equalsIgnoreCase(val_req)) {
                    param_changed=true;
                    break;
                }
            }
            if(!param_changed) return;  // parameters remain un-changed
            // login further accounts/ or in other carriers
        }
        // The state changes before the request is queued, so a second identical call in the same
        // tick is already treated as repeated.
        if(login) logInOutEnum=LogInOutEnum.LOGIN;
        else logInOutEnum=LogInOutEnum.LOG_OUT;
        ELDEventReq req=eventFactory.getLogInOutReq(login);
        req.origin=eventFactory.getOrigin(origin);
        getLoginReqParams(login,req.extraParamsGetter());
        if(login) lastLogInReq=req;
        putObj(req);
    }

    private void reqChangeStatus(String new_status, String origin, long timestamp, boolean isIntermediate,
            StatusEnum.CODE code) {
        // When origin is null, it becomes UNI for an unregistered user and Manual otherwise.
        if(origin==null) {
            if (!singletonCoordinator.isRegUser()) origin="UNI";
            else origin = "Manual";
        }
        RuleUtil.d(TAG,"reqChangeSTatus with isIntermediate:"+isIntermediate+" -- code:"+code);
        ELDEventReq req=eventFactory.getStatusReq(new_status,origin,isIntermediate,timestamp,code);
        putObj(req);
    }

    /**
     * With the flag false every gated request method does nothing and hasRuleEventAdded reports
     * true.
     */
    private boolean supportReq(ELD_REQ_TYPES eld_req_type){
        return supportReq;
    }

    private boolean supportReq=true;
    public void setSupportReq(boolean supportReq) {
        this.supportReq=supportReq;
    }

    /*
     * @param timestamp may be select whenever user are about to click OnDuty/Off-duty/Sleep etc. on the driver screen.
     * @param new_status OnDuty/Off-duty/Sleep etc.
     *
     */
    public void reqChangeStatus(String new_status, String origin, long timestamp) {
        // Routes to the private overload as a non-intermediate request with no status code.
        boolean isIntermediate=false;
        reqChangeStatus(new_status,origin,timestamp,isIntermediate, null);
    }

    /*
     * request to change status with enum StatusEnum.CODE
     */
    public void reqChangeStatusByCode(StatusEnum.CODE status_code, String origin, long timestamp) {
        boolean isIntermediate=false;

        if(supportReq(ELD_REQ_TYPES.reqChangeStatusByCode)) {
            // The code's major state name becomes the status string, and the code itself is passed
            // on as well.
            reqChangeStatus(status_code.getMajorStateName(),origin,timestamp,isIntermediate,status_code);
        }
    }

    public void changeDiagEventStatus(boolean set, DiagEventStatus diagEventStatus) {
        if(supportReq(ELD_REQ_TYPES.changeDiagEventStatus)) {
            // Changes the indicator in the data store directly, without queuing an event.
            eventDataStore.setDDIndicator(set, diagEventStatus);
        }
    }

    public void changeMalFuncStatus(boolean set, MalFuncStatus malFuncStatus) {
        if(supportReq(ELD_REQ_TYPES.changeMalFuncStatus)) {
            eventDataStore.setMalFuncIndicator(set, malFuncStatus);
        }
    }

    public boolean diagEventStatusGetter() {
        return eventDataStore.diagEventIndicatorGetter();
    }

    public String diagEventStatusDescGetter() {
        return eventDataStore.diagEventDescGetter();
    }

    public boolean malFuncStatusGetter() {
        return eventDataStore.malFuncIndicatorGetter();
    }

    public String malFuncStatusDescGetter(){
        return eventDataStore.malFuncDescGetter();
    }



    /**
     * True only when timestamp is non-zero and no event exists at it; 0 gives false, as does a
     * timestamp already taken.
     */
    private boolean isToUseTimestamp(long timestamp) {
        return timestamp!=0 && logManager.chkEventByTimestamp(timestamp)==false;
    }

    /*
     * when use_timestamp is set, timestamp param is used as the time of the new event;
     * otherwise it is used only if no event with the same timestamp exists, else the current time is used
     *
     */
    public void reqAddNewManualStatusEvent(long timestamp, String new_status,String comment,
                                           String locDesp,boolean use_timestamp) {
        if(supportReq(ELD_REQ_TYPES.reqAddNewManualStatusEvent)) {
            StatusEnum.CODE code = null;
            long ts_now;
            // Example: use_timestamp false and an incoming T that already has an event gives
            // ts_now equal to the current time; the update below then carries eventTimstamp T, so
            // the new event is created now and moved to T. With T equal to 0, ts_now is the
            // current time and no timestamp change is sent.
            if(use_timestamp==false && isToUseTimestamp(timestamp)==false) ts_now=TimeUtl.getUTCTimeMSec();
            else {
                ts_now=timestamp;
                RuleUtil.e("EventLogManager","add new manual state at incoming:"+ts_now);
            }
            RuleUtil.e("EventLogManager","add new manual state at:"+ts_now+" with incoming:"+timestamp);
            ELDEventReq req = eventFactory.getStatusReq(new_status, "Manual", false,ts_now,code);
            putObj(req);  // update Annotation, position, comment to this new event with the ts_now
            // Both requests go into the same queue, so the update keyed by ts_now is applied after
            // the new event exists; the incoming timestamp is passed as the new one.
            reqUpdateEventTimestampStatusAnnoLocDescByTimestamp(ts_now,timestamp,null,comment,locDesp);
        }
    }

    public void reqDiagnosticMalFuncEvent(long timestamp, EventEnum.ERCode erCode, String diagMalFuncCode) {
        if(supportReq(ELD_REQ_TYPES.reqDiagnosticMalFuncEvent)) {
            // The CMV order number comes from the log covering the given timestamp.
            ELDEventLog log = logManager.getELDEventLog(timestamp);
            ELDEventReq req = eventFactory.getDiagMalFuncReq(erCode, timestamp, diagMalFuncCode,
                    log.getStrCmvOrderNumber());
            putObj(req);
        }
    }

    /**
     * Called from the queue loop for maintenance requests; rebuilds the event list of the log for
     * the request timestamp.
     */
    private void rebuildELDLog(ELDEventReq req) {
        long ts=req.timestamp;
        ELDEventLog log=logManager.getELDEventLog(ts);
        log.rebuildEventList();
    }

    public void reqCertification(long timestamp, long timestamp_records) {
        if(supportReq(ELD_REQ_TYPES.reqCertification)) {
            ELDEventReq req = eventFactory.getCertificationReq(timestamp);
            fillReqParamFromPref(req.extraParamsGetter(), PrefKeys.CERTIFICATION_REQ_PARAMS);
            // Adds timestamp_records as the tsRecCtf extra in decimal string form.
            req.addExtra("tsRecCtf", "" + timestamp_records);
            putObj(req);
        }
    }


    public void reqCarrier(long timestamp) {
        if(supportReq(ELD_REQ_TYPES.reqCarrier)) {
            // Unlike status and engine requests, list-item requests are written to the log manager
            // at once instead of being queued.
            ELDEventReq req=eventFactory.getUserListReq(EventEnum.ERCode.USER_LIST_CARRIER,timestamp);
            fillReqParamFromPref(req.extraParamsGetter(),PrefKeys.CARRIER_REQ_PARAMS);
            Carrier carrier=(Carrier) eventFactory.getNewListItem(req);
            logManager.addOrUpdateListItem(carrier);
        }
    }

    public void reqELDCoDriver(String co_driver_name, String eld_user_name, boolean is_coco, long timestamp) {
        if(supportReq(ELD_REQ_TYPES.reqELDCoDriver)) {
            // Built from the arguments, not from preferences.
            CoDriver coDriver=new CoDriver(co_driver_name,timestamp);
            coDriver.setELDUserName(eld_user_name);
            coDriver.setIsCoCo(is_coco);
            logManager.addOrUpdateListItem(coDriver);
        }
    }

    public void reqClearCoDriver(long timestamp) {
        if(supportReq(ELD_REQ_TYPES.reqClearCoDriver)) {
            // Removal is given a CoDriver built with no arguments.
            CoDriver coDriver=new CoDriver();
            logManager.removeListItem(coDriver);
        }
    }

    public void reqDispatch(long timestamp) {
        if(supportReq(ELD_REQ_TYPES.reqDispatch)) {
            ELDEventReq req=eventFactory.getUserListReq(EventEnum.ERCode.USER_LIST_DISPATCH,timestamp);
            fillReqParamFromPref(req.extraParamsGetter(),PrefKeys.ELD_DISPATCH_REQ_PARAMS);
            Dispatch dispatch=(Dispatch) eventFactory.getNewListItem(req);
            logManager.addOrUpdateListItem(dispatch);
        }
    }

    public void reqSetShippingId(String shippingId,long timestamp) {
        if(supportReq(ELD_REQ_TYPES.reqSetShippingId)) {
            // Uses the dispatch list code but carries only shippingId from the argument, not the
            // dispatch preferences.
            ELDEventReq req=eventFactory.getUserListReq(EventEnum.ERCode.USER_LIST_DISPATCH,timestamp);
            req.addExtra("shippingId",shippingId);
            Dispatch dispatch=(Dispatch) eventFactory.getNewListItem(req);
            logManager.addOrUpdateListItem(dispatch);
        }
    }

    @Override
    public void onEngineStart(long ts) {
        if(supportReq(ELD_REQ_TYPES.onEngineStart)) {
            // engineStarted filters repeats: only a change from stopped to started queues an
            // engine request and notifies the data store.
            if(!engineStarted) {
                RuleUtil.d(TAG,"engine powerup event");
                engineStarted=true;
                ELDEventReq req = eventFactory.getEngineReq(true);
                putObj(req);
                eventDataStore.onEngineStart(ts);
            }
        }
    }

    @Override
    public void onEngineShutdown(long ts) {
        if(supportReq(ELD_REQ_TYPES.onEngineShutdown)) {
            // Only a change from started to stopped queues the shutdown request and notifies the
            // data store.
            if (engineStarted) {
                RuleUtil.d(TAG,"engine shutdown event");
                engineStarted = false;
                ELDEventReq req = eventFactory.getEngineReq(false);
                putObj(req);
                eventDataStore.onEngineStop(ts);
            }
        }
    }

    public void reqELDCfg(long timestamp) {
        if(supportReq(ELD_REQ_TYPES.reqELDCfg)) {
            ELDEventReq req=eventFactory.getUserListReq(EventEnum.ERCode.USER_LIST_ELD_CFG,timestamp);
            fillReqParamFromPref(req.extraParamsGetter(),PrefKeys.ELD_CFG_REQ_PARAMS);
            ELDCfg eldCfg=(ELDCfg) eventFactory.getNewListItem(req);
            logManager.addOrUpdateListItem(eldCfg);
        }
    }

    public void reqCMV(long timestamp) {
        if(supportReq(ELD_REQ_TYPES.reqCMV)) {
            int ordernum;

            ELDEventReq req=eventFactory.getUserListReq(EventEnum.ERCode.USER_LIST_CMV,timestamp);
            fillReqParamFromPref(req.extraParamsGetter(),PrefKeys.ELD_CMV_REQ_PARAMS);
            String pwrNum=req.extraStrByKey("CMVPwrNum");
            // Order number by power unit number; 0 means this vehicle is not listed yet, so it is
            // added and the new order number used.
            ordernum=logManager.cvmOrderNum(req.timestamp,pwrNum);
            CMV item=(CMV) eventFactory.getNewListItem(req);
            if(ordernum==0) {
                ordernum=logManager.addListItem(item);
            } else { // same vehicle again
                logManager.updateListItem(item,ordernum);
            }
            // The data store's CMV index follows the added or updated item.
            eventDataStore.updateCmvIdx(ordernum);
        }
    }

    /**
     * Returns null when no log exists for ts; otherwise that log's encryption config, marked plain
     * text when ELD.enableEncrypt is off.
     */
    EncryptCfg eldEncryptCfgGetter(long ts) {
        EncryptCfg cfg;
        ELDEventLog eldEventLog=getEldEventLogByTimestamp(ts);
        if(eldEventLog!=null) {
            Date date = new Date(ts);
            singletonCoordinator.getLogForDate(date);
            cfg = eldEventLog.encryptCfgGetter();
            if(!ELD.enableEncrypt) cfg.plainText=true;
        } else cfg=null;
        return cfg;
    }

    /*
     * @param ts, time point on the day to start with
     *        if pass ts=0, the current time is used
     * @param days, total days included from ts backwards
     */
    public ArrayList<EncryptCfg> getEncryptCfgList(long ts, int days) {
        // Steps back 86,400,000 ms per day; days=3 asks for ts, ts minus one day and ts minus two
        // days, dropping days without a log, and days of 0 or less gives an empty list.
        if(ts==0) ts=TimeUtl.getUTCTimeMSec();
        ArrayList<EncryptCfg> encryptCfgs=new ArrayList<>();
        int cycle_days=days;
        for(int i=0;i<cycle_days;i++) {
            EncryptCfg  encryptCfg=eldEncryptCfgGetter(ts);
            if(encryptCfg!=null)encryptCfgs.add(encryptCfg);
            ts-=86400000L; // one day
        }
        return encryptCfgs;
    }

    JSONArchiveIntf jsonArchiver=null;
    public void setJsonArchiver(JSONArchiveIntf jsonArchiver) {
        this.jsonArchiver=jsonArchiver;
    }

    private SingletonCoordinator singletonCoordinator;

    private void initEventRecorder() {
        // The log manager needs the data store for start time and timezone, so it is only built
        // once one is set.
        if(logManager==null && singletonDataStore!=null) {
            logManager=new EventLogManager();
            logManager.setJsonArchiver(jsonArchiver);
            int start_hour=singletonDataStore.startTimeHourGetter();
            int start_minute=singletonDataStore.startTimeMinGetter();
            logManager.setStartTime(start_hour,start_minute);
            int tz_offset=singletonDataStore.timezoneOffsetMinuteGetter();
            logManager.setTimeZone(tz_offset);
            RuleUtil.now("EventRecorder Timezone offset:"+tz_offset);


            // load logs of today and up to 7 days before
            long ts=TimeUtl.getUTCTimeMSec();
            // Loads eight logs, from seven days back to today; 86400000 * 7 = 604,800,000 still
            // fits in an int, so the int product does not overflow.
            for(int totalLogToLoad=7;totalLogToLoad>=0;totalLogToLoad--) logManager.getELDEventLog(ts - 86400000 * totalLogToLoad);

        }
        // Created even without a data store, so the queue path can build and record events.
        if(eventDataStore==null)  eventDataStore=new EventDataStore();
        if(eventFactory==null) eventFactory=new EventFactory();
    }

    /*
     * @param ts
     * @return ELDEventLog obj with input ts
     */
    public ELDEventLog getEldEventLogByTimestamp(long ts) {
        return logManager.getELDEventLog(ts);
    }

    /*
     * ts_new is only applied when it differs from ts_org and is not 0
     */
    void reqUpdateEventTimestampStatusAnnoLocDescByTimestamp(long ts_org,long ts_new, String status, String comment,
                                                             String loc_desp) {
        if(supportReq(ELD_REQ_TYPES.reqUpdateEventByTimestampWithPairdParams)) {
            PairedParams params=new PairedParams();
            if(ts_new==ts_org || ts_new==0) ;
            else params.putKeyValExceptNull("eventTimstamp",ts_new);
            params.putKeyValExceptNull("eventName",status);
            params.putKeyValExceptNull("eventComm",comment);
            params.putKeyValExceptNull("eventLocDesp",loc_desp);
            // When no parameter was added, nothing is queued.
            if(params.isEmpty()) RuleUtil.d(TAG,"Nothing to update");
            else reqUpdateEventByTimestampWithPairdParams(ts_org,params);
        }
    }
    // this one is to change only inactive
    public void reqChangeEventByTimestamp(long ts, boolean inactive) {
        if(supportReq(ELD_REQ_TYPES.reqChangeEventByTimestamp)) {
            // Applied directly to the log rather than queued, with no parameters or stamp data.
            logManager.updateEventStatusAnnoLocDescByTimestamp(ts, null, null, inactive);
        }
    }

    public void reqUpdateEventByTimestampWithPairdParams(long ts, PairedParams pairedParams) {
        if(supportReq(ELD_REQ_TYPES.reqUpdateEventByTimestampWithPairdParams)) {
            // The queue loop applies MAINTENANCE_UPDATE_STATUS_EVENT requests through
            // updateEventByTimestampWithPairdParams.
            ELDEventReq req = eventFactory.getUpdateStatusEventReq(ts, pairedParams);
            RuleUtil.d(TAG, "req update status event:" + pairedParams);
            putObj(req);
        }
    }

    /**
     * Returns false only when support is on and an event already sits at the rule event's
     * timestamp; otherwise it adds the rule event as a manual status at exactly that timestamp, or
     * does nothing when unsupported, and returns true.
     */
    public boolean hasRuleEventAdded(Event ruleEvent) {
        boolean result;
        if(!supportReq(ELD_REQ_TYPES.hasRuleEventAdded)) result=true;
        else {
          boolean found = logManager.chkEventByTimestamp(ruleEvent.getTimeUTCMilliSec());
           RuleUtil.e(TAG, "ruleEvent is:" + found);
           if (found == false) {
               boolean use_timestamp = true;
               reqAddNewManualStatusEvent(ruleEvent.getTimeUTCMilliSec(), ruleEvent.getName(), ruleEvent.getComment(), ruleEvent.getLocDesp(), use_timestamp);
               result = true;
           } else result = false;
        }
        return result;
   }

    @Override
    public String getConsoleMsg() {
        return  TAG;
    }



    // ---> START diagnostic and malfunction control
    void initDiagMalFuncControl() {
        if(diagMalFuncControl==null) {
            // Created once, with this recorder passed to the control.
            diagMalFuncControl=new DiagMalFuncControl(this);
        }
    }

    public CheckResult getChangedOverSpeedCheckResult(){
        // Null until the control exists and has a speeding compliance object.
        return diagMalFuncControl!=null && diagMalFuncControl.speedingComplianceGetter()!=null?
                diagMalFuncControl.speedingComplianceGetter().changedCheckResultGetter() : null;
    }

    public CheckResult getOverSpeedCheckResult() {
        return diagMalFuncControl!=null && diagMalFuncControl.speedingComplianceGetter()!=null?
                diagMalFuncControl.speedingComplianceGetter().checkResultGetter() : null;
    }

    protected void updateEventByTimestampWithPairdParams(long ts,HashMap<String,Object> params) {
        RuleUtil.d(TAG, "Call logManager to update:" + ts);
        StampData stampData=null;
        // When the event is moved to a new timestamp, the stamp saved for that timestamp is looked
        // up so the update can use it; the cast needs a Long under that key.
        if(params.containsKey("eventTimstamp")) {
            Long key_ts=(Long) params.get("eventTimstamp");
            stampData=singletonDataStore.stampDataByTimestampGetter(key_ts);
            if(stampData!=null) RuleUtil.d(TAG,"Found saved stamp:"+stampData.obdTimedData.totalEngineHourSec);
        }
        boolean inactive = false;
        logManager.updateEventStatusAnnoLocDescByTimestamp(ts,params,stampData,inactive);
    }

    // <--- END diagnostic and malfunction control

    private int testCounter=0;
    /**
     * Runs only when runTest is set and counts calls: even counts below 20 save and list today's
     * log and build a file name, while counts 20 and 22 clear the logs, reload one, build its
     * report and encode it as a QR string through the delegate.
     */
    private void test() {
        // START negative test flow
        if(runTest) {
            testCounter++;
            ELDEventLog eventLog = logManager.getTodayELDEventLog();
            if ((testCounter % 2) == 0) {
                if(testCounter<20) {
                    eventLog.save();
                    eventLog.listEvent();
                    ELDFileName eldFileName=new ELDFileName("Tester","13499kzkekdl99","889309039",0);
                    RuleUtil.d(TAG,"file:"+eldFileName.getEldFileName());
                } else if(testCounter<=22) {
                    logManager.clearLogs();
                    RuleUtil.d(TAG, "haha, try to restore the save one!!!");
                    ELDEventLog new_log = logManager.getELDEventLog(0);
                    new_log.listEvent();
                    RuleUtil.d(TAG, "last seq:" + new_log.lastSeq);
                    ELDEventTest eTest = (ELDEventTest) new_log.eventGetter(1);
                    if (eTest != null) RuleUtil.d(TAG, "24 hour starttime" + eTest.startTime24HourPeriod.toString());
                    new_log.buildReport();
                    String qrcode=eventRecorderDelegate.encodeQR(new_log.eldReportGetter());
                    RuleUtil.d(TAG,"QR:"+qrcode);
                }
            }
        }
    }

    List<String> stList=new ArrayList<> (Arrays.asList("On Duty", "Driving", "Off Duty", "Sleep"));
    boolean runTest=false;
}
