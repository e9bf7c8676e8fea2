/*
 * Wraps a java.util.Timer that runs one repeating TimerTask. init schedules the task, and
 * updateTimestamp records the last activity time. restart cancels the timer and reschedules the
 * task to run at once, but only when called within period_ms - 1000 ms of that recorded time.
 */
package com.jalriren.controls.utl;

import com.jalriren.rules.TimeUtl;

import java.util.Timer;
import java.util.TimerTask;

public class TaskTimer {

    int period_ms;
    int delay_ms;
    private Timer myTimer;
    TimerTask myTask;
    long timeStamp;



    void cancel(){
        if(myTimer!=null)
            myTimer.cancel();
        // A cancelled Timer cannot be reused, so it is dropped here and init creates a new one.
        myTimer = null;
    }


    public  void init(int delay_ms, int period_ms, TimerTask myTask) {
        this.delay_ms = delay_ms;
        this.period_ms = period_ms;
        myTimer = new Timer();
        this.myTask = myTask;
        this.myTimer.schedule(myTask, delay_ms, period_ms);
    }

    public void updateTimestamp(){
        timeStamp = System.currentTimeMillis();
    }

    public void restart(TimerTask timerTask) {
        long time_now = TimeUtl.getUTCTimeMSec();
        // E.g. with period_ms 5000, a restart within 4000 ms of updateTimestamp reschedules; later
        // calls do nothing.
        if( (time_now - timeStamp) < period_ms-1000 ) {

            if(timerTask == null)
                timerTask = myTask;
            else
                myTask = timerTask;

            // A TimerTask that was already scheduled cannot be scheduled again, so a new wrapper
            // task calls the stored one.
            final TimerTask task = timerTask;
            cancel();
            init(0, period_ms, new TimerTask() {
                @Override
                public void run() {
                    task.run();
                }
            });
            // init stored the wrapper; putting the plain task back stops the next restart from
            // wrapping a wrapper.
            myTask = task;
        }
    }


}
