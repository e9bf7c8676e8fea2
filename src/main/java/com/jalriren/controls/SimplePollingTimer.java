package com.jalriren.controls;

/**
 * Poll-driven stopwatch: callers check isTimeout repeatedly instead of receiving callbacks.
 * tsStart holds either a start time in milliseconds or a sentinel for idle, stopped or forced
 * timeout. Time spent paused is added to pauseDelta and taken out of the elapsed time.
 */
public class SimplePollingTimer {
    final long TS_IDLE = 0;
    final long TS_STOP = -1;
    final long TS_TIMEOUT = -2;
    /**
     * 0 means idle, -1 stopped, -2 forced timeout; any other value is a start time.
     */
    long tsStart = TS_IDLE;
    int pollingCnt = 0;
    int pauseDelta = 0;
    long tsOnPause = 0;
    long tsOnFirstTick = 0;
    public void pause(){
        tsOnPause = System.currentTimeMillis();
    }
    /**
     * If it was never paused, resume starts an idle or stopped timer. Otherwise the pause length
     * is added. Example: started at 1000, paused at 3000, resumed at 5000 gives pauseDelta 2000,
     * so at 8000 the elapsed time is 5000.
     */
    public void resume(){
        if(tsOnPause == 0){
            //if not running yet, start it up
            if(isIdle() || isStopped()){
                start();
            }
        }else{
            pauseDelta += (int)(System.currentTimeMillis() - tsOnPause);
            tsOnPause= 0;
        }
    }
    
    private void resetPause(){
        pauseDelta = 0;
        tsOnPause= 0;
    }

    public void reset(){
        tsStart = TS_IDLE;
        resetPause();
    }

    public void start(){
        tsStart = System.currentTimeMillis();
        resetPause();
    }
    
    public void setTimeout(){
        tsStart = TS_TIMEOUT;
        resetPause();
    }
    
    public void start(long start_time){
        tsStart = start_time;
        resetPause();
    }
    
    public void stop(){
        tsStart = TS_STOP;
        resetPause();
    }
    
    public int getCnt(){
        return pollingCnt;
    }
    
    public boolean isPause(){ 
        return tsOnPause != 0;
    }

    private boolean isTimeOut(){
        return tsStart == TS_TIMEOUT;
    }
    
    public boolean isIdle(){
        return tsStart == TS_IDLE;
    }
    
    public boolean isStopped(){
        return tsStart == TS_STOP;
    }
    
    public boolean isTicking(){
        return !isStopped() && !isIdle() && !isPause();
    }

    public boolean isTimeout(long delay){
        return isTimeout((int)delay);
    }
    
    public boolean isTimeout(int timeout){
        boolean restart = false;
        return isTimeout(timeout, restart);
    }
    
    /**
     * The first call on an idle timer only starts it and returns false. A stopped timer never
     * times out. A forced timeout fires on the next call. auto_restart begins a new interval as
     * soon as the timeout fires.
     */
    public boolean isTimeout(int timeout, boolean auto_restart){
        boolean ret = false;
        if(!isStopped()){            
            if(isIdle()){
                start();
            }else{
                // This counter grows on each poll of a running timer and is never reset by start,
                // stop or reset.
                pollingCnt++;
                if(isTimeOut() || getTimeElapsed() > timeout){
                    if(auto_restart)  start();
                    ret = true;
                }
            }
        }
        return ret;
    }
    
    /**
     * While paused, elapsed time is frozen at the moment of pausing.
     */
    public int getTimeElapsed(){
        return isIdle()|| isStopped()? 0:
            (isPause()?
                    (int)(tsOnPause - tsStart- pauseDelta)
                    :(int)(System.currentTimeMillis() - tsStart - pauseDelta));
    }
    /**
     * Unlike getTimeElapsed, pauses are not subtracted here.
     */
    public long getTimeElapsedSinceStart(){
        return isIdle()|| isStopped()? 0:
               System.currentTimeMillis() - tsStart;
    }
    
    public int getTimeElapsedSec(){
        return getTimeElapsed()/1000;
    }
    
    public String getTimeElapsedStr(){
        int time_passed = getTimeElapsed();
        time_passed /= 1000;
        // Example: 125000 ms gives 125 s, shown as "2m:5s"; under a minute only seconds are shown,
        // as in "42s".
        return time_passed >= 60? (time_passed/60 + "m:" +time_passed%60 +"s"): time_passed + "s";
    }
}
