package com.jalriren.controls.utl;

import com.jalriren.rules.RuleUtil;

/* A thread safe ring buffer class */
public class RingBuffer{

    byte [] buf ;
    int bufSize;
    final String TAG= RingBuffer.class.getName();
    int bufReadIdx =0;
    int bufWriteIdx =0;
    int dataAvailable = 0;

    public RingBuffer(int size){
        initRingBuffer(size);
    }

    void initRingBuffer(int size){
        buf = new byte[size];
        bufSize = size;
    }


    /**
     * to is inclusive. The capacity test uses the range length, and a chunk that doesn't fit is
     * dropped entirely, never partly written.
     */
    public synchronized void putData(byte[] in, int from, int to){
        RuleUtil.t(TAG, "Before adding, Data available:"+dataAvailable);
        if((dataAvailable+(to-from+1)) >= bufSize) {
            RuleUtil.e(TAG, "Buffer full, discard this data");
            return;
        }

        for(int i=from;i<=to;i++) {
            buf[bufWriteIdx] = in[i];
            bufWriteIdx++;
            dataAvailable++;
            if (bufWriteIdx >= bufSize)
                bufWriteIdx = 0;
        }

    }

    /*remove the first num data -- update the bufReadIdx*/
    public synchronized void remove(int num){
        int ridx_change;
        // Asking to remove more than is stored just empties the buffer.
        if(num<=dataAvailable){
            ridx_change = num;
            dataAvailable = dataAvailable-num;

        }
        else {
            ridx_change = dataAvailable; // remove all the data
            dataAvailable = 0;

        }
        bufReadIdx+=ridx_change;

        // num never exceeds dataAvailable, which is below bufSize, so one subtraction is enough to
        // wrap.
        if (bufReadIdx>=bufSize)
           bufReadIdx -= bufSize;

        RuleUtil.t(TAG,"after remove, data available:"+dataAvailable);
    }

    /*
        a peek function

     */
    public synchronized byte[] peekData(){
        byte[] data_out;

        if(dataAvailable == 0) {
            data_out = null;
        }
        else {
            data_out = new byte[dataAvailable];
            int data_to_read = dataAvailable;
            int ri = bufReadIdx;
            int i=0;

            while(data_to_read != 0){
                data_out[i++] = buf[ri];
                ri++;
                if (ri>=bufSize)
                    ri = 0;
                data_to_read--;
            }
        }


        return data_out;
    }





}
