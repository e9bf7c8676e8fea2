/*
 * Collects raw bytes from the OBD service into an 8 KB ring buffer and, on each timer tick,
 * decodes them as a vehicle ID, J1939 packaged data or simple hex data, then publishes the values
 * to the shared data store. timerTask drives the whole cycle: it restores stored data once, drains
 * up to ten frames, asks again for the vehicle ID or the data stream when the tick's frames lack
 * them, pushes data to the store, and finally sends one queued command. Both receive callbacks
 * stamp the last-receive time, which gates the data-store update, the sync check and the console
 * text.
 */
package com.jalriren.controls.OBD;

import com.jalriren.controls.OBD.packaged.OBDJ1939PackagedData;
import com.jalriren.controls.OBD.simple.OBDSimple;
import com.jalriren.controls.ServiceControl;
import com.jalriren.controls.ServiceDelegate;
import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.controls.singleton.OBDTimedData;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.controls.utl.RingBuffer;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

public class OBDControl extends ServiceControl<ObdMsg> {
    final String TAG = OBDControl.class.getName();

    private String mLastMsgReceived;
    private long mTimestampLastMsgReceived = 0;

    private OBD_TRANSFER_MODE obdTransferMode = OBD_TRANSFER_MODE.OBD_PACKAGE_DATA_HEX;

    ServiceDelegate serviceDelegateGetter() { return srvDelegate; }
    SingletonDataStore singletonDataStore = null;

    public OBDControl() {
    }

    OBDCmd obdCmd = new OBDCmd(this);
    OBDSimple obdSimple = new OBDSimple();
    OBDTimedData obdTimedData = new OBDTimedData(0);
    final int MAX_NUM_PER_TASK_LOOP = 5;

    public void setSingletonDataStore(SingletonDataStore singletonDataStore) {
        this.singletonDataStore = singletonDataStore;
    }

    /**
     * J1939 data takes priority; simple data is applied only when the J1939 update reports nothing
     * updated.
     */
    private synchronized void updateOBDTimedData(long timestamp) {
        boolean updated = false;
        if (obdj1939PackagedData != null) {
            updated = obdj1939PackagedData.updateOBDTimedData(obdTimedData, timestamp);
            RuleUtil.d("SingletonMotion", "update j1939:" + updated);
            obdj1939PackagedData.updateTellTaleStatus();
            obdj1939PackagedData.updateCruiseControlStatus();
        }
        if (!updated && obdSimple != null) {
            obdSimple.updateOBDTimedData(obdTimedData);
        }
    }
    private void updateSingleDataStore() {
        if (singletonDataStore != null) {
            long timestamp = tsLastMsgReceivedGetter();
            // A zero timestamp means nothing has been received yet, so only the existing timed
            // data is pushed to the store.
            if (timestamp != 0) {
                updateOBDTimedData(timestamp);
            }
            singletonDataStore.updateOBDData(obdTimedData);
        }
    }

    SimplePollingTimer packageDataTimer = new SimplePollingTimer();

    private boolean obdDataInited = false;

    @Override
    protected void timerTask() {
        // Restoring is done on the first tick, not in the constructor, because the data store is
        // injected later through setSingletonDataStore.
        if (!obdDataInited) {
            initOBDData();
            obdDataInited = true;
        }
        int ret_mask = loopThroughRingBuffer();
        // A non-zero mask means at least one frame decoded this tick; a tick that found only an
        // empty buffer or bad data asks for nothing.
        if (ret_mask != 0) {
            if (vehicleID.isInvalid()) {
                obdCmd.wantToSendCmd(OBDCmd.OBD_CMD.OBD_REQ_VHICLE_ID);
            }
            // In the default packaged mode this branch is always taken: the packaged stream is
            // requested again only when no packaged frame arrived this tick, and each packaged
            // frame restarts packageDataTimer.
            if (isTransferMode(OBD_TRANSFER_MODE.OBD_PACKAGE_DATA_HEX) || packageDataTimer.isTimeout(10000)) {
                if (!PROCESS_RB_RET.maskHasRet(ret_mask, PROCESS_RB_RET.PACKAGED_DATA)) {
                    obdCmd.wantToSendCmd(OBDCmd.OBD_CMD.OBD_START_SEND_PACKAING_DATA);
                }
                else {
                    packageDataTimer.start();
                }
            } else {
                if (!PROCESS_RB_RET.maskHasRet(ret_mask, PROCESS_RB_RET.SIMPLE_DATA)) {
                    obdCmd.wantToSendCmd(OBDCmd.OBD_CMD.OBD_SEND_SIMPLE_DATA);
                }
            }
        }
        updateSingleDataStore();
        obdCmd.sendCmd();
    }

