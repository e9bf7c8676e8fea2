/*
 * Finds, creates, caches and saves one driving log per day as a JSON file. A request turns a date,
 * with an optional id and time-zone config, into a DayLogCfg through the data store. The
 * DayLogCfg's file name is both the cache key and the archive path. On a cache miss the file is
 * read through JSONArchiveIntf. If no log comes back, a new one is seeded from the nearest log in
 * the previous seven days, written, and read back. saveLog sorts the events, writes the file and
 * queues the log with the data store. rebuildLogsWithTZCfg redistributes the events of a whole
 * cycle after the home-terminal time zone changes.
 */
package com.jalriren.controls.singleton;

import com.jalriren.controls.AOBRD.DayLogCfg;
import com.jalriren.controls.intf.JSONArchiveIntf;
import com.jalriren.controls.intf.ResultCode;
import com.jalriren.controls.intf.SingletonIntf;
import com.jalriren.controls.location.TimeZoneCfg;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.Event;
import com.jalriren.rules.RuleLogParsing;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class HawkEyeJSON implements RuleLogParsing {

    /**
     * Result of one lookup. isNew is true whenever the log did not come from the cache, and
     * getLogForDateWithPIDTZCfg then patches the time zone only in that case.
     */
    private class LogGetResult
    {
        boolean isNew=false;
        DrivingLog drivingLog;
    }

    final String TAG=HawkEyeJSON.class.getName();
    private JSONArchiveIntf jsonArchive=null;
    /**
     * The cache is static, so all instances share it. It is keyed by file name and is cleared only
     * by rebuildLogsWithTZCfg.
     */
    static HashMap<String,DrivingLog> drivingLogHashMap=new HashMap<String, DrivingLog>();

    SingletonCoordinator singletonCoordinator;
    private SingletonIntf singletonIntf;

    public HawkEyeJSON(JSONArchiveIntf jsonArchive,SingletonCoordinator singletonCoordinator,SingletonIntf singletonIntf)
    {
        this.jsonArchive=jsonArchive;
        this.singletonCoordinator=singletonCoordinator;
        this.singletonIntf=singletonIntf;
    }
    void setJsonArchiver(JSONArchiveIntf jsonArchiveIntf)
    {
        jsonArchive = jsonArchiveIntf;
    }

    public DrivingLog logForToday()
    {
        Date date=TimeUtl.getUTCDate(0);
        return getLogForDate(date);
    }
    public DrivingLog logForYesterday()
    {
        // Yesterday is now minus 86 400 000 ms, which is 24 hours.
        Date date=TimeUtl.getUTCDate(TimeUtl.getUTCTimeMSec()-86400000L);
        return getLogForDate(date);
    }




    /**
     * Copies the day's start and end, primary id, time-zone offset, start time, label, DST flag,
     * home-terminal zone and user from the config into the log.
     */
    private void initLogDate(DrivingLog drivingLog,DayLogCfg dayLogCfg)
    {
        drivingLog.date=dayLogCfg.start;
        drivingLog.endDate=dayLogCfg.end;
        drivingLog.primaryID=dayLogCfg.primaryId;
        drivingLog.timeZoneOffset=dayLogCfg.timeZoneOffset;
        drivingLog.stTime24Hr=dayLogCfg.stTime24Hr;
        drivingLog.labelYMD=dayLogCfg.labelYMD;
        drivingLog.observeDST=dayLogCfg.observeDST;
        drivingLog.homeTerminalTZ=dayLogCfg.homeTerminalTZ;
        drivingLog.user=dayLogCfg.user;
    }
    private void clearLogHashMap()
    {
        drivingLogHashMap.clear();
    }
    private DrivingLog getLogByTimestamp(long ts)
    {
        long l=ts;
        // A timestamp of 0 stands for the current time.
        if(ts==0)
        {
            l=TimeUtl.getUTCTimeMSec();
        }
        Date d=new Date(l);
        return getLogForDate(d);
    }
    /**
     * Works in two passes over cycleLength days, counting back from now. The first pass gathers
     * every event from the logs built with the current settings. The events are then sorted, the
     * cache is cleared and the new offset is applied. The second pass empties each day's log and
     * re-adds only the events whose date that log contains.
     */
    public void rebuildLogsWithTZCfg(TimeZoneCfg timeZoneCfg)
    {
        long now_ts=TimeUtl.getUTCTimeMSec();
        long ts=now_ts;
        ArrayList<Event> drivingEvent_list=new ArrayList<Event>();
        for(int i=0;i<singletonCoordinator.getSingletonDataStore().cycleLengthGetter();i++)
        {
            DrivingLog drivingLog=getLogByTimestamp(ts);
            ArrayList<Event> drivingEvents= drivingLog.getEvents();
            for(Event e:drivingEvents)
            {
                drivingEvent_list.add(e);
            }
            ts-=86400000L;
        }
        // Sorting by date means each log gets its events back in chronological order.
        Collections.sort(drivingEvent_list, new Comparator<Event>() {
            @Override
            public int compare(Event drivingEvent, Event drivingEvent2) {
                return drivingEvent.getDate().compareTo(drivingEvent2.getDate());
            }
        });
        // The cache must be cleared before the zone changes and before the second pass. Otherwise
        // getLogByTimestamp would return cached logs that still have the old day boundaries.
        clearLogHashMap();
        singletonCoordinator.getSingletonDataStore().setHomeTerminalTZOnDrivingRule(timeZoneCfg.tzOffsetMinuteGetter());
        ts=now_ts;
        for(int i=0;i<singletonCoordinator.getSingletonDataStore().cycleLengthGetter();i++)
        {
            DrivingLog drivingLog=getLogByTimestamp(ts);
            drivingLog.clearEventList();
            for(Event e:drivingEvent_list)
            {
                if (drivingLog.containsDate(e.getDate()))
                {
                    RuleUtil.now("Add e@" + e.getDate() + " to Log:@" + drivingLog.date);
                    drivingLog.addNewEvent(e);
                }
            }
            // Only logs for which patchedTimeZone(null) returns true are written and queued
            // through saveLog.
            if(drivingLog.patchedTimeZone(null))
            {
                RuleUtil.now("Yes, it has patched log:"+drivingLog.date);
                saveLog(drivingLog,false);
            }
            ts-=86400000L;
        }
    }
    private String getLogFullname(String name)
    {
        // The name passes through unchanged, so the file path equals the cache key.
        return name;
    }
    private LogGetResult logFromJsonFile(String filename)
    {
        LogGetResult ret=new LogGetResult();

        // A log is cached only after a successful read, so a file that failed to load is tried
        // again on the next call.
        DrivingLog drivingLog=drivingLogHashMap.get(filename);
        if (drivingLog==null)
        {
            drivingLog =  (DrivingLog)jsonArchive.getJSONFileObject(getLogFullname(filename));

            if(drivingLog != null)
            {
                RuleUtil.now("WWWWWWWWWW restored from file:"+filename);
                drivingLogHashMap.put(filename, drivingLog);
            }
            else {

                ResultCode.RESULT_OBJ_MAPPER_CODE result=jsonArchive.getResultCode();

                // A missing file or a NONE result needs no sign-out; any other read failure sets
                // the flag, which stays set until the sign-out, whatever other logs are read.
                if (result==ResultCode.RESULT_OBJ_MAPPER_CODE.NO_FILE
                        ||result== ResultCode.RESULT_OBJ_MAPPER_CODE.NONE)
                {
                    RuleUtil.now("WWWWWWWWWWWWW "+result+" no need to sign out when failed to restore file:"+filename);
                }
                else
                {
                    RuleUtil.now("WWWWWWWWWW "+result+" it should prompt to signout..");

                    SingletonCoordinator.getSingletonCoordinator().setNeedSignOut(true);

                }



            }
           // isNew is set on every cache miss, including a failed read that leaves the log null.
           ret.isNew=true;
        }

        ret.drivingLog=drivingLog;
        return ret;
    }


    public DrivingLog logToSendFromJsonFileName(String filename)
    {
        LogGetResult result=logFromJsonFile(filename);
        return result.drivingLog;
    }

    public DrivingLog getLogForDate(Date date)
    {
        return getLogForDateWithPID(date, null);
    }

    public DrivingLog getLogForDateWithPID(Date date_start, String p_id)
    {
        return getLogForDateWithPIDTZCfg(date_start,p_id, null);

    }
    public DrivingLog getLogForDateWithPIDTZCfg(Date date,String p_id, TimeZoneCfg timeZoneCfg)
    {
        DayLogCfg dayLogCfg =singletonCoordinator.getSingletonDataStore().dayLogCfgGetterByTZ(date,p_id,timeZoneCfg);
        String fileName=dayLogCfg.fileNameGetter();

        LogGetResult result=logFromJsonFile(fileName);

        DrivingLog drivingLog=result.drivingLog;

        if (drivingLog==null)
        {
            // The new log is written and then read back through logFromJsonFile, so the caller
            // gets the cached instance. If that second read returns nothing, null is returned.
            drivingLog =  createNewLog(dayLogCfg);
            jsonArchive.writeJSONtoFileSystem(drivingLog,getLogFullname(fileName));

            drivingLog=logFromJsonFile(fileName).drivingLog;
        }
        else
        {
            RuleUtil.t(TAG,"Read driving log from file:"+fileName);
            // The patch is applied only on a log's first load since the cache was last cleared, so
            // a cached log is not rewritten and requeued on every request.
            if (result.isNew && drivingLog.patchedTimeZone(dayLogCfg))
            {
                updateLog(drivingLog);
                RuleUtil.t(TAG,"OK, it should get updated in the server!!!!"+drivingLog.date);
            }
        }
        return drivingLog;
    }
    public void saveLog(DrivingLog drivingLog,boolean check_change_in_today)
    {
        // Events are sorted before writing, so the file holds them in date order. addLogToLoad
        // then queues the saved log with the data store.
        drivingLog.sortEvents();
        jsonArchive.writeJSONtoFileSystem(drivingLog,drivingLog.filename);
        singletonCoordinator.getSingletonDataStore().addLogToLoad(drivingLog);
        RuleUtil.now("DDDDDDDDD yest it should upload log to the server....");
    }

    public void updateLog(DrivingLog drivingLog)
    {
        saveLog(drivingLog,true);
    }
    private DrivingLog createNewLog(DayLogCfg dayLogCfg)
    {
        // labelYMD is used only in the log message. The file is named by fileNameGetter.
        String fileName=dayLogCfg.labelYMD;
        RuleUtil.e("DebugToday", "Create a new log file: " + fileName);
        DrivingLog drivingLog =new DrivingLog().initialize();
        drivingLog.filename=dayLogCfg.fileNameGetter();
        initLogDate(drivingLog,dayLogCfg);
        addDefaultEvent(drivingLog);
        return drivingLog;
    }
    /**
     * Steps back one calendar day at a time from the new log's date, up to seven days. It returns
     * the first log found in the cache or on disk, or null if none of the seven exists. Each miss
     * goes through logFromJsonFile, so a failed read that is not NO_FILE or NONE also sets the
     * sign-out flag.
     */
    private DrivingLog logSampleGetter(DrivingLog new_drivingLog)
    {
        Date log_date= new_drivingLog.date;

        DrivingLog drivingLog;

        Calendar calYesterday = Calendar.getInstance();
        Date curDate= calYesterday.getTime();

        calYesterday.setTime(log_date);

        String filename;
        for (int i = 1; i <= 7; i++)
        {
            calYesterday.add(Calendar.DAY_OF_MONTH, -1);

            curDate= calYesterday.getTime();
            DayLogCfg dayLogCfg=singletonCoordinator.getSingletonDataStore().dayLogCfgGetter(curDate,null);
            filename=dayLogCfg.fileNameGetter();

            LogGetResult result =logFromJsonFile(filename);
            drivingLog= result.drivingLog;
            RuleUtil.e("DebugToday","Get sample:"+filename+" -- "+drivingLog);
            if(drivingLog!=null)
            {
                return drivingLog;
            }
        }

        return null;
    }
    /**
     * Builds the opening event at the log's start, defaulting to Off Duty. When a recent sample
     * log exists, its last event's name, sub-state and coordinates replace that default. Trailers,
     * truck, cycle2, location, co-driver and the starting odometer are also carried over from the
     * sample.
     */
    private void addDefaultEvent(DrivingLog drivingLog)
    {
        Event newEvent=new Event();
        newEvent.name="Off Duty";

        newEvent.setDate(drivingLog.date);
        DrivingLog drivingLogSample= logSampleGetter(drivingLog);

        if(drivingLogSample!=null)
        {
            if(drivingLogSample.trailers!=null)
            {
                for(int i=0; i< drivingLogSample.trailers.size(); i++)
                {
                    drivingLog.trailers.add(drivingLogSample.trailers.get(i));
                }
            }
            drivingLog.truck =drivingLogSample.truck;
            Event lastStatus=drivingLogSample.lastEventGetter();

            if(lastStatus!=null)
            {
                newEvent.name=lastStatus.name;
                newEvent.subStateName=lastStatus.subStateName;
                newEvent.latitude=lastStatus.latitude;
                newEvent.longitude=lastStatus.longitude;
            }
            drivingLog.cycle2=drivingLogSample.cycle2;

            if(drivingLogSample.location!=null) {
                drivingLog.location=drivingLogSample.location;
            }else
            {
                // The coordinator's current location is used only when the sample has none and the
                // string is non-empty.
                String loc= singletonCoordinator.getLocation();
                if(loc!=null && loc.length()>0)
                {
                    drivingLog.location= loc;
                }
            }
            // The co-driver carries over only when the new log is today's and the sample found is
            // yesterday's.
            if (drivingLog.isTodayLog() && drivingLogSample!=null)
            {
                if (drivingLogSample.isYesterdayLog())
                {
                    drivingLog.setCoDriver(drivingLogSample.getCoDriver());
                }

            }
            // The new day's odometer starts where the sample log's odometer ended.
            drivingLog.odoStart=drivingLogSample.getOdoEnd();
        }
        RuleUtil.e("MMMMMMMMMMMMM","new event date:"+newEvent.getDate());
        drivingLog.addEvent(newEvent);
    }
}
