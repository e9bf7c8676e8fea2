/*
 * Runs the subclass's timerTask repeatedly on a java.util.Timer. startTimer records the delay and
 * period, creates the Timer on first use, and schedules a repeating task. Later calls add more
 * tasks to the same Timer.
 */
package com.jalriren.controls;

import com.jalriren.rules.RuleUtil;

import java.util.Timer;
import java.util.TimerTask;

public abstract class TimerControl {
    private final String TAG = TimerControl.class.getName();
    private Timer timer;
    private int delay;
    private int period;
    public TimerControl(){
        
    }
    public TimerControl(int delay, int period){
        this.delay = delay;
        this.period = period;
    }
    
    public void startTimer(int delay, int period){
        this.delay = delay;
        this.period = period;
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // An exception that escaped run would end the Timer's thread and cancel all its
                // tasks, so it is caught and logged here.
                try{
                    timerTask();
                }catch(Exception e){
                    e.printStackTrace();
                    RuleUtil.t(TAG, " timer is canncelled");
                }
            }
        }, delay, period);        
    }
    
    protected int getPeriod(){
        return this.period;
    }
    
    abstract protected void timerTask();
}