    private int loopThroughRingBuffer() {
        int ret = 0;
        // stop when rb is empty or its data is bad

        PROCESS_RB_RET rb_ret;
        // At most ten frames per tick keep one call short; the loop also stops at the first EMPTY
        // or BAD_DATA result.
        int cnt = 0;
        do {
            rb_ret = processRingBuffer();
            if (rb_ret == PROCESS_RB_RET.EMPTY || rb_ret == PROCESS_RB_RET.BAD_DATA) {
                break;
            }

            // For example VID then PACKAGED_DATA sets bits 2 and 4, giving mask 6.
            ret  = PROCESS_RB_RET.updateRetMask(ret, rb_ret);
            RuleUtil.t(TAG, "processs ringbuffer ret:" + rb_ret);

        } while (++cnt < 10);

        return ret;
    }

    private void initOBDData() {
        if (singletonDataStore != null) {
            singletonDataStore.restoreOBDData(obdTimedData);
        } else {
            RuleUtil.e(TAG, "singletonDataStore is null!!!!");
        }
    }

    OBDSimpleData workOBDSimpleDataGetter () {
        return null;
    }

    @Override
    public void onSrvOpen() {
        // Streaming starts as soon as the service opens, through doCmd directly, so the queue and
        // the 4 s throttle do not apply.
        obdCmd.doCmd(OBDCmd.OBD_CMD.OBD_START_SEND_PACKAING_DATA);
    }

    void putMsg(String msg) {
        ObdMsg obdMsg = new ObdMsg(msg);
        putObj(obdMsg);
    }
    private boolean isTransferMode(OBD_TRANSFER_MODE mode) {
        return obdTransferMode == mode;
    }

    void tsLastMsgReceivedSetter(long ts) {
        mTimestampLastMsgReceived = TimeUtl.getUTCTimeMSec(ts);
    }
    long tsLastMsgReceivedGetter() {
        return mTimestampLastMsgReceived;
    }

    @Override
    public String onRecvSrvMsg(final String msg) {
        // The filtered text is kept for display when it is non-empty, otherwise the raw message;
        // the raw message is always queued.
        String filter_msg = OBDSimpleDataAscii.getFilteredMsg(msg);
        if (filter_msg == null || filter_msg.isEmpty()) {
            mLastMsgReceived = msg;
        } else {
            mLastMsgReceived = filter_msg;
        }

        tsLastMsgReceivedSetter(0);//use current time

        putMsg(msg);
        return filter_msg;
    }

    enum OBD_TRANSFER_MODE {
        OBD_SIMPLE_DATA_ASCII,
        OBD_SIMPLE_DATA_HEX,
        OBD_PACKAGE_DATA_HEX
    }

    public enum PROCESS_RB_RET {
        EMPTY,
        VID,
        PACKAGED_DATA,
        SIMPLE_DATA,
        BAD_DATA;

        static int retBitMask(PROCESS_RB_RET ret_enum) {
            // Bits follow declaration order: EMPTY 1, VID 2, PACKAGED_DATA 4, SIMPLE_DATA 8,
            // BAD_DATA 16, so reordering the constants changes every mask.
            return 1 << ret_enum.ordinal();
        }

        static int updateRetMask(int ret_mask, PROCESS_RB_RET ret_enum) {
            return retBitMask(ret_enum) | ret_mask;
        }
        static boolean maskHasRet(int ret_mask,PROCESS_RB_RET ret_enum) {
            return (retBitMask(ret_enum) & ret_mask) != 0;
        }
    }

    RingBuffer ringBuffer = new RingBuffer(8*1024);

    OBDJ1939PackagedData obdj1939PackagedData = new OBDJ1939PackagedData();
    OBDVehicleID vehicleID = new OBDVehicleID();



