/*
 * Keeps the ELD event logs, each one covering a span of time derived from the configured start
 * time and zone offset, and sends each event to the log whose span contains its timestamp. A
 * lookup tries a one-entry cache, then the in-memory list, then the JSON archive; otherwise it
 * builds a new log and seeds it from the nearest earlier loaded log. One EventSequenceIDNumber,
 * raised to the highest lastSeq of any log loaded, hands out sequence numbers across all logs. The
 * archiver, start time and offset should be set before the first lookup, because each log receives
 * them when it is built.
 */
package com.jalriren.controls.ELD;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.DataDictionary.EventSequenceIDNumber;
import com.jalriren.controls.ELD.DataDictionary.StartTime24HourPeriod;
import com.jalriren.controls.ELD.DataDictionary.TimeZoneOffset;
import com.jalriren.controls.ELD.Event.ELDEvent;
import com.jalriren.controls.ELD.Event.ELDEventLog;
import com.jalriren.controls.ELD.Event.ELDStatusEvent;
import com.jalriren.controls.ELD.Report.EventLogTime;
import com.jalriren.controls.intf.JSONArchiveIntf;
import com.jalriren.controls.singleton.StampData;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.util.ArrayList;
import java.util.HashMap;

class EventLogManager {

      /**
       * When this is null, lookups never read a saved log, and every log they return is given a
       * null archiver.
       */
      private JSONArchiveIntf jsonArchiver = null;

      /**
       * Both objects stay null until their setters run; after the first call, the setters update
       * the existing objects in place instead of replacing them.
       */
      private StartTime24HourPeriod startTime24HourPeriod=null;
      private TimeZoneOffset timeZoneOffset=null;

      /**
       * Holds every log loaded or created since the last clearLogs, in the order it was added;
       * nothing here sorts the list.
       */
      private ArrayList<ELDEventLog> logList = new ArrayList<ELDEventLog>();
      /**
       * Cache of the last log returned; getELDEventLog checks it first.
       */
      private ELDEventLog logFound = null;
      /**
       * Shared counter for all logs; it is created from the first loaded log's lastSeq and after
       * that only moves up.
       */
      private EventSequenceIDNumber lastEventSequenceIDNumber=null;


      void setJsonArchiver ( JSONArchiveIntf jsonArchiveIntf ) {
          jsonArchiver = jsonArchiveIntf;
      }

      void setStartTime(int start_hour, int start_minute){
        if(startTime24HourPeriod==null){
            startTime24HourPeriod=new StartTime24HourPeriod(start_hour,start_minute);
        }else{
            startTime24HourPeriod.hourSetter(start_hour);
            startTime24HourPeriod.minuteSetter(start_minute);
        }
      }

      void setTimeZone(int tz_offset){
          if(timeZoneOffset==null)
              timeZoneOffset=new TimeZoneOffset(tz_offset);
          else
              timeZoneOffset.setValue(tz_offset);
      }

    /**
     * Returns the closest loaded log that starts before the given timestamp, or null.
     */
    private ELDEventLog sampleLogByTimestamp(long ts){

        ELDEventLog sample=null;
        // Starting at -20 means only logs whose day difference is -19 to -1 can be chosen.
        int day_diff_min=-20;

        for (ELDEventLog log : logList) {
            int day_diff = log.elTime.dayDifference(ts);
            RuleUtil.d(TAG," day diff:"+day_diff+" for ts:"+ts+" compared to log at:"+log.elTime.start.ts);
            if(day_diff>=0) {
                // We found a log which started after ts and cant be sample log
                RuleUtil.d(TAG,"Found a log "+log.elTime.start.ts+" is "+day_diff+" days after ts:"+ts);
                // The scan stops at the first log that does not start before ts, so an earlier log
                // placed later in the list is never reached.
                break;
            }else if(day_diff>day_diff_min){
                sample=log;
                RuleUtil.d(TAG,"Found a log "+log.elTime.start.ts+" is "+day_diff+" days to ts:"+ts);
                day_diff_min=day_diff;
            }
        }// for

        return sample;
    }

    boolean chkEventByTimestamp(long ts){
        boolean found=false;

        // The lookup loads or creates a log as a side effect, so checking a timestamp outside
        // every loaded log adds a log to logList.
        ELDEventLog eventLog=  getELDEventLog(ts);

        if(eventLog!=null){
            if(eventLog.hasStatusEventByTimestamp(ts)){
                RuleUtil.e(TAG,"Found status event in ELD log");
                found=true;
            }else{
                RuleUtil.e(TAG,"Could not found status evnet for ts:"+ts);
            }
        }

        return found;
    }

