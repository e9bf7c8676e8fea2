/*
 * Base class for controls that exchange data with a server. Incoming objects arrive through
 * onRecvSrvObj or putObj and wait in a FIFO queue until popObj removes them. A popped object is
 * remembered as lastObj, used to drop duplicates, and can be saved into an ObjTimeline for later
 * lookup by timestamp. putObj and popObj are synchronized, so server threads and consumers can
 * share the queue. Subclasses supply the outgoing console text and the timer task inherited from
 * TimerControl.
 */
package com.jalriren.controls;

import com.jalriren.controls.intf.ServiceControlIntf;
import com.jalriren.controls.utl.ObjTimeline;
import com.jalriren.rules.RuleUtil;

import java.io.Serializable;
import java.util.ArrayDeque;

public abstract class ServiceControl<Obj_T extends Serializable> extends TimerControl implements ServiceControlIntf{
    private String TAG = ServiceControl.class.getName();
    protected ServiceDelegate srvDelegate;
    private ArrayDeque<Obj_T> srvObjQueue = new ArrayDeque<Obj_T>();
    ObjTimeline<Obj_T> objHistory = new ObjTimeline<Obj_T>();
    //counting how many objects were put in the queue
    private int putCounter = 0;
    String srvMsg;
    private String debugMsg;
    private String infoMsg;
    private String devName; 
    Obj_T lastObj = null;
    
    public void setEnableHistory(boolean benableHistory){
        objHistory.setEnableHistory(benableHistory);
    }
    
    public Obj_T getHistoryObj(long ts){
        return objHistory.getHistoryObj(ts);
    }
    
    public synchronized void putObj(Obj_T obj){
        // Compares against the last popped object, not the last one put, so an equal object still
        // waiting in the queue is accepted again.
        if(lastObj != null && lastObj.equals(obj)){
            //don't do duplicated obj
            RuleUtil.w(TAG, " duplicate object:"+obj);
        }else{
            RuleUtil.t(TAG, "add obj in the end of queue");
            srvObjQueue.add(obj);
            putCounter++;
        }
    }
    
    public int getTotalPut(){
        return putCounter;
    }

    /**
     * Returns null when the queue is empty. The head is saved to history while still queued, then
     * removed, and it becomes the reference for duplicate checks in putObj.
     */
    public synchronized Obj_T popObj(){
        Obj_T ret = null;
        if(!srvObjQueue.isEmpty()){
            lastObj = (Obj_T)srvObjQueue.getFirst();
            if(objHistory.isEnableHistory()){
                RuleUtil.t(TAG, "Try to save in history");
                objHistory.saveInHistory(lastObj);
                RuleUtil.t(TAG, "Total history:"+objHistory.getSize());
            }else{
                RuleUtil.t(TAG, "History disabled");
            }
            ret = srvObjQueue.pop();
        }
        return ret;
    }
    
    public boolean objQueueIsEmpty(){
        return srvObjQueue.isEmpty();
    }
    
    /**
     * Null is ignored so the previous message stays; the debug and info setters below follow the
     * same rule.
     */
    public void setSrvMsg(String new_msg){
        if(new_msg != null){
            srvMsg = new_msg;
        }
    }
    
    public String getSrvMsg(){
        return srvMsg;
    }
    
    public void onSrvOpen(){
        
    }
    
    public String onRecvSrvMsg(String srv_msg){
        //not implemented
        return null;
    }
    
    public String onRecvSrvBytes(byte[] bytes){
        //not implemented
        return null;
    }
    
    public String onRecvSrvBytesWithNum(byte[] bytes, int num_read){
        //not implemented
        return null;
    }

    public void onRecvSrvObj(Obj_T srv_obj){
        putObj(srv_obj);
    }

    /**
     * @return which msg should be send to server from Client/device
     */
    abstract public String getConsoleMsg(); 
        
    
    public void setSrvDelegate(ServiceDelegate delegate){
        srvDelegate = delegate;
    }
    
    public String getDebugMsg(){
        return debugMsg;
    }
    protected void setDebugMsg(String msg){
        if(msg != null){
            debugMsg = msg;
        }
    }
    public String getInfoMsg(){
        return infoMsg;
    }
    
    protected void setInfoMsg(String msg){
        if(msg != null){
            infoMsg = msg;
        }
    }
    
    public void setDevName(String name){
        devName = name;
    }
    
    /**
     * Returns an empty string rather than null when no name has been set.
     */
    public String getDevName(){
        return devName != null? devName:"";
    }
    
}