    @Override
    public String onRecvSrvBytesWithNum(byte[] buff, int num_read) {
        if (num_read > 0) {
            tsLastMsgReceivedSetter(0);//use current time
            ringBuffer.putData(buff, 0, num_read-1);
        }

        return "OK";
    }



    PROCESS_RB_RET processRingBuffer() {
        // When the buffer is empty and the coordinator asks for simulation, simulated J1939 bytes
        // stand in and refresh the receive time.
        byte[] buff = ringBuffer.peekData();
        if (buff == null) {
            if (singletonDataStore.singletonCoordinatorGetter().isSimulateOBD()) {
                buff = obdj1939PackagedData.getSimulateData(singletonDataStore);
                if (buff != null) {
                    tsLastMsgReceivedSetter(0);//use current time
                }
            }
        }
        if (buff == null) {
            RuleUtil.t(TAG, "RingBuffer is empty");
            return PROCESS_RB_RET.EMPTY;
        }

        PROCESS_RB_RET ret;
        // Decoding tries the vehicle ID first while one is needed, then J1939, then simple hex;
        // each success removes exactly the bytes it used.
        if (vehicleID.needToCheckVID()) {
            int byte_used = vehicleID.decode(buff);
            if (byte_used > 0) {
                // Only a valid decoded ID is pushed to the data store, but the bytes are consumed
                // either way.
                if (!vehicleID.isInvalid()) {
                    singletonDataStore.updateVid(vehicleID.vehicleID);
                }
                ringBuffer.remove(byte_used);
                return PROCESS_RB_RET.VID;
            }
        }

        {
            int byte_used = obdj1939PackagedData.decode(buff, buff.length);
            if (byte_used > 0) {
                ringBuffer.remove(byte_used);
                ret = PROCESS_RB_RET.PACKAGED_DATA;
            } else {
                int num_used = OBDSimpleDataHex.decode(buff, 0);
                if (num_used > 0) {
                    OBDSimpleData obdData = OBDSimpleDataHex.getObdSimpleData();
                    obdSimple.updateLastObdData(obdData);
                    ringBuffer.remove(num_used);
                    ret = PROCESS_RB_RET.SIMPLE_DATA;
                } else {
                    // Bad data removes nothing from the buffer, so the same bytes are examined
                    // again on the next tick.
                    RuleUtil.d(TAG, "Bad Data:" + OBDSimpleDataHex.bytesToHex(buff));
                    ret = PROCESS_RB_RET.BAD_DATA;
                }
            }
        }

        return ret;
    }


    private boolean hasReceivedObdMsg() { return mTimestampLastMsgReceived != 0; }

    @Override
    public String getDevName() {
        if (singletonDataStore.singletonCoordinatorGetter().isSimulateOBD()) {
            return "SIMU";
        }
        return super.getDevName();
    }

    @Override
    synchronized public String getConsoleMsg() {
        String status_msg;
        // Before any message arrives the service's own status text is shown instead of OBD data.
        if (hasReceivedObdMsg()) {
            String data_str = TimeUtl.getDateStrFromUTCSec(mTimestampLastMsgReceived);
            if (isTransferMode(OBD_TRANSFER_MODE.OBD_PACKAGE_DATA_HEX)) {
                status_msg = this.getDevName() + obdj1939PackagedData.getProtocol() + " PkgOBD: " + data_str + obdj1939PackagedData.getConsoleMsg();
            } else {
                status_msg = this.getDevName() + " SimpleOBD:" + obdSimple.getConsoleMsg();
            }
            if (singletonDataStore.singletonCoordinatorGetter().debugMsgGetter() != null) {
                status_msg += singletonDataStore.singletonCoordinatorGetter().debugMsgGetter();
            }
        }
        else {
            status_msg = getSrvMsg();
        }

        return status_msg;
    }

    /**
     * Returns true only when a message has been received and ts lies within 5 s of the last
     * receive time.
     */
    public boolean isOBDInSync(long ts) {
        boolean in_sync = false;
        long ts_recv_msg = tsLastMsgReceivedGetter();
        final int MSEC_TO_START_SYNC = 5*1000;
        if (ts_recv_msg != 0) {
            if (TimeUtl.areTimestampsWithinRagne(ts, ts_recv_msg, MSEC_TO_START_SYNC)) {
                in_sync = true;
            }
        }
        return in_sync;
    }
}
