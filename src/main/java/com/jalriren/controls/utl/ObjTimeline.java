/*
 * Stores objects in a map keyed by a timestamp read from each object by reflection, pruning the
 * oldest entries when the map grows past a limit. Each save can write the newest object through a
 * JSON archiver, but only when the backup timer has expired. Lookup by time returns an exact match
 * or a nearby entry chosen by walking a sorted copy. An empty timeline restores from the archive
 * file at most once. setJsonArchiver must be called before backup or restore can do anything.
 */
package com.jalriren.controls.utl;

import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.controls.intf.JSONArchiveIntf;
import com.jalriren.rules.RuleUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps objects keyed by their timestamp in a HashMap; pruning and lookups walk a sorted copy, so
 * they go in time order. Objects with equal timestamps replace each other.
 */
public class ObjTimeline <Obj_T extends Serializable>{

    final String TAG = ObjTimeline.class.getName();
    /**
     * Pruning starts once size exceeds 250 on insert and cuts the map back to 200.
     */
    int MAX_OBJ_NUM = 250;
    int ALLOWED_OBJ_NUM = 200;
    private HashMap<Long,Obj_T> objHistory = new HashMap<Long,Obj_T>();
    private boolean enableHistory = false;
    private JSONArchiveIntf<Obj_T> jsonArchiver = null;
    private boolean enablePermanent = false;
    /**
     * Cached on the first save and reused for every later object, whatever its class.
     */
    Method getTime = null;
    Field fieldTimestamp = null;
    /**
     * Five minutes in milliseconds; setJsonArchiver replaces it.
     */
    int backupPeriod = 1000*60*5;
    String backFileName = "unknown";
    SimplePollingTimer backupTimer;
    /**
     * Set after the first restore attempt, so an empty timeline restores at most once.
     */
    private boolean triedRestore = false;


    /**
     * Drops the oldest entries until at most ALLOWED_OBJ_NUM remain.
     */
    private synchronized void removeOldObjs(){


        // Iterates an ascending sorted copy while removing from the live map, so the map being
        // changed is never the one iterated. Once size reaches ALLOWED_OBJ_NUM, the remaining
        // entries are skipped.
        Iterator<Map.Entry<Long, Obj_T>> iter = new TreeMap<Long, Obj_T>(objHistory).entrySet().iterator();
        int counter = 0;

        while(iter.hasNext()) {
            Map.Entry<Long, Obj_T> oldEntry = iter.next();
            if(objHistory.size()>ALLOWED_OBJ_NUM) {
                objHistory.remove(oldEntry.getKey());
                RuleUtil.t(TAG, "remove another!!"+counter++);
            }
        }

    }

    public void setJsonArchiver(JSONArchiveIntf<Obj_T> jsonArchiver, String fileName, int backupPeriod) {
        this.jsonArchiver = jsonArchiver;
        this.backFileName = fileName;
        this.backupPeriod = backupPeriod;
        // The timer is created only once, so later calls keep its current state.
        if(backupTimer == null)
            backupTimer = new SimplePollingTimer();
    }

    protected  void backup( ){
        if(jsonArchiver == null) {
            RuleUtil.d(TAG, "no jsonAChiveer, can't backup");
        }
        else {
            // Writes only the newest entry, and only when the timer reports a timeout for
            // backupPeriod. Resetting the timer afterwards starts the next interval.
            if(backupTimer.isTimeout(backupPeriod)) {
                int ret = jsonArchiver.writeJSONtoFileSystem(getTheLastOne(), backFileName);
                RuleUtil.t(TAG, "Back up ret:" + ret);
                backupTimer.reset();

            }
        }

    }

    protected void restore() {
        if(jsonArchiver != null) {

            // A null from the archiver is logged and dropped by saveInHistory. A restored object
            // takes the normal save path, including backup.
            saveInHistory((Obj_T) jsonArchiver.getJSONFileObject(backFileName));
            RuleUtil.t(TAG, "Back up restore ");

        }
        else
            RuleUtil.e(TAG,"jsonArchiver is null");
    }

