/*
 * Starts and binds a KBService subclass and hands it a ServiceControl. Subclasses customise it
 * through initServiceControl and onLocalSrvConnected. initService builds the ServiceConnection,
 * lets the subclass create the control, then binds and starts the service, passing the main-task
 * sleep period as an intent extra. When the binder arrives, the control is registered with the
 * service before the subclass hook runs. destroy stops and unbinds the service and drops the
 * control.
 */
package com.jalriren.hawk_android.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.jalriren.controls.ServiceControl;
import com.jalriren.rules.RuleUtil;

public abstract class KBServiceWrapper<T1 extends KBService,T_C extends ServiceControl> {
	
	private final String TAG = KBServiceWrapper.class.getName();
	
	private boolean TEST_DISABLE_SRV = false;
	
	protected Class<T1> tClass;
	
	/**
	 * Sent to the service as its sleep period, so by default the main task pauses 2000 ms, not the
	 * service's own 1000 ms.
	 */
	protected static final int MAIN_TASK_DEF_SLEEP_PERIOD = 2000; 
	protected Context mContext;
	protected T_C mServiceControl;
	protected ServiceConnection mServerConn = null;
	
	protected int mainTaskSleepPeriod = MAIN_TASK_DEF_SLEEP_PERIOD;
	
	public KBServiceWrapper(Class<T1> noImportClass){
		tClass = noImportClass;
	}
	
	public KBServiceWrapper(Class<T1> noImportClass,int mainTaskSleepPeriod ){
		tClass = noImportClass;
		this.mainTaskSleepPeriod = mainTaskSleepPeriod;
	}
	
	public void setmServiceControl(T_C obdCtrl) {
		mServiceControl = obdCtrl;
	}
	
	protected void onLocalSrvConnected(T1 localService) {
		RuleUtil.t(TAG,"Please customize local service");
	}
	
	private void setMainTaskSleepPeriod(int sleepPeriod) {
		this.mainTaskSleepPeriod = sleepPeriod;
	}
	
	private void createServerConn() {
		mServerConn = new ServiceConnection() {
		    @Override
		    public void onServiceConnected(ComponentName className, IBinder service) {
			RuleUtil.t(TAG,"onServiceConnected");
		        KBService.MyLocalBinder binder = (KBService.MyLocalBinder) service;
		       
			 // Unchecked cast: the bound service is assumed to be an instance of tClass.
			 T1 localService = (T1) binder.getService();
	
			    // mServiceControl must be non-null by now, because regSrvControl calls into it;
			    // initServiceControl or setmServiceControl has to have set it.
			    localService.regSrvControl(mServiceControl);

				onLocalSrvConnected(localService);
			    
		    }
	
		    @Override
		    public void onServiceDisconnected(ComponentName className) {
		    	RuleUtil.t(TAG,"onServiceDisconnected");
		    }
		};
	}
	
	private void startLocalService() {
		
		Intent intend=new Intent(mContext, tClass);
		intend.putExtra(KBService.KEY_MAIN_TASK_SLEEP_PERIOD, this.mainTaskSleepPeriod);
		// Binds before starting; BIND_AUTO_CREATE creates the service if needed, and startService
		// then triggers onStartCommand, which starts the main loop.
		mContext.bindService(intend, mServerConn, Context.BIND_AUTO_CREATE);
		try {
			mContext.startService(intend);
		} catch(Exception unexpected_e) {
			Log.e("AppDebug", "Can not start intent in background");
		}
		RuleUtil.t(TAG, "it's to start local service: "+tClass);
	}
	
	private void stopLocalService() {
		
		// mServerConn is non-null only after initService has gone through the connect path;
		// otherwise nothing is stopped.
		if(mServerConn != null) {
		    mContext.stopService(new Intent(mContext, tClass));
		    mContext.unbindService(mServerConn);
		} 
		
	}
	
	
	protected void initServiceControl() {
		RuleUtil.t(TAG,"Please initialize Service Control");
	}
	
	public void initService(Context context) {
		boolean init_on_null_service_control = true;
		initService(context,init_on_null_service_control);
	}
	
	public void initService(Context context,boolean onNullSrvCtrl) { 

		mContext = context;
		// Example: with the default onNullSrvCtrl true, a second initService call after a control
		// exists does nothing; passing false always reconnects and restarts.
		if( (onNullSrvCtrl==false) || (mServiceControl == null) )	{
			if(TEST_DISABLE_SRV) {
				RuleUtil.d(TAG," service is disabled");
			} else { 
				RuleUtil.d(TAG,"it's to create service connection ");
				createServerConn();
				this.initServiceControl();
				startLocalService();
			}
		}
	
	}
	
	/**
	 * Sets the period before delegating, so that the extra sent by startLocalService carries the
	 * new value.
	 */
	public void initService(Context context,int mainTaskSleepPeriod) { 

		setMainTaskSleepPeriod(mainTaskSleepPeriod);
		initService(context);
		
	}
	
	public void initService(Context context,int mainTaskSleepPeriod,boolean initSrvOnNullCtrl) { 

		setMainTaskSleepPeriod(mainTaskSleepPeriod);
		initService(context,initSrvOnNullCtrl);
		
	}
	
	public void destroy() { // must be called before drop the base object.
		stopLocalService();
		mServiceControl = null;
	}
	
	public T_C getServiceControl() {
		return(mServiceControl);
	}
	
	public String getConsoleMsg() {
		
		String msg_display = null;
		
		if(mServiceControl != null) {
			msg_display = mServiceControl.getConsoleMsg();
		}
		
		
		
		return(msg_display);
	}
	
}
