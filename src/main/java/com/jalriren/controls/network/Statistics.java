/*
 * Measures network traffic since the first nonzero counter reading. Each collect() call reads the
 * cumulative receive and send byte counters from the SingletonIntf and keeps the first nonzero
 * value of each as a baseline. It then rebuilds the received and sent totals as the current
 * reading minus that baseline. The first addThroughput call stamps ts, and collect divides the
 * combined total by the whole seconds since then to build the text that getDebugMsg returns.
 */
package com.jalriren.controls.network;

import com.jalriren.controls.intf.SingletonIntf;
import com.jalriren.rules.TimeUtl;

public class Statistics {
    final String TAG=Statistics.class.getName();

    long ts=0;

    long totalByte;


    long totalRecv;
    long totalSend;

    private void addThroughput(String inout, long len_byte)
    {
        switch (inout)
        {
            case "recv":
                totalRecv+=len_byte;
                break;
            case "send":
                totalSend+=len_byte;
                break;
        }
        // ts is set only once, on the first call, so it marks when counting started and every
        // later average is measured from that moment.
        if (ts==0)
        {
            ts=TimeUtl.getUTCTimeMSec();
        }
        totalByte=totalRecv+totalSend;
    }
    public long getTs()
    {
        return ts;
    }
    long totalAndroidRecv=0;
    long totalAndroidSend=0;
    SingletonIntf singletonIntf;

    public Statistics(SingletonIntf singletonIntf)
    {
        this.singletonIntf=singletonIntf;
    }

    String debugMsg;

    public void collect()
    {
        long total_recv=singletonIntf.getTotalNetworkRxByte();
        if(total_recv!=0)
        {
            // The baseline is taken only from a nonzero reading and only once. Until then a zero
            // reading gives a delta of 0 - 0.
            if (totalAndroidRecv==0)
            {
                totalAndroidRecv=total_recv;
            }
        }

        long total_send=singletonIntf.getTotalNetworkTxByte();
        if(total_send!=0)
        {
            if(totalAndroidSend==0)
            {
                totalAndroidSend=total_send;
            }
        }
        // The totals are reset so that addThroughput rebuilds them from the full delta, not adding
        // each collect's delta onto the last.
        totalRecv=0;
        totalSend=0;
        addThroughput("recv",total_recv-totalAndroidRecv);
        addThroughput("send",total_send-totalAndroidSend);
        debugMsg="total recv:"+totalRecv+" total send:"+totalSend;
        // Elapsed time is cut down to whole seconds. Under one second it is 0, and the average is
        // skipped, which avoids dividing by zero.
        int time_detal=(int)((TimeUtl.getUTCTimeMSec()-ts)/1000);
        if(time_detal>0)
        {
            long avg=totalByte/time_detal;
            // The 20-hour figure is avg*3600*20. For example, 10 B/S gives 720000 B/20hr.
            debugMsg+=" in sec: "+time_detal+" Average: " + avg + " B/S"
                    +" or "+avg*60*60*20+" B/20hr";
        }

    }
    public String getDebugMsg()
    {
        return debugMsg;
    }
}
