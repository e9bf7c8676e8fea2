package com.jalriren.controls.utl.tracker;

import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.json.JSONUtil;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RollingTracker{
    private String TAG = RollingTracker.class.getName();
    /**
     * 604,800,000 ms is one week, which still fits in an int.
     */
    private int DEF_MAXIMUM_HISTORY_PERIOD = 1000 * 60 * 60 * 24 * 7;

    long ts_first;
    long ts_last;
    boolean prevStatus;
    ArrayList<Event> eventList = new ArrayList<>(); 

    //status change points, persisted in the SingletonDataStore
    ArrayList<EventPoint> eventPointList;
    String keyEPList = "EventPoint";

    /**
     * The prefix has to be set before init(), because initEPList() reads keyEPList to restore the
     * saved points.
     */
    public RollingTracker(String key_pre){
        keyPrefix = key_pre;
        keyEPList = keyPrefix + "EventPoints";
        init();
    }

    String keyPrefix;

    protected void init(){
        ts_first = 0;
        initEPList();
    }

    /**
     * Appends "EventPoints" as the constructor does, so the two give the same store key for the
     * same prefix.
     */
    public void setKeyEPList(String key_pre){
        keyEPList = key_pre + "EventPoints";
    }

    void addEvent(boolean status, long tsStart, long tsEnd){
        Event new_event = new Event(status,tsStart, tsEnd);
        eventList.add(new_event);
        RuleUtil.d(TAG, "Add event[" + status + "] tsStart:" + tsStart + " tsEnd:" + tsEnd);
    }

    //convert/parse the json to ts and status for the event point lists
    void rebuildEPListFromJson(String json){
        eventPointList.clear();
        eventList.clear();

        JSONArray jsonArray = JSONUtil.getJSONArray(json);
		for (int i = 0; i < jsonArray.length(); i++){
			try {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                RuleUtil.d(TAG, "jsonObj:" + jsonObject);
                // A missing "ts" gives 0 and a missing "status" gives false, so an incomplete
                // entry still adds a point.
                long ts = 0;
                boolean status = false;
                if(jsonObject.has("ts")){
                    ts = jsonObject.getLong("ts");
                    RuleUtil.d(TAG, "has TS:" + ts);
                }
                if(jsonObject.has("status")){
                    status = jsonObject.getBoolean("status");
                }
                //rebuild the eventpoint list
                //rebuild the eventlist
                addEventPoint(ts, status, false);
			} catch (Exception e) {
				RuleUtil.exception(TAG, "rebuildEPlit", e);
			}
		}
    }

    Event lastEventGetter(){
        return eventList.isEmpty()?null:eventList.get(eventList.size()-1);
    }

    //EventPointList should hold the first eventpoint prev status to start a segment
    void addEventPoint(long ts_start, boolean status, boolean save_ep){
        
        EventPoint eventPoint = null;
        RuleUtil.d(TAG, "EP List size: " + eventPointList.size() + " Add point:" + status);
        if(eventPointList.size()>0){
            eventPoint=eventPointList.get(eventPointList.size()-1);
        }

        eventPointList.add(new EventPoint(ts_start,status));

        // This only happens when an earlier point existed, so lastEventGetter() is non-null here,
        // since every point also added an event.
        if(eventPoint!=null){
            Event lastEvent = lastEventGetter();
            lastEvent.tsEndSetter(ts_start);
        }
        addEvent(status, ts_start,0);

        if(save_ep){
        //save the eventpoint json
        String json_str = epListToJson();

        SingletonCoordinator.getSingletonCoordinator().getSingletonDataStore().saveJsonStr(keyEPList, json_str);
        RuleUtil.d(TAG, "My Debug: EP saved json:" + json_str);

        // Reads back what was just written, which only feeds the log line below.
        json_str = SingletonCoordinator.getSingletonCoordinator().getSingletonDataStore().retrieveJsonStr(keyEPList);
        RuleUtil.d(TAG, "My Debug: EP restored json:" + json_str);
        }
    }

    //create event point json max history = 1 week
    String epListToJson(){
        String json = null;
        int cnt = 0;
        int ep_size = eventPointList.size();
        //will still retain max of 1 week
        for(EventPoint ep:eventPointList){
            // This skips points whose timestamp is before now minus one week.
            if(ep.after(TimeUtl.getUTCTimeMSec()-DEF_MAXIMUM_HISTORY_PERIOD) ) {
                RuleUtil.d(TAG, "outdated event point, no need to save");
                continue;
            }
            if(json == null){
                json = "[";
            }
            json += ep.toJsonStr();
            // Compared against the full list size, so the count only reaches ep_size when no point
            // was skipped.
            if((++cnt) != ep_size) json += ",";//not last element
        }
        if(json != null){
            json += "]";
        }
        // Gives null when the list is empty or every point was skipped.
        return json;
    }

    void initEPList(){
        //init the eventPointList
        if(eventPointList==null){
            eventPointList = new ArrayList<>();
            // Only the first call reads the store, because later calls find the list already
            // allocated.
            String json_str = SingletonCoordinator.getSingletonCoordinator().getSingletonDataStore().retrieveJsonStr(keyEPList);
            if(json_str != null){
                RuleUtil.d(TAG, "MyDebug restore json:" + json_str);
                rebuildEPListFromJson(json_str);
                return;
            } else {
                RuleUtil.d(TAG, "MyDebug restore json null");            }
            return;
        }
    }
    /**
     * Each event ends where the next point starts, and the last event stays open with an end of 0.
     */
    void rebuildEventList(){

        eventList.clear();

        int ep_size = eventPointList.size();
        for(int ep_idx = 0; ep_idx<ep_size;ep_idx++){
            EventPoint ep0 = eventPointList.get(ep_idx);
            EventPoint ep1 = null;
            if(ep_idx<(ep_size-1)){
                ep1 = eventPointList.get(ep_idx+1);
            }
            long ts_end = 0;
            if(ep1!=null) ts_end = ep1.ts;
            addEvent(ep0.status, ep0.ts, ts_end);
        }
    }

    /**
     * ts_first == 0 makes the very first call always record a point, even when status matches the
     * default prevStatus of false.
     */
    public void checkStatus(boolean status, long ts){
        //status change or there is no event yet
        if(prevStatus!=status || ts_first == 0){
            long ts_s = TimeUtl.getUTCTimeMSec(ts);
            boolean save_ep = true;
            addEventPoint(ts_s, status, save_ep);
            prevStatus = status;
            if(ts_first == 0) ts_first = ts_s;
        }
    }

    /**
     * True when tracking started after the window start, so the window holds less history than
     * asked for.
     */
    boolean needNoCheck(long ts_chk_start){
        return (ts_first > ts_chk_start);
    }

    //if accumulated time of certain status greater than the threshold
    public boolean accuTimeGreaterBy(int period_sec, int thld_sec, boolean status){
        // period_sec * 1000 is int arithmetic and overflows above about 2,147,483 seconds.
        int total_time = processList(TimeUtl.getUTCTimeMSec() - period_sec * 1000, status);

        return (total_time > (thld_sec*1000));
    }

    //run and process the list building the accu time of the given status
    int processList(long ts_chk_start, boolean chk_status){
        int total_time = 0;
        int count = 0;
        for(Event event:eventList){
            count++;
            if(!event.isStatus(chk_status)) continue;
            
            // Open events (tsEnd 0) are never skipped, so they count up to the current time.
            if(event.endBefore(ts_chk_start)) continue; //old marks no need to count

            // Each event is clipped to the window start. For example, an event from t=100 to t=500
            // checked from t=300 adds 200.
            total_time += event.getElapseAfter(ts_chk_start);
        }
        RuleUtil.d(TAG, "Total time:" + total_time + " for " + eventList.size());
        return total_time;
    }

    /**
     * A status change point. The saved JSON form uses unquoted keys "ts" and "status", which the
     * rebuild reads back.
     */
    class EventPoint{

        long ts; //ms
        boolean status;

        EventPoint(){

        }

        EventPoint(long ts, boolean status){
            this.ts = ts;
            this.status = status;
        }

        long tsGetter(){
            return TimeUtl.getUTCTimeMSec(ts);
        }

        /**
         * True when the checked time is earlier than this point.
         */
        boolean before(long ts_check){
            long ts_chk = TimeUtl.getUTCTimeMSec(ts_check);
            return (ts_chk < tsGetter());
        }
        boolean at(long ts_check){
            return (tsGetter() == TimeUtl.getUTCTimeMSec(ts_check));
        }
        /**
         * True when the checked time is later than this point.
         */
        boolean after(long ts_check){
            long ts_chk = TimeUtl.getUTCTimeMSec(ts_check);
            return (ts_chk > tsGetter());
        }
        public String toJsonStr(){
            return("{ts:" + ts + ", status:" + status + "}");
        }

    }
    class Event{
        long tsStart; //ms
        long tsEnd; //ms
        boolean status;

        Event(boolean status, long tsstart, long tsend){
            this.status = status;
            this.tsStart = tsstart;
            this.tsEnd = tsend;
        }

        boolean endBefore(long ts_check){
            if(tsEnd == 0) return false;
            return (tsEnd < ts_check);
        }

        //get end of ts, during active event, return current time
        long getTsEnd(){
            return tsEnd == 0?TimeUtl.getUTCTimeMSec():tsEnd;
        }

        void tsEndSetter(long ts){
            tsEnd = TimeUtl.getUTCTimeMSec(ts);
        }
        
        boolean isStatus(boolean status){
            return (this.status == status);
        }

        //till current or end, accu elapse time only after ts_chk no matter this event at/before/after ts_chk
        //if not status, should be filtered before call this method
        //no need to check status here
        int getElapseAfter(long ts_chk_start){
            int ret = 0;

            if(endBefore(ts_chk_start)) {
                RuleUtil.d(TAG, "An old event");
                return ret;
            }

            //now checking ts chk must be before the end
            long ts_s0 = tsStart;

            //has started and till the end of time of check
            if(ts_s0 < ts_chk_start) ts_s0 = ts_chk_start;

            //till the end of history or current
            ret = (int)(getTsEnd() - ts_s0);

            return ret;
        }

        
    }

}
