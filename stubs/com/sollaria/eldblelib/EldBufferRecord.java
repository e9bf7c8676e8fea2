package com.sollaria.eldblelib;

/**
 * Stand-in for the BLE ELD device library's buffer record (the library is not published): the
 * range of sequence numbers the device holds. Line: "Buffer: startSeqNo,endSeqNo"; -1 is unknown.
 */
public class EldBufferRecord extends EldBroadcast {
    private int startSeqNo;
    private int endSeqNo;

    public int getStartSeqNo() {
        return startSeqNo;
    }

    public int getEndSeqNo() {
        return endSeqNo;
    }

    EldBufferRecord() {
        startSeqNo = -1;
        endSeqNo = -1;
    }

    EldBufferRecord(String broadcastData) {
        super(broadcastData);
        if (this.getRecType() == EldBroadcastTypes.ELD_BUFFER_RECORD) {
            String[] dataList = fieldsOf(broadcastData);
            startSeqNo = (int) longField(dataList, 0);
            endSeqNo = (int) longField(dataList, 1);
        }
    }
}