      /**************************************************************************
	Returns the log containing the timestamp (0 means now): the cached one,
	one from the list, one read from file, or a newly created one.
       ***************************************************************************/
      ELDEventLog getELDEventLog ( long timestamp ) {
                  long ts = timestamp;
                  // The resolved ts drives the containment checks and the new ELDEventLog, but
                  // EventLogTime below receives the raw timestamp, which may still be 0.
                  if ( ts == 0 ) {
                          ts = TimeUtl.getUTCTimeMSec();
                  } // if ( ts == 0 )
                  // A cache hit skips the list scan; the cache is replaced on every list hit, file
                  // load or creation.
                  if(logFound!=null&&logFound.containsEventForUTCMilli(ts)){
                      RuleUtil.d("EventRec","logFound existed, just use it!!!");
                      return logFound;
                  }
                  for (ELDEventLog log : logList) {
                    // The first log in insertion order that contains ts wins.
                    if(log.containsEventForUTCMilli(ts)) {
                        logFound = log;
                        RuleUtil.d("EventRec","Found it in the list!");
                        return logFound;
                    }
                  } // for

                  EventLogTime eventLogTime = new EventLogTime(timestamp,startTime24HourPeriod,timeZoneOffset);

                  RuleUtil.e(TAG, "1. it should read from file:"+eventLogTime.fileNameGetter());

                  // Before create brand new one - read it from a file
                  logFound = null;
                  // Without an archiver, logFound stays null and a new log is always built.
                  if ( jsonArchiver != null ) {
                      // The archive is looked up by the file name that EventLogTime derives from
                      // the timestamp, start time and offset.
                      logFound = (ELDEventLog)jsonArchiver.getJSONFileObject(eventLogTime.fileNameGetter());
                  } // if
                  boolean newLog=false;
                  if ( logFound == null ) {
                      logFound = new ELDEventLog(ts,startTime24HourPeriod,timeZoneOffset);

                      newLog=true;
                      RuleUtil.e(TAG, "2. Can't read from saved json file, create a new one");
                  } else {
                      RuleUtil.e(TAG, "2. Get it from file -->"+eventLogTime.fileNameGetter());
                  }
                  // Each log, whether loaded or new, receives the current archiver before it is
                  // cached and listed.
                  logFound.setJsonArchiver(jsonArchiver);
                  // The log is appended at the end, so list order follows load order rather than
                  // time order.
                  logList.add(logFound);

                  // The counter only rises: a counter at 40 that meets a log with lastSeq 55 is
                  // updated to 55, and a log with lastSeq 30 changes nothing.
                  if(lastEventSequenceIDNumber==null)
                      lastEventSequenceIDNumber=new EventSequenceIDNumber(logFound.lastSeq);
                  else if(lastEventSequenceIDNumber.value.intValue()<logFound.lastSeq)
                      lastEventSequenceIDNumber.updateSeqNum(logFound.lastSeq);
                  // Only a brand-new log is seeded; a log read from the archive keeps its saved
                  // state.
                  if(newLog) {
                      // take the status from the previous log
                      ELDEventLog sample = sampleLogByTimestamp(ts);

                      ELDEvent st_sample = null;
                      if (sample != null)
                            st_sample = sample.lastStatusEvent();

                      boolean create_first_event=false;
                      if (create_first_event)
                      {
                          // Create a status off duty event at the start of the log
                          ELDStatusEvent statusEvent = new ELDStatusEvent(EventEnum.ERCode.STATUS_OFF_DUTY, logFound.elTime.start.ts);
                          if (st_sample != null) {
                              statusEvent.code = st_sample.code;
                              statusEvent.origin = st_sample.origin;
                          }
                          boolean save_log = true;
                          boolean updateSeq = true;

                          addNewEventListItemInLog(statusEvent, save_log, updateSeq, logFound);
                      }
                      if(sample!=null) {
                          // The new log is seeded from the nearest earlier loaded log found within
                          // the -20 day bound; if there is none, it is left as constructed.
                          logFound.initBySample(sample);
                      }
                  }

                  return logFound;

      } // getELDEventLog


      void clearLogs () {
            // Drops every loaded log and the cache but keeps lastEventSequenceIDNumber, so
            // numbering carries on after a clear.
            logList.clear();
            logFound = null;
      }


      ELDEventLog getTodayELDEventLog() {
            long timestampMSec = 0;	// 0 means use current time

            return getELDEventLog ( timestampMSec );

      } // getTodayELDEventLog

      private void initLastEventSeqNum(){

      }

