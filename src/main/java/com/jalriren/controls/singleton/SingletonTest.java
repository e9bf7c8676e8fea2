/*
 * A Serializable holder for test settings (counter, time-zone offset, start hour and minute, cycle
 * length). saveObj writes it as JSON under its class name. The stamp map, timers and archive are
 * transient, so Java serialization skips them.
 */
package com.jalriren.controls.singleton;

import com.jalriren.controls.ELD.EventRecorder;
import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.controls.intf.JSONArchiveIntf;

import java.io.Serializable;
import java.util.TreeMap;

public class SingletonTest implements Serializable {
    public static final String TAG=SingletonTest.class.getName();

    public int testCnt;
    public int tzOffset;
    public int stHour;
    public int stMin;
    public int cycleLength;

    public transient TreeMap<Long,StampData> treeMap;

    int SAVE_OBJ_INTERVAL=3000;
    /**
     * 1000*60*48 ms is 48 minutes.
     */
    int SAVE_OBJ_MAX_PERIOD=1000*60*48;
    /**
     * 2 880 000 ms divided by a 3000 ms interval gives 960 saves at most.
     */
    int MAX_SAVE_COUNT=SAVE_OBJ_MAX_PERIOD/SAVE_OBJ_INTERVAL;

    private transient boolean needToSaveStampData;
    private transient StampData tempStampData;
    private transient EventRecorder eventRecorder;


    transient SimplePollingTimer objSaveTimer;
    transient JSONArchiveIntf jsonArchiveIntf;

    public void jsonArchiveIntfSetter(JSONArchiveIntf jsonArchiveIntf)
    {
        this.jsonArchiveIntf=jsonArchiveIntf;
    }
    public void saveObj()
    {
        // jsonArchiveIntfSetter must be called first. The object is written under TAG, the fully
        // qualified class name.
        jsonArchiveIntf.writeJSONtoFileSystem(this,TAG);
    }
}
