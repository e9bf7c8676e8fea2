/*
 * Checks a driver's hours-of-service status changes against a set of time meters and builds
 * reports of elapsed and remaining time. Each status change passes through chkRules, which may
 * skip it, closes out the previous status, then runs chkRulesInternal. chkRulesInternal consults
 * the cycle and shift controls, verifies and updates every meter, and turns resetter results into
 * meter, cycle or shift resets. The init overloads must run before any check, because they build
 * the meters, the controls and the event history. They can also replay past driving logs day by
 * day with loadingFromLog set. lastStatus, lastStatusTimeMSec, chkList and chkListCopy carry state
 * from one call to the next.
 */
package com.jalriren.rules;

import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.controls.status.StatusEnum;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.Event;
import com.jalriren.local.Terms;
import com.jalriren.rules.CheckResult.Severity;
import com.jalriren.rules.RuleCheckReport.ReportItem;
import com.jalriren.rules.RuleCheckReport.SUMMARY_ITEMS;
import com.jalriren.rules.RuleConfig.MeterNames;
import com.jalriren.rules.RuleConfig.RuleIds;
import com.jalriren.rules.RuleEnum.Status;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class RuleChecker {

    /**
     * Any non-zero value makes displayChkResults log every result, and it starts at 1.
     */
    private int debugMask = 1;
    /**
     * Holds the same meters as meterList, kept as a list so that update, verify and reset can walk
     * all of them in order.
     */
    private ArrayList<TimeMeter> meterArray;

    static final String TAG = RuleChecker.class.getName() ;

    private InitCfg initCfg = new InitCfg();

    private EventHistory eventHistory ;
    /**
     * lastStatus and lastStatusTimeMSec record the last status fed to the meters and its time.
     * Long.MIN_VALUE marks that no status has been recorded yet.
     */
    RuleEnum.Status lastStatus = RuleEnum.Status.OFF_DUTY;
    private long lastStatusTimeMSec = Long.MIN_VALUE;

    private RuleCheckReport ruleCheckReport = null;
    private RuleConfig cfgMgr ;

    private HashMap<RuleConfig.MeterNames, TimeMeter> meterList ;

    private SingletonCoordinator singletonCoordinator;

    public RuleChecker(SingletonCoordinator singletonCoordinator) {
        this.singletonCoordinator = singletonCoordinator;
    }

    private ArrayList<CheckResult> chkList = new ArrayList();
    private CycleControl cycleControl = null;
    private ShiftControl shiftControl = null;

    /**
     * Static, so the value set by the latest chkRules or parseLog call is shared by every
     * RuleChecker instance.
     */
    static boolean needConfirm = false;



    private boolean loadingFromLog = false;
    private long logTimeStamp ;

    /**
     * 8*3600*1000 = 28,800,000 ms, the longest gap processLongSpanEvent allows between replays of
     * one event.
     */
    private long MAX_EVENT_INTERVAL  =  8*3600*1000  ;


    /**
     * Defaults used when init is called without settings: a 7-day cycle, 24-hour shift, Canada,
     * and -1 for an unset cycle index and hours per day.
     */
    public class InitCfg{

        int cycleIdx = -1;
        int cycleDay = 7;
        int workHourPerDay = -1;
        int shiftHour = 24;
        RuleEnum.Country  country = RuleEnum.Country.CANADA ;

    }

    /**
     * Pushes the new status into every meter, then records it as the last status. If a resetter
     * result actually reset a meter and results were pending, the list is cleared and the update
     * runs again, so the meters count the status from their reset state.
     */
    private void updateTimeMeters(ArrayList<CheckResult> chk_list,   RuleEnum.Status new_status , long time_stamp){

        for(TimeMeter meter : meterArray){

            meter.update(chk_list, new_status, time_stamp);

        }

        lastStatus = new_status;
        lastStatusTimeMSec = time_stamp;

        PostChkRet post_ret= postChkResult(chk_list,new_status,time_stamp);
        if(post_ret == PostChkRet.METER_RESET){
            if( chk_list.size()>0 ) {
                RuleUtil.v(TAG, "Meter has been reset!!!!!!!!!!!!!!!!!");
                chk_list.clear();
                updateTimeMeters(chk_list, new_status, time_stamp);
            }
        }

    }

    /**
     * Resets each meter in the given scope and returns true if any meter reported a reset. A
     * cycle-scope reset also resets the cycle control, and that in turn resets the shift control.
     */
    private boolean resetMeters(int scope_mask ){
        boolean reset = false;

        for(TimeMeter meter : meterArray){

            if(meter.reset(scope_mask)) { reset = true ;  }

        }
        if((RuleEnum.MeterScope.CYCLE.bitMask & scope_mask) != 0) {
            RuleUtil.v(TAG, "Cycle Resetter fired, it's goitng to reset cycle");
            resetCycleControl();
        }

        if((RuleEnum.MeterScope.SHIFT.bitMask & scope_mask) != 0){

            RuleUtil.v(TAG,"Shift Resetter fired, It's going to reset shift control");
            resetShiftControl();
        }

        return  reset;
    }



    /**
     * Lets each meter check the new status without committing it, which adds any results to
     * chk_list. Resetter results are then applied the same way as in updateTimeMeters.
     */
    private void chkRuleOnStateChange(ArrayList<CheckResult> chk_list, RuleEnum.Status new_status, long time_stamp){

        for(TimeMeter meter : meterArray){

            meter.verify(chk_list, new_status, time_stamp);

        }
        postChkResult(chk_list,new_status,time_stamp);


    }

    /**
     * Calls the no-argument reset on every meter, unlike resetShiftMeters, which passes only the
     * SHIFT scope mask.
     */
    void resetCycleMeters(){

        RuleUtil.v(TAG,"Cycle gets reset!!!!");

        for(TimeMeter meter : meterArray) {

            meter.reset();
        }

    }
    /**
     * Resets the shift control as well, because a new cycle also starts a new shift. As a result,
     * resetCheckResults runs twice.
     */
    void resetCycleControl(){
        cycleControl.resetControl();
        cycleControl.reset();
        resetCheckResults();
        resetShiftControl();
    }
    void resetShiftMeters(){
        RuleUtil.v(TAG,"Reset Shift meters and control");

        for(TimeMeter meter : meterArray) {

            meter.reset(RuleEnum.MeterScope.SHIFT.bitMask);
        }
    }

    /**
     * Clears the results held by CheckResult as well as both of this checker's lists, so no
     * warning survives a reset.
     */
    void resetCheckResults(){

        CheckResult.resetAll();
        if(chkList != null) chkList.clear();
        if(chkListCopy != null) chkListCopy.clear();

    }

    void resetShiftControl(){

        shiftControl.resetControl();
        shiftControl.reset();
        resetCheckResults();

    }

    enum PostChkRet {OK, METER_RESET};

    /**
     * Removes each result whose rule is a RESETTER and resets the meters in that rule's scope. The
     * loop restarts after every removal because changing the list breaks the running for-each. It
     * returns METER_RESET if any of those resets changed a meter.
     */
    private PostChkRet postChkResult(ArrayList<CheckResult> chk_list, RuleEnum.Status new_status, long time_stamp){

        PostChkRet ret = PostChkRet.OK;

        boolean chk_resetter = true;
        while (chk_resetter) {
            chk_resetter = false;

            for (CheckResult result : chk_list) {
                if (result.ruleId.meterType == RuleEnum.MeterType.RESETTER) {
                    RuleUtil.t(TAG,  result.ruleId.desc + " fired, reset!!!!!");
                    chk_list.remove(result);
                    if(resetMeters(result.ruleId.meterScope.bitMask)) {
                        ret =  PostChkRet.METER_RESET;
                    }
                    chk_resetter = true;
                    break;
                }

            }
        }

        return  ret;


    }

    /**
     * While replaying logs, each result is first tagged with the event time through
     * needLog(logTimeStamp) before it is displayed.
     */
    private void displayChkResults(ArrayList<CheckResult> chk_results){
        if(loadingFromLog){
            for(CheckResult result : chk_results){

                result.needLog(logTimeStamp);
                result.displayInfo();
            }
        }

        if(debugMask != 0){
            RuleUtil.v(TAG,"Check Result -->");
            if(chk_results.isEmpty()) {
                RuleUtil.v(TAG, "No violation");
                return ;
            }
            for(CheckResult result : chk_results){
                result.displayInfo();
            }
        }

     }

    private TimeMeter getTimeMeter(ReportItem r_item){

        MeterNames meter_name = r_item.meterName;
        return  getTimeMeter(meter_name);

    }

    /**
     * Returns null when meters have not been built or the name is unknown. Unlike getMeter, it
     * does not fail before init.
     */
    private TimeMeter getTimeMeter(MeterNames meter_name){

        TimeMeter meter = null;
        if(meterList != null){
            meter = meterList.get(meter_name);
        }

        return meter;
    }

    TimeMeter getMeter(MeterNames meter_name){
        return meterList.get(meter_name);
    }



    /**
     * Matches item_name to a summary key ignoring case, and an unmatched name falls back to
     * CYCLE_ELAPSED. With opt 1 it returns the seconds left before the red limit. Otherwise it
     * returns the total in seconds, for example 5,400,000 ms gives 5400.
     */
    long getSummaryVal(String item_name){
        SUMMARY_ITEMS item_enum = SUMMARY_ITEMS.CYCLE_ELAPSED ;
        for(SUMMARY_ITEMS item : SUMMARY_ITEMS.values()){
            if(item.key.equalsIgnoreCase(item_name)){
                item_enum = item;
                break;
            }
        }

        TimeMeter t_meter = getTimeMeter(item_enum.rptItem);
        long val;
        if(item_enum.opt ==  1){
            val = t_meter.getBase().getDueRedRemainSec();
        }
        else{
            val = t_meter.getBase().getTotal()/1000L;
        }
        return  val;

    }

    /**
     * For each report item that has a meter, sets the elapsed time and the remaining time as the
     * negated red overdue. Driving is further capped by shift-duty time: if 3600 driving and 1800
     * duty remain, 1800 is reported.
     */
    private void generateReport(RuleCheckReport report){

        for(ReportItem r_item : ReportItem.values()){

            TimeReport t_report = report.getTimeReport(r_item);

            TimeMeter meter = getTimeMeter(r_item);
            if(meter != null){
                t_report.timeElapsed = meter.getBase().getTotal();
                int rpt_remained = -meter.getBase().getOverdueRed() ;
                if(r_item == ReportItem.SHIFT_DRIVING){

                    int duty_remained =  -getTimeMeter(ReportItem.SHIFT_DUTY).getBase().getOverdueRed() ;
                    if(duty_remained < rpt_remained)  rpt_remained = duty_remained;
                }
                t_report.timeRemained = rpt_remained;

                t_report.labelTimeRemained= Terms.stringFormatIntList(Terms.TERMS.SF_REMAINING_TIME.getStr(), meter.ruleId.desc.toLowerCase());

            }
            else{
                RuleUtil.v(TAG, r_item + " is empty????");
            }
        }

        generateSummary(report);


    }

    /**
     * Fills the value of each summary item named in the report by looking up its key through
     * getSummaryVal.
     */
    private void generateSummary(RuleCheckReport report){


        for(RuleSummaryItem item: report.summary.items){

            String key = item.name;
            Long value  = getSummaryVal(key);
            item.value = value;
        }


    }

    /**
     * Accepts RED/R and YELLOW/Y in any case; every other name, including empty, yields GREEN.
     */
    Severity getSeverityByName(String name){

        Severity sev = Severity.GREEN;

        switch(name.toUpperCase()){

            case "RED":
            case "R":
                sev = Severity.RED;
                break;
            case "YELLOW":
            case "Y":
                sev = Severity.YELLOW;
                break;

        }

        return  sev;
    }

    RuleId getRuleIdByName(String rule_id_name){
        return RuleIds.getRuleIdByName(rule_id_name);
    }

     /**
      * Names are matched after upper-casing, with space and underscore forms both accepted.
      * Unrecognised names yield Status.NONE.
      */
     Status getStatusByName( String status_name){
        Status status = Status.NONE;
        String upper_case = status_name.toUpperCase();

        switch(upper_case){

            case "DRIVING":
                status = Status.DRIVING;
                break;
            case "ON DUTY":
            case "ON_DUTY":
                status = Status.ON_DUTY;
                break;
            case "OFF DUTY":
            case "OFF_DUTY":
                status = Status.OFF_DUTY;
                break;
            case "SLEEP":
            case "SLEEPING":
                status = Status.SLEEP;
                break;

            case "VIOLATION":
            case "RULE BREAK":
                status = Status.RULE_BREAK;
                break;

            default:
                break;

        }

        return  status;
    }

    /**
     * Builds the report on first use. It reruns chkRules and regenerates the report only when more
     * than 800 ms have passed since the last rebuild, so calls in quick succession get the cached
     * report.
     */
    private RuleCheckReport getReport(Status new_status){

        if(ruleCheckReport == null){
            ruleCheckReport = new RuleCheckReport();
        }

        long time_now  = TimeUtl.getUTCTimeMSec();
        if((time_now - lastRptMilliSec) > 800) {

            ruleCheckReport.updateCheckResult(chkRules(new_status, false, (String)null));

            generateReport(ruleCheckReport);

            lastRptMilliSec = time_now;
        }

        return  ruleCheckReport;
    }

    /**
     * Creates a RuleConfig from initCfg only when none exists. Both meter views come from the same
     * config, so they hold the same meters.
     */
    private void initMeters(){

        if(cfgMgr == null) {
            cfgMgr = new RuleConfig(initCfg);
        }

        meterList = cfgMgr.getMeterList();

        meterArray = cfgMgr.getMeterArray();
    }


    /**
     * A non-null initCfg replaces the stored one and drops the old config, so initMeters builds
     * new meters for it. When a log source is given, the logs are replayed from cycleDay days ago
     * up to today, for example 8 days for cycleDay 7 (cycle 7 down to 0). Afterwards the last
     * replayed event is stretched to one minute before now.
     */
    private void init(RuleLogParsing hawkEyeJSON, InitCfg initCfg){
        RuleUtil.e(TAG,"Rulecheck inited");

        if(initCfg != null) { this.initCfg = initCfg; cfgMgr = null; }
        initMeters();

        cycleControl = new CycleControl(this, this.initCfg.cycleDay);
        shiftControl = new ShiftControl(this, this.initCfg.shiftHour);

        eventHistory = new EventHistory();

        lastParsedLog = null;

        if(hawkEyeJSON != null) {

            Date date = new Date();
            long time_stamp = date.getTime();

            int cycle = this.initCfg.cycleDay;
            loadingFromLog = true;

            while (cycle >= 0) {



                DrivingLog drivingLog  = singletonCoordinator.getDrivingLogForSec((time_stamp - 24*3600*1000 * cycle)/1000);

                parseLog(drivingLog);
                cycle--;
            }
        }

        long ts_now = System.currentTimeMillis() - 60*1000;
        processLongSpanEvent(lastParsedLog, ts_now);

        loadingFromLog = false;

    }

    public void init(RuleLogParsing hawkEyeJSON){
        init(hawkEyeJSON, (InitCfg)null);
    }

    public void init(RuleLogParsing hawkEyeJSON, int cycle_days, String country_name){
        init(hawkEyeJSON, cycle_days, country_name, -1);
    }

    public void init(RuleLogParsing hawkEyeJSON, int cycle_days, int work_hour_per_day, String country_name){
        init(hawkEyeJSON, cycle_days, work_hour_per_day, country_name, -1);
    }

    public void init(RuleLogParsing hawkEyeJSON, int cycle_days, String country_name, int cycle_idx){
        init(hawkEyeJSON, cycle_days, -1, country_name, cycle_idx);
    }

    /**
     * A country name that matches no Country entry, ignoring case, leaves the default of Canada.
     */
    public void init(RuleLogParsing hawkEyeJSON, int cycle_days, int work_hour_per_day, String country_name, int cycle_idx){

        InitCfg init_cfg = new InitCfg();
        init_cfg.cycleDay = cycle_days;
        init_cfg.cycleIdx = cycle_idx;
        init_cfg.workHourPerDay = work_hour_per_day;

        for(RuleEnum.Country ctry : RuleEnum.Country.values()){
            if(ctry.name.equalsIgnoreCase(country_name)){
                init_cfg.country = ctry;
                break;
            }
        }

        init(hawkEyeJSON, init_cfg);
    }

    private boolean isStatusSafe(Status new_status){
        return (new_status == Status.OFF_DUTY | new_status == Status.SLEEP);
    }


    /**
     * Shared list returned by chkRules. Callers get this same object, not a fresh list.
     */
    ArrayList<CheckResult> chkListCopy = new ArrayList<>();

    private final Object chkListLock = new  Object();

    // keeps earlier red results and merges in the current ones
    private ArrayList<CheckResult> getChkListCopy(ArrayList<CheckResult> chkList){

        // Only the merge is done under chkListLock; the returned list can still change afterwards.
        synchronized (chkListLock) {
            if(RuleCheckReport.isCheckResultChanged(chkList, chkListCopy)) {

                if(chkListCopy == null) chkListCopy = new ArrayList<>();

                boolean in_loop = true;
                while (in_loop) {
                    in_loop = false;
                    // Removes one non-red result per pass and restarts, since removing during a
                    // for-each would break the iteration.
                    for (CheckResult result : chkListCopy) {
                        if (result.severity != Severity.RED) {
                            chkListCopy.remove(result);
                            in_loop = true;
                            break;
                        }
                    }
                }

                for (CheckResult chkResult : chkList) {
                    if (!chkListCopy.contains(chkResult)) {
                        chkListCopy.add(chkResult);
                    }
                }
            }
        }

        return chkListCopy;
    }

    private long tsWorkDayTime0 = 0 ;
    private int workDayTime0Offset = 0 ;

    /**
     * Sets the work-day start on first use, and moves it to the start of the new day once a
     * timestamp is at least 86,400,000 ms past it. Earlier timestamps never move it back.
     */
    void adjustWorkDayTime0(long timestamp){

        if(tsWorkDayTime0 == 0){
            tsWorkDayTime0 = TimeUtl.getTimeMilsStartOfDay(timestamp, workDayTime0Offset, 0 );
        }
        else if(timestamp >= (tsWorkDayTime0 + 24*3600*1000)){
            tsWorkDayTime0 = TimeUtl.getTimeMilsStartOfDay(timestamp, workDayTime0Offset, 0 );
        }

    }

    String newWarnMsg = null;

    public ArrayList<CheckResult> chkRules(String new_status_str, boolean confirm, String subStateStr){
        return chkRules(new_status_str, confirm, 0L, subStateStr);
    }

    public ArrayList<CheckResult> chkRules(String new_status_str, boolean confirm, long time_stamp, String subStateName){
        Status new_status = Status.getEnum(new_status_str);
        RuleUtil.v(TAG, new_status_str + " -->new status -->" + new_status);
        return chkRules(new_status, confirm, time_stamp, subStateName);
    }

    public ArrayList<CheckResult> chkRules(Status new_status, boolean confirm, String subStateName){
        return chkRules(new_status, confirm, 0L, subStateName);
    }

    /**
     * A zero timestamp means now, and UNKNOWN means stay in the last status. When the call is
     * skipped, the previous results are returned unchanged. On a status change, the old status is
     * first checked one second before the new time so its meters count up to the switch.
     */
    public ArrayList<CheckResult> chkRules(Status new_status_in , boolean confirm, long time_stamp_in,  String subState){

        needConfirm = confirm ;
        long time_stamp = (time_stamp_in != 0)? time_stamp_in : TimeUtl.getUTCTimeMSec();
        adjustWorkDayTime0(time_stamp);

        Status new_status = (new_status_in != Status.UNKNOWN )? new_status_in : lastStatus;

        ArrayList<CheckResult> chkList = this.chkList;
        ArrayList<CheckResult> chkListCopy = null;

        chkList.clear();
        if(!noNeedToRunInternalChk(time_stamp, new_status)) {

            // The >0 test excludes the Long.MIN_VALUE start marker.
            if(lastStatusTimeMSec>0 && lastStatusTimeMSec < tsWorkDayTime0) {
                // close out the last status at the end of the previous work day
                chkRulesInternal(lastStatus, false, (tsWorkDayTime0 - 1), null);

            }

            boolean status_changed = false;
            if (lastStatus != new_status) {
                long  lastStatusTs = getTimestampForLastStatus(time_stamp);
                if(lastStatusTs != 0){
                    RuleUtil.now("Check last Status:" + lastStatus);
                    chkRulesInternal(lastStatus, false, lastStatusTs, null);
                }
                status_changed = true;
            }

            ArrayList<CheckResult> chk_list = chkRulesInternal(new_status, confirm, time_stamp, subState );

            chk_list = getChkListCopy(chk_list);

            // Starting a shift only restarts the shift control; the shift meters are not reset
            // here.
            if(status_changed & isToStartShift(confirm,chk_list,new_status,subState)){
                RuleUtil.now("It should reset shift controlll....");
                shiftControl.resetControl();
            }

            chkListCopy = chk_list;

        }
        else {
            chkListCopy = this.chkListCopy;
        }
        return  chkListCopy;

    }

    /**
     * Skips rule-break statuses, timestamps older than the last status, and repeats of the same
     * status within the same 500 ms slot. For example, 1000 and 1499 both fall in slot 2 and the
     * second is skipped, while 1500 falls in slot 3 and runs.
     */
    private boolean noNeedToRunInternalChk(long time_stamp, Status new_status){

        boolean no_running = false;

        if(new_status == Status.RULE_BREAK){
            RuleUtil.v("LogCheckResult","Get check result from Log ");
            no_running = true;
        }
        else if(time_stamp < lastStatusTimeMSec)   {
            RuleUtil.v(TAG,"Time out of order, discard this event");
            no_running = true;
        }
        else if(lastStatus == new_status && time_stamp/500 == lastStatusTimeMSec/500){
            RuleUtil.v(TAG, "Called too fast");
            no_running = true;
        }
        return  no_running;

    }


    /**
     * Collects results for which isRedNew(time_stamp, 3000) holds and joins their descriptions
     * with newlines. It then resets those results and removes them from chk_list after the loop,
     * and stores the text in newWarnMsg. It returns null when there are none.
     */
    private String getNewRedWarnings(ArrayList<CheckResult> chk_list, long time_stamp){
        String msg = null;

        ArrayList<CheckResult> new_results = null;
        for(CheckResult result: chk_list){
            if(result.isRedNew(time_stamp,3000)){
                if(new_results == null) new_results = new ArrayList<>();
                new_results.add(result);
                if(msg == null){
                    msg  = result.getSpecDesc();
                }
                else {
                    msg  += "\n" +result.getSpecDesc();
                }
            }
        }

        if(new_results != null) {
            for (CheckResult new_result : new_results){
                new_result.reset();
                chk_list.remove(new_result);
            }
        }

        newWarnMsg = msg;

        return  msg;

    }


    /**
     * Duplicates are detected by identity (==), not equals, so an equal but distinct result is
     * still added.
     */
    protected void addCheckResult(CheckResult result){

        for( CheckResult chk_result : chkList){

            if( chk_result ==  result){
                return ;
            }

        }

        chkList.add(result);


    }

    /**
     * Seeds the last-status time with the first OFF_DUTY seen. With confirm set, new red warnings
     * from the shift control or from verifying a status change return at once. In that case the
     * status is neither added to the history nor fed to the meters. Without confirm, the status is
     * always recorded.
     */
    private ArrayList<CheckResult> chkRulesInternal( Status new_status_in , boolean confirm, long time_stamp_in   ,  String subState){

        ArrayList<CheckResult> chk_list = chkList;


        long time_stamp = time_stamp_in; Status new_status = new_status_in  ;

        if(new_status_in == Status.OFF_DUTY  && lastStatusTimeMSec == Long.MIN_VALUE){
            lastStatusTimeMSec = time_stamp_in;
        }

        // The cycle control's answer is only logged; processing continues either way.
        if(!cycleControl.isGoingOn(new_status, time_stamp, confirm)){

            RuleUtil.d(TAG,"no more process in cycleControL:" + new_status);
        }

        if(!shiftControl.isGoingOn(new_status, time_stamp, confirm) && confirm){
            String msg  = getNewRedWarnings(chk_list, time_stamp);
            if(msg != null) {
                return chk_list;
            }
        }

        if(lastStatus != new_status && confirm){

            chkRuleOnStateChange(chk_list, new_status, time_stamp);
            String msg = getNewRedWarnings(chk_list,time_stamp);
            if(msg != null) {
                return chk_list;
            }

        }


        eventHistory.addStatus(new_status, time_stamp);

        updateTimeMeters(chk_list, new_status, time_stamp);

        displayChkResults(chk_list);

        return  chk_list;
    }


  /**
   * Returns 0 when the last status began at most 1000 ms ago. Otherwise it returns one second
   * before the new time: last 10,000 and new 12,500 gives 11,500.
   */
  long getTimestampForLastStatus(long timestamp) {
      if( timestamp-lastStatusTimeMSec <=1000){
          return 0;
      }
      else {
          return timestamp-1*1000 ;
      }
  }

    /**
     * True only for ON_DUTY with sub-state "Shift Start", ignoring case, when the check was
     * unconfirmed or produced no results.
     */
    private boolean isToStartShift(boolean confirm, ArrayList<CheckResult> chkList, Status new_status, String sub_state_name ){

        return (!confirm || chkList == null || chkList.isEmpty() ) && ( new_status != null) && new_status == Status.ON_DUTY && (sub_state_name != null) && sub_state_name.equalsIgnoreCase("Shift Start");

    }

    /**
     * Builds a report first if none exists. Off duty maps to trip sleep when on a started break.
     * Otherwise it maps to shift sleep if the cycle control allows a shift, or cycle off-duty if
     * not. Sleep maps to trip sleep if the shift control allows a trip, else shift sleep. Statuses
     * with no case, such as NONE, keep TRIP_SLEEP.
     */
    public TimeReport getTimeReport(String current_status, String sub_state){

        TimeReport t_report ;


        if(ruleCheckReport == null){
            getReport();
        }

        ReportItem r_item = ReportItem.TRIP_SLEEP;

        Status c_status = getStatusByName(current_status);
        switch(c_status){

            case OFF_DUTY:
                if (sub_state != null &&  sub_state.equalsIgnoreCase(StatusEnum.SUB_STATE.START_BREAK.getName())){
                    r_item = ReportItem.TRIP_SLEEP;
                }
                else{
                    if(cycleControl.allowShift())
                        r_item = ReportItem.SHIFT_SLEEP;
                    else
                        r_item = ReportItem.CYCLE_OFF_DUTY;
                }


                break;

            case ON_DUTY:
                r_item = ReportItem.SHIFT_DUTY;
                break;

            case SLEEP:
                if(shiftControl.allowTrip())
                    r_item = ReportItem.TRIP_SLEEP;
                else
                    r_item = ReportItem.SHIFT_SLEEP;
                break;

            case DRIVING:
                r_item = ReportItem.SHIFT_DRIVING;
                break;
        }

        t_report = ruleCheckReport.getTimeReport(r_item) ;

        return  t_report;
    }

    /**
     * Returns null for Off Duty and Sleeping without running any check. Other states run a
     * confirmed check and return the new red warning text that check left in newWarnMsg, or null
     * if there is none.
     */
    public String chkManualStateChange(String state_name ,   String sub_state_name){

        String s = null;
        newWarnMsg = null;
        if (!state_name.equalsIgnoreCase("Off Duty") && !state_name.equalsIgnoreCase("Sleeping")) {


            boolean need_confirm =true;
            chkRules(state_name,need_confirm,sub_state_name);
            s = newWarnMsg;
        }

        return s ;

    }

    public synchronized  RuleCheckReport getReport(String state_name){

        Status new_status = getStatusByName(state_name);
        return  getReport(new_status);
    }



    /**
     * Returns 0 when no cycle duty meter exists, for example before init.
     */
    public long getMilliSecCycleLastOnDuty(){

        long  lasttime = 0;
        TimeMeter cycle_m  = getTimeMeter(ReportItem.CYCLE_DUTY);
        if(cycle_m !=null){
            lasttime = cycle_m.getBase().getTimeOnCurrent();
        }
        return  lasttime;

    }



    /**
     * Returns the last report built, without rebuilding it; it is null until a report has been
     * generated.
     */
    public RuleCheckReport getSimpleReportByTime(long timestamp){


        return  ruleCheckReport;
    }

    /**
     * Rebuilds the report, subject to the 800 ms limit, using the last recorded status.
     */
    public RuleCheckReport getReport(){


        return  getReport(lastStatus);
    }

    public int getCountryIdx(String location){

        return  RuleConfig.getCountryIdx(location);


    }

    public int getCycleIdx(int cycle_days, int work_hour_per_day){

        return RuleConfig.getCycleIdx( cycle_days,  work_hour_per_day);
    }

    public int getWorkHourPerDay(){
        return RuleConfig.getWorkHourPerDay();
    }

    public String[] getCountryIdNames(){

        return RuleConfig.getCountryIdNames();

    }

    public String[] getCountryDisplayNames(){

        return RuleConfig.getCountryDisplayNames();

    }

    public String[][] getCountryCycles(){
        return  RuleConfig.getCountryCycles();

    }

    public String[] getCountryCompliants(){

        return  RuleConfig.getCountryCompliants();

    }

    private RuleCountryCfg ruleCountryCfg = null;

    /**
     * Built from RuleConfig on the first call and then cached, so later changes in RuleConfig do
     * not appear here.
     */
    public RuleCountryCfg getCountryCfgs(){

        if(ruleCountryCfg == null){

            ruleCountryCfg = new RuleCountryCfg();
            ruleCountryCfg.countryDisplayNames = RuleConfig.getCountryDisplayNames();
            ruleCountryCfg.countryCycleLabels  = RuleConfig.getCountryCycles();
            ruleCountryCfg.countryIdNames      = RuleConfig.getCountryIdNames();
            ruleCountryCfg.countryCompliants   = RuleConfig.getCountryCompliants();

        }

        return ruleCountryCfg;
    }



    public String getCurrentRuleLabel() {
        return RuleConfig.getRuleLabel() ;
    }

    public String getCurrentLocation() {
        return RuleConfig.getCountryName();

    }

    public EventHistory getEventHistory() {

       return eventHistory;
    }


    /**
     * If lastEvent began more than 8 hours before time_stamp, it is replayed every 8 hours up to
     * time_stamp. For example, a gap of 20 hours gives replays at +8 h and +16 h, which keeps long
     * statuses flowing through the meters and day boundaries.
     */
    private void processLongSpanEvent(Event lastEvent, long time_stamp){

        if(lastEvent != null && time_stamp - lastEvent.getTimeUTCMilliSec() > MAX_EVENT_INTERVAL) {
            RuleUtil.e(TAG, "A " + lastEvent.getName() + "  lasting more than " + MAX_EVENT_INTERVAL / (3600 * 1000) + " hours!!!! as " + (time_stamp - lastEvent.getTimeUTCMilliSec()) / (3600 * 1000));
            long ts0 = lastEvent.getTimeUTCMilliSec() + MAX_EVENT_INTERVAL;
            while (ts0 < time_stamp) {

                checkLogEvent(false, ts0, lastEvent);
                ts0 += MAX_EVENT_INTERVAL;
            }

        }
    }

    long lastRptMilliSec = 0 ;
    /**
     * Last event of the most recent replayed log. It persists across days so that init can extend
     * it up to the present.
     */
    Event lastParsedLog = null;


    /**
     * Replays one day's events unconfirmed, so warnings never stop a status from being recorded.
     * Each event sets logTimeStamp for result tagging, and long gaps are filled first. A switch
     * from off duty to another state re-checks the off-duty event 1 ms earlier.
     */
    private void parseLog(DrivingLog drivingLog) {

        if(drivingLog == null){

            return ;
        }
        boolean confirm = false;
        needConfirm = confirm;

        ArrayList<Event> events = drivingLog.eventsListGetter();

        Event lastEvent = null;


        if (events != null && !events.isEmpty()) {
            for (Event event : events) {
                long time_stamp = event.getTimeUTCMilliSec();
                RuleUtil.v(TAG, "Get Name:" + event.getName() +   " with Date : " + new Date(time_stamp));
                time_stamp = event.getTimeUTCMilliSec();





                logTimeStamp = time_stamp;


                processLongSpanEvent(lastEvent, time_stamp);



                if( !event.isOffDuty() &&  lastEvent!=null && lastEvent.isOffDuty()) {
                    // need to process the off duty event that has been missing;
                    checkLogEvent(false, time_stamp-1, lastEvent);
                }

                checkLogEvent(confirm, time_stamp, event);

                lastEvent = event;

                if(singletonCoordinator.getEventRecorder().hasRuleEventAdded(event)){
                    time_stamp = event.getTimeUTCMilliSec();
                }

            }

        }

        if(lastEvent != null) {
            lastParsedLog = lastEvent;
        }
    }

    /**
     * A null event resets the shift meters and shift control at that time. Otherwise the event's
     * name and sub-state are run through chkRules at the given time.
     */
    private void checkLogEvent(boolean confirm, long time_stamp, Event event){

        ArrayList<CheckResult> chk_list = null;

        if(event == null){
            RuleUtil.e(TAG+" WQL DEBUG","Reset shift meters and control:"+time_stamp);
            resetShiftMeters();
            resetShiftControl();
        }
        else {

            chk_list = chkRules(Status.getEnum(event.getName()), confirm, time_stamp, event.getSubStateName());

            if (needToResetCycle(chk_list)) {
                resetCycleMeters();
                resetCycleControl();
            }
        }

    }


    private boolean needToResetCycle(ArrayList<CheckResult> chk_list){

        boolean reset_cycle = false;

        if(reset_cycle && !chk_list.isEmpty()){

            for(CheckResult result : chk_list){

                if(result.severity == Severity.RED && result.ruleId.meterType == RuleEnum.MeterType.RULE_BREAKER){
                    RuleUtil.v(TAG, "Found rule breaker " + result.ruleId.desc + " in log, reset timers!!!");
                    reset_cycle = true;
                }
            }

        }
        return  reset_cycle;

    }


}
