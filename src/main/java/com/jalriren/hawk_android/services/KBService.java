/*
 * Base service that repeatedly runs a subclass's myMainTask on a private HandlerThread, sleeping
 * sleepPeriod ms between runs. onCreate starts the thread and sets the singleton, then calls
 * onMyCreate. Each onStartCommand reads the sleep period from the intent and posts the loop.
 * onDestroy stops the loop and calls onMyDestroy. A wrapper binds through MyLocalBinder and
 * registers a ServiceControl, which gets this service as its delegate.
 */
package com.jalriren.hawk_android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.jalriren.controls.ServiceControl;
import com.jalriren.controls.ServiceDelegate;
import com.jalriren.hawk_android.Singleton;
import com.jalriren.rules.RuleUtil;

/**
 * Base service that runs myMainTask in a loop on its own HandlerThread, started by
 * onStartCommand and ended by onDestroy.
 */
public abstract class KBService extends Service implements ServiceDelegate {
	
	private final String TAG = KBService.class.getName();
	protected ServiceControl serviceControl = null;
    protected final IBinder mBinder = new MyLocalBinder();
    
    /**
     * Links the service and the control both ways, so serviceControl must not be null here.
     */
    public void regSrvControl(ServiceControl serviceControl) {
    	this.serviceControl = serviceControl;
    	this.serviceControl.setSrvDelegate(this);
    }
    
    protected int SLEEP_PERIOD_DEFAULT = 1000;
    protected int sleepPeriod = SLEEP_PERIOD_DEFAULT;
    int mainTaskLoopCounter = 0;
    /**
     * Volatile because onDestroy sets it on the main thread while the loop reads it on the handler
     * thread; the loop sees it only after its current sleep.
     */
    private volatile boolean mainTaskStopped = false;

    int getMainTaskLoopCounter() {
    	return(this.mainTaskLoopCounter);
    }
	/**
	 * An interrupted sleep is only logged, so the caller simply continues early.
	 */
	protected void sleepMilliSec(int milli_sec) {
		try {
			Thread.sleep(milli_sec);
		} catch ( Exception e) {
			RuleUtil.e(TAG, "sleep exception:"+ e.getMessage());
		} 
	}
	
	public abstract void myMainTask();
	
	class MainTaskRunnable implements Runnable {

		
		@Override
		public void run() {

			// Runs until the service is destroyed; the loop occupies the handler thread, so anything
			// posted to mHandler afterwards does not run.
			while(!mainTaskStopped) {
			mainTaskLoopCounter++;
				myMainTask();
				
				RuleUtil.t(TAG, "Main task will sleep "+sleepPeriod);
				sleepMilliSec(sleepPeriod);
			}
		}
		
		
	}
	
	protected Handler mHandler;
	public void postRunnable(Runnable runnable) {
		mHandler.post(runnable);
	}
	
	protected HandlerThread mHandlerThread;
	protected Singleton singleton;
	
    public void onCreate() {
    	// Set before onMyCreate and before any main task, so subclasses can use singleton from the
    	// start.
    	singleton = Singleton.getInstance();
    	super.onCreate();
        
        // Create a new HandlerThread and Handler for it
        mHandlerThread = new HandlerThread("LocalServiceThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    	
    	onMyCreate();
    	
    }
	
	public abstract void onMyCreate();
    
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// The loop ends after its current iteration, and onMyDestroy runs only after the
		// platform's onDestroy.
		mainTaskStopped = true;
		mHandlerThread.quit();
		super.onDestroy();
		onMyDestroy();
	}
	
	public abstract void onMyDestroy();
	
	
    public class MyLocalBinder extends Binder {
    	public KBService getService() {
            return KBService.this;
        }
    }
    
    
    public static final String KEY_MAIN_TASK_SLEEP_PERIOD = "MAIN_TASK_SLEEP_PERIOD";
    @Override 
    public int onStartCommand(Intent intent, int flags, int startid) {
	RuleUtil.t(TAG, " service started!");
	    
	    try {
	    	// If the intent or its extras are missing, the exception is logged and the previous
	    	// period stays, 1000 ms at first. If the extras lack the key, getInt returns 0 and the
	    	// loop runs with no pause.
	    	sleepPeriod = intent.getExtras().getInt(KEY_MAIN_TASK_SLEEP_PERIOD);
	    }catch(Exception e) {
	    	RuleUtil.exception(TAG, "onStartCommand", e);
	    }
	    
	    MainTaskRunnable oper = new MainTaskRunnable();
	    this.postRunnable(oper);
	    
	    // START_STICKY asks the system to restart the service after it is killed.
	    return START_STICKY;
	}  

    
	
}