      int nextSequenceNumber(boolean updateSeq){
          int num=0;

          // With updateSeq false, no number is drawn and 0 is returned, which is the case for
          // addListItem and addOrUpdateListItem.
          if(updateSeq){

              if(lastEventSequenceIDNumber==null){
                  initLastEventSeqNum();
              }

              // addNewEventListItem looks up the log before it gets here, and any successful
              // lookup has created the counter at some point.
              num=lastEventSequenceIDNumber.nextSeqNum();
          }//if(updateSeq)

          return num;
      }

    private int addNewEventListItemInLog (
            ELDEvent new_event, boolean save_log ,boolean updateSeq, ELDEventLog log)
    {
        // The number is assigned before addEvent so the event is stored already carrying it; it is
        // 0 when updateSeq is false.
        int num=nextSequenceNumber(updateSeq);
        new_event.updateSequenceIdNumber(num);
        RuleUtil.d(TAG+" EventRec","Add event "+new_event.dt.ts +"  in log:"+log.logFileNameGetter());
        int event_total = log.addEvent(new_event);
        // Feeds the drawn number back into the shared counter through updateSeqNum, but only when
        // a number was actually drawn.
        if(updateSeq)
            lastEventSequenceIDNumber.updateSeqNum(num);
        // Saving is optional: addListItem and addOrUpdateListItem pass false, and addNewEvent
        // passes its caller's choice.
        if(save_log)
            log.save();
        return event_total;
    } // addNewEventListItemInLog
      private int addNewEventListItem (
            ELDEvent new_event, boolean save_log ,boolean updateSeq)
      {
      // The event's own timestamp picks the log, which is loaded or created here if it is not yet
      // in memory.
      ELDEventLog log=getELDEventLog(new_event.dt.ts);
      int event_total=addNewEventListItemInLog(new_event,save_log,updateSeq,log);
      return event_total;

      } // addNewEventListItem



      /** *************************************************************************
       * Adds the event with a new sequence number.
       * @param new_event
       * @param save_log
       ************************************************************************* */
      void addNewEvent ( ELDEvent new_event, boolean save_log ) {
          // Of the public entry points, only this one draws a sequence number.
          boolean update_seq_num = true;

          addNewEventListItem(new_event, save_log, update_seq_num);

      } // addNewEvent

      void updateEventStatusAnnoLocDescByTimestamp(long ts, HashMap<String, Object> params, StampData stampData, boolean inactive){

          ELDEventLog log= getELDEventLog (ts);
          if(log != null)
              log.updateEventStatusAnnotationByTimestamp(ts, params, stampData, inactive);
          else
              RuleUtil.e(TAG,"Cant find log for ts:"+ts);
      }

      int usrOrderNum(long timestamp,String personId){

          // The order number comes from the log covering timestamp, which is loaded or created
          // first if it is not in memory.
          ELDEventLog log= getELDEventLog (timestamp);

          return log.orderNumberUsr(personId);
      }

      int cvmOrderNum(long timestamp,String pwrNum){
          ELDEventLog log= getELDEventLog (timestamp);

          return log.orderNumberCmv(pwrNum);
      }

      int addListItem (  ELDEvent new_list_item  ) {

          // Neither saves nor numbers: the item is added in memory with sequence number 0, and the
          // log's event total is returned.
          boolean update_seq_num = false;
          boolean save_log = false;

          return addNewEventListItem(new_list_item,  save_log, update_seq_num);

      }

      void addOrUpdateListItem (  ELDEvent list_item ) {
          boolean update_seq_num = false;
          boolean save_log = false;

          // Follows the same unsaved, unnumbered path as addListItem and discards the returned
          // total.
          addNewEventListItem(list_item, save_log, update_seq_num);
      } // addOrUpdateListItem



      void removeListItem ( ELDEvent list_item ) {
            // Removes the event from the log that covers its timestamp; nothing is saved here.
            ELDEventLog log= getELDEventLog(list_item.dt.ts);
            log.removeEvent(list_item);
      } // removeListItem


      void updateListItem ( ELDEvent list_item_w_new_data, int item_idx ) {
                ELDEventLog log= getELDEventLog(list_item_w_new_data.dt.ts);
            RuleUtil.d(TAG+" EventRec","update event "+list_item_w_new_data.dt.ts +" in log:"+log.logFileNameGetter());

          // The log is chosen by the new data's timestamp, so an edit that moves the timestamp
          // into another span targets that other log at item_idx; nothing is saved here.
          log.updateEvent(list_item_w_new_data, item_idx);
      } // updateListItem

      private final String TAG = EventLogManager.class.getName();

} // EventLogManager