    /**
     * The timestamp comes from a no-arg getTime() on the object, else from a declared field
     * "timestamp", found by reflection and cached. If any step throws, the object is not stored.
     */
    public void saveInHistory(Obj_T obj){
        if(obj == null) {
            RuleUtil.t(TAG,"obj is null");
            return;
        }

        // Size is checked before inserting, so the map can reach 251 entries before a prune.
        if(objHistory.size()>MAX_OBJ_NUM)
            removeOldObjs();
        Class tClass = obj.getClass();
        long ts = 0;

        try {
                // When the class has no getTime method, getTime stays null, so this lookup repeats
                // on every save and the field path is taken.
                if( getTime == null && fieldTimestamp == null ) {
                    Class[] noparam = {};
                    try {
                        getTime = tClass.getMethod("getTime", noparam);
                    } catch (NoSuchMethodException nsme) {
                        getTime = null;
                    }
                    RuleUtil.t(TAG,"get reflective function");
                }
                if(getTime != null)
                    ts = (Long)getTime.invoke(obj,null);
                else {
                    fieldTimestamp = tClass.getDeclaredField("timestamp");
                    ts = fieldTimestamp.getLong(obj);
                }

                // An equal timestamp overwrites the earlier object.
                objHistory.put(ts, obj);
                RuleUtil.t(TAG," put obj in history: ts--->" + ts);

                backup();

        } catch (Exception e) {
            RuleUtil.e(TAG, "exception in save in history: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * True when c_cur is the first key after timestamp with c_pre before it, or when c_cur lies
     * within 2000 ms on either side.
     */
    private boolean isGoodKey(Map.Entry<Long, Obj_T> c_pre, Map.Entry<Long, Obj_T> c_cur, long timestamp) {
        if(c_pre!=null &&
                c_pre.getKey()<timestamp && c_cur.getKey()>timestamp) {
            return true;
        }

        return (Math.abs(c_cur.getKey() - timestamp) <= 1000*2);
    }

    /**
     * Returns the entry with the newest timestamp. Returns null when the map is empty.
     */
    private Obj_T getTheLastOne(){
        Obj_T res = null;
        if(objHistory.isEmpty())
            return null;

        res = objHistory.get(Collections.max(objHistory.keySet()));

        return res;
    }

    /**
     * Lookup order: exact key; else the oldest entry if timestamp comes before every key; else the
     * first entry, in ascending order, that isGoodKey accepts; else the newest entry if every key
     * is earlier. With keys 1000, 5000 and 9000: 6000 gives 5000 (within 2 s), 7500 gives 9000
     * (bracketed), 500 gives 1000, and 20000 gives 9000.
     */
    public Obj_T getHistoryObj(long timestamp){
        Obj_T obj = null;

        if(objHistory.isEmpty()) {
            if(triedRestore)
                return null;

            restore();
            triedRestore = true;

            if(objHistory.isEmpty())
                return null;
        }

        // Zero asks for the newest entry.
        if(timestamp == 0) {
            obj = getTheLastOne();
        }
        else {
            obj = objHistory.get(timestamp);
            if (obj == null) {
                //walk through the list
                boolean first = true;
                Map.Entry<Long, Obj_T> cursor_pre = null;

                for (Map.Entry<Long, Obj_T> cursor : new TreeMap<Long, Obj_T>(objHistory).entrySet()) {
                    if (first) {
                        if (cursor.getKey() > timestamp) {
                            obj = (Obj_T) cursor.getValue();
                            break;
                        }

                        first = false;
                    }

                    if (isGoodKey(cursor_pre, cursor, timestamp)) {
                        obj = (Obj_T) cursor.getValue();

                        break;
                    }
                    cursor_pre = cursor;
                }

                if (obj == null && cursor_pre != null &&
                        cursor_pre.getKey() < timestamp) {
                    obj = cursor_pre.getValue();
                }
            }
        }

        return obj;
    }

    public int getSize(){
        return objHistory.size();
    }

    public void setEnableHistory(boolean enableHistory) {
        this.enableHistory = enableHistory;
    }

    public boolean isEnableHistory() {
        return enableHistory;
    }
}
