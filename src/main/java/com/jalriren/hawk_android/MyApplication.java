/*
 * Starts up the whole app process: it sets up crash reporting, image and font libraries, a local
 * Couchbase Lite database and the shared Singleton, then starts repeating background jobs. The
 * jobs send logs and locations, check sync and dispatches, fetch equipment, upload photos and keep
 * a chat websocket open. All of them except the optional location-service job do work only when
 * isToSync() says the user is registered and not signed out. It also acts as the
 * ChatControlAdapter, passing chat preferences, messages and flags to the Singleton and websocket
 * traffic to ChatControl. onCreate must run initApp before initTimers, because the timers read the
 * Singleton and database that initApp sets up.
 */
package com.jalriren.hawk_android;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseOptions;
import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.util.Log;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalriren.controls.ChatControl;
import com.jalriren.controls.ChatControlAdapter;
import com.jalriren.controls.utl.TaskTimer;
import com.jalriren.helpers.FileHelper;
import com.jalriren.photos.PhotoUploader;
import com.jalriren.rules.RuleUtil;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Acts as the APISync listener for sync callbacks and as the ChatControlAdapter, so ChatControl
 * reaches preferences, the Singleton and the websocket through this one object.
 */
public class MyApplication extends MultiDexApplication
        implements APISync.Listener, ChatControlAdapter {
    static final boolean TEST_USE_STAGING_SERVER = false;
    /**
     * When true, APIRoute points at the development localhost, analytics runs as a dry run,
     * Crashlytics is skipped and isToSimuDebug can return true.
     */
    public final static Boolean RUN_IN_DEVELOPMENT_MODE = false;
    public static String SIMU_DEBUG_SETTINGS = null;

    public static final String PREFERENCE_FILENAME = "AppLogPrefs";
    public static final String LOCATIONS_FILENAME = "AppLocationPrefs";
    public static final String STRING_SET_NAME = "UpdatedLogFileNames";
    public final String IP_SERVER_HOST = APIConnect.IP_SERVER_HOSTS.IP_SERVER_HOST.toString();
    public final String APIRoute_WEBSOCKET = APIConnect.WEB_SOCKET_HOSTS.PUBLIC_WEB_SOCKET_HOST.toString();
    /**
     * Chosen once when the object is built; with the flag false this is the public server route.
     */
    public final String APIRoute = (RUN_IN_DEVELOPMENT_MODE ?
            APIConnect.WEB_SERVER_HOSTS.DEVELOPMENT_LOCALHOST.toString()
            : APIConnect.WEB_SERVER_HOSTS.PUBLIC_SERVER.toString());

    /**
     * Assigned at the start of onCreate, so getAppContext returns null before then.
     */
    private static Context mAppContext;
    private Database database;
    private Manager manager;
    private Singleton singleton;
    private SecurePreferences securePreferences;
    private MyApplicationPreferences appPrefs;
    private String mapResourcesDirPath;
    private String mapCreatorFilePath;

    private PhotoUploader photoUploader;
    private APISync apiSync;
    private Timer apiSyncTimer;
    private Timer photoUploadTimer;
    private Timer getEquipmentTimer;
    private Timer chatConnectTimer;

    private Timer runKbLocServiceTimer;

    private Tracker mTracker;

    private WebSocketClient mWebSocketClient;

    /**
     * Set in onCreate, so get() returns null until the application has been created.
     */
    private static MyApplication instance;
    static Context mContext;

    private static ChatControl chatControl;

    private static final boolean supportLoadingProgress = false;
    /**
     * Holds the activity last created, started or resumed; any pause clears it, while stop and
     * destroy clear it only if it is that same activity.
     */
    public Activity mCurrentActivity;
    /**
     * Set to true only at the end of initTimers; isRegisteredUser reads it so no timer job uses
     * the Singleton before startup is done.
     */
    boolean initFinished = false;
    ProgressDialog progressDialog = null;
    boolean loadingInProgress = false;

    /**
     * The null check comes before isEmpty so an unset value gives false instead of throwing.
     */
    public static boolean isToSimuDebug() {
        return RUN_IN_DEVELOPMENT_MODE && (SIMU_DEBUG_SETTINGS != null) && !SIMU_DEBUG_SETTINGS.isEmpty();
    }

    public static MyApplication get(){
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install has to run here, before any class from a secondary dex file is loaded;
        // a ClassCastException is reported through RuleUtil instead of crashing startup.
        try {
            super.attachBaseContext(base);
            MultiDex.install(this);
        } catch (ClassCastException c_el)
        {
            RuleUtil.exception("MyAppliction","attachBaseContext",c_el);
        }
    }

    public Database getDatabase() {
        return database;
    }

    public Singleton getSingleton() {
        return singleton;
    }

    /**
     * Creates the Couchbase Lite Manager, then opens or creates the "hawkeye" database with
     * ForestDB storage. If either step fails the error is logged and database stays null, so
     * getDatabase and the Singleton can get null.
     */
    private void initDatabase() {
        String TAG = "16666";
        String DATABASE_NAME = "hawkeye";
        try {
            Manager.enableLogging("CBLite", 6);
            Manager.enableLogging("SyncAsyncTask", 6);
            Manager.enableLogging("Sync", 6);
            Manager.enableLogging("Query", 6);
            Manager.enableLogging("View", 6);
            Manager.enableLogging("Database", 6);
            manager = new Manager(new AndroidContext(this), Manager.DEFAULT_OPTIONS);
        } catch (IOException e) {
            Log.e(TAG, "Cannot create Manager object", e);
            return;
        }

        try {
            DatabaseOptions options = new DatabaseOptions();
            options.setCreate(true);
            options.setStorageType("ForestDB");
            database = manager.openDatabase(DATABASE_NAME, options);
        } catch (CouchbaseLiteException e) {
            Log.e(TAG, "Cannot get Database", e);
        }
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized private Tracker getDefaultTracker() {
        // Created lazily on first use; the method is synchronized so callers on different threads
        // share one tracker. A dry run in development mode keeps hits from being sent.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            if (RUN_IN_DEVELOPMENT_MODE)
                analytics.setDryRun(true);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }


    synchronized public void analyzeScreenHit(String screen_name)
    {
        // A ClassCastException from the analytics calls is reported and swallowed, so a screen hit
        // never breaks the caller.
        try {
            Tracker tracker = getDefaultTracker();
            tracker.setScreenName(screen_name);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (ClassCastException c_ex)
        {
            RuleUtil.exception("MyApplication","analyzeScreenHit",c_ex);
        }
    }

    /**
     * apiSync is assigned in initTimers, so this must only be called after onCreate has finished.
     */
    public void sendDispatches() {
        apiSync.sendDispatches();
    }

    public boolean isInitFinished() {
        return initFinished;
    }

    private boolean isRegisteredUser() {
        // Returns false until initFinished, so the Singleton is not asked anything during startup.
        return initFinished ? singleton.isRegUser() : false;
    }

    private boolean isToSync() {
        // Both checks must pass: a registered user who has signed out gives false, and so does an
        // unregistered user.
        boolean ret = false;
        if (isRegisteredUser())
            ret = isOnline();
        return ret;
    }

    private boolean isOnline() {
        return !singleton.isSignOut();
    }

    /**
     * Builds a new task on every call so resendLogs can hand TaskTimer a fresh one.
     * updateTimestamp runs only after sendLogsAndLocations returns, and any exception is caught so
     * it never leaves the task.
     */
    TimerTask getMyTimerTask() {
        TimerTask myTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (isToSync()) {
                        apiSync.sendLogsAndLocations();
                        mySendLogTimer.updateTimestamp();
                    }
                } catch (Exception e) {
                    RuleUtil.now("WQL Debug SendLogLocMy LogSync task is cancelled");
                    e.printStackTrace();
                }
            }
        };
        return myTimerTask;
    }

    public void resendLogs()
    {
        // Restarts the log timer with a new task instead of reusing the old one.
        mySendLogTimer.restart(getMyTimerTask());
    }

    /**
     * Built with the object, before onCreate, so initTimers can call init on it.
     */
    TaskTimer mySendLogTimer = new TaskTimer();

    public static Context getAppContext() {
        return mAppContext;
    }

    public void dismissLoadingDialog()
    {
        // Acts only if showLoadingProress set the flag (onCreate does this first). It clears the
        // flag, then dismisses the dialog only if one exists.
        if (loadingInProgress)
        {
            loadingInProgress = false;
            if (progressDialog != null)
                progressDialog.dismiss();
            RuleUtil.e("DebugLoading","it should dismiss progress dialog????");

        }
    }

    public void showLoadingProress()
    {
        loadingInProgress = true;
    }

    public static boolean isChatConnected()
    {
        // Static, but reads chatControl, which is first assigned in initTimers.
        return chatControl.isChatConnected();
    }

    public void sendMessage(String s)
    {
        chatControl.sendMessage(s);
    }

    public void closeChatConnecion()
    {
        chatControl.closeChatConnecion();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showLoadingProress();
        // Static context and instance are set before initApp, because initApp and the Singleton
        // read them.
        mAppContext = getApplicationContext();
        mContext = this;
        instance = this;

        registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks()
                {
                    @Override
                    public void onActivityStopped(Activity activity) {
                        if (mCurrentActivity == activity)
                            mCurrentActivity = null;
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        mCurrentActivity = activity;
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        mCurrentActivity = activity;
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        // Clears the current activity on every pause, whatever activity is
                        // pausing.
                        mCurrentActivity = null;
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (mCurrentActivity == activity)
                            mCurrentActivity = null;
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                        mCurrentActivity = activity;
                    }
                }
        );


        // Order matters: initApp builds the database and Singleton that every job in initTimers
        // uses.
        initApp();
        initTimers();
    }

    /**
     * Each java.util.Timer runs on its own thread, so a slow job delays only its own schedule.
     * First runs and periods: logs at 25 s then every 60 s, sync and dispatches at 13 s then 60 s,
     * equipment at 4 s then 30 min, photos at 10 s then 20 s, chat at 5 s then 30 s.
     */
    private void initTimers() {
        TimerTask myTimerTask = getMyTimerTask();
        mySendLogTimer.init(25*1000,60*1000, myTimerTask); //first execution starts 25 secs after the start
        // Created with this object as listener before any timer that calls it is scheduled.
        apiSync = new APISync().initialize(this);
        apiSyncTimer = new Timer();
        apiSyncTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        if (isToSync()) {
                            apiSync.syncCheck();
                            apiSync.sendDispatches();
                        }
                    }
                },
                13*1000, // delay first execution by 13 secs
                60*1000  // run every 60 seconds
        );
        getEquipmentTimer = new Timer();
        getEquipmentTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        if (isToSync()) {
                            apiSync.getEquipment();
                        }
                    }
                },
                4*1000, // delay first execution by 4 secs
                30*60*1000 // run every 30 minutes
        );
        // Built from the Singleton that initApp assigned just before.
        photoUploader = new PhotoUploader(singleton);
        photoUploadTimer = new Timer();
        photoUploadTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        if (isToSync()) {
                            photoUploader.uploadLatestPhoto();
                            photoUploader.syncLatestPhotos();
                        }
                    }
                },
                10*1000, // delay first execution by 10 secs
                20*1000  // run every 20 seconds
        );

        // Must exist before the chat timer and startTimer, since startChatConnection and
        // isChatConnected use it.
        chatControl = new ChatControl(this);
        chatConnectTimer = new Timer();
        chatConnectTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        if (isToSync()) {
                            startChatConnection();
                        }
                    }
                },
                5*1000, // delay first execution by 5 secs
                30*1000  // run every 30 seconds
        );
        chatControl.startTimer(2000,2000); //2 sec first and 2 sec subsequent runs

        // call loggps control 5 seconds later
        Handler handler = new Handler();
        // The Handler belongs to the main thread that runs onCreate, so initLogGPSControl runs
        // there about 5 seconds later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                singleton.initLogGPSControl();
            }
        }, 5000);

        // Created only when the Singleton asks for it, and unlike the other jobs this one runs
        // every 5 seconds without checking isToSync.
        if (singleton.needRunKbService())
        {
            runKbLocServiceTimer = new Timer();
            runKbLocServiceTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            singleton.runKbLocationService();
                        }
                    },
                    5*1000,// delay first execution by 5 secs
                    5*1000  // run every 5 seconds
            );
        }
        initFinished = true;
    }

    private void initApp() {
        // Crash reporting is set up only outside development mode.
        if (!RUN_IN_DEVELOPMENT_MODE)
            Fabric.with(this, new Crashlytics());

        // Uses instance, which onCreate assigns before calling initApp.
        appPrefs = new MyApplicationPreferences(instance);

        Fresco.initialize(mContext);

        CalligraphyConfig.initDefault("fonts/avenir_medium.ttf");

        FileHelper.setFileContext(getAppContext());

        // The database is opened before the Singleton exists, then handed to it directly; it may
        // be null if opening failed.
        initDatabase();

        initSingletons();
        singleton = Singleton.getInstance();
        singleton.database = database;
        securePreferences = singleton.getSecurePreferences();
        RuleUtil.e("DebugLoading","Finish initApp!!!!");
    }

    public void setMapResourcesDirPath(String s)
    {
        this.mapResourcesDirPath = s;
    }

    public String getMapResourcesDirPath()
    {
        return mapResourcesDirPath;
    }
    public String getMapCreatorFilePath()
    {
        return mapCreatorFilePath;
    }

    public void setMapCreatorFilePath(String s)
    {
        mapCreatorFilePath = s;
    }

    public MyApplicationPreferences getAppPrefs() {
        return appPrefs;
    }

    public void setAppPrefs(MyApplicationPreferences appPrefs) {
        this.appPrefs = appPrefs;
    }

    protected void initSingletons() {
        // Protected so a subclass can set up the Singleton another way; initApp calls this before
        // Singleton.getInstance.
        Singleton.initInstance(mContext);
    }

    public ChatControl getChatControl() {
        return chatControl;
    }

    @Override
    public void savePrefString(String key, String val) {
        // The two-argument form writes to secure preferences, while the three-argument form below
        // writes to a named preference file.
        singleton.saveKeyValInSecurePrerence(key, val);
    }

    @Override
    public void savePrefString(String pref_name, String key, String val) {
        singleton.savePrefString(pref_name, key, val);
    }

    @Override
    public String getPrefString(String key) {
        return singleton.getPrefString(key);
    }

    @Override
    public String getPrefString(String pref_name, String key) {
        return singleton.getPrefString(pref_name, key);
    }

    @Override
    public boolean isRegUser() {
        return singleton.isRegUser();
    }

    @Override
    public boolean isRegUserOnline() {
        return singleton.isRegUserOnline();
    }

    @Override
    public boolean supportChatObj() {
        // Reports that chat messages arrive as objects, so chatAddStr is left empty.
        return true;
    }

    @Override
    public void chatAddStr(String str) {
    }

    @Override
    public void chatAddObj(Object obj) {
        // Each object is appended, and the unread flag is overwritten with ChatControl's result
        // for this latest message only.
        singleton.chatMessages.add(obj);
        singleton.hasUnreadChats = chatControl.isUnreadChat(obj, false);
    }

    @Override
    public void chatNotify(String person, String msg) {
        singleton.chatNotify(person, msg);
    }

    @Override
    public boolean isInChatView() {
        return singleton.isViewingChatScreen;
    }

    @Override
    public void setDispatcherOnline(boolean status) {
        singleton.chatDispatcherOnline = status;
    }

    private void startChatConnection() {
        // Connects only when no chat is open. The URL is ChatControl's chat URL for the websocket
        // route, plus the app ID and a slash; for a base "B" and ID "X" it becomes "BX/". Each
        // call replaces mWebSocketClient with a new client.
        if (!isChatConnected()) {
            String url = chatControl.getChatURL(APIRoute_WEBSOCKET);
            url += getUniqueAppID();
            url += "/";
            if (url == null) return;
            URI uri = null;
            try {
                // A malformed URL is logged and the attempt is dropped until the next 30-second
                // run.
                uri = new URI(url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return;
            }
            // Open, message and close events go to ChatControl; errors are only logged.
            mWebSocketClient = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    chatControl.onOpen();
                }

                @Override
                public void onMessage(String s) {
                    chatControl.onMessage(s);
                }

                @Override
                public void onClose(int i, String s, boolean b) {
                    chatControl.onClose(i, s, b);
                }

                @Override
                public void onError(Exception e) {
                    Log.i("Websocket", "Error " + e.getMessage());
                }
            };
            // connect() returns at once and the library opens the socket on its own thread.
            mWebSocketClient.connect();
        }
    }

    @Override
    public void wsSend(String msg) {
        // Does nothing until startChatConnection has created a client.
        if (mWebSocketClient != null)
            mWebSocketClient.send(msg);
    }

    @Override
    public void wsClose() {
        if (mWebSocketClient != null)
            mWebSocketClient.close();
    }

    @Override
    public void sendDispatchesCompleted() {
    }

    @Override
    public void getEquipmentCompleted() {

    }

    @Override
    public void getLogoCompleted() {

    }

    @Override
    public void chatNotifyBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers in this process registered for
        // "chat.UPDATED" get it.
        Intent intent = new Intent("chat.UPDATED");

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.sendBroadcast(intent);
    }

    public String getUniqueAppID()
    {
        String appId;
        if (getAppPrefs().hasPreference("UNIQUE_APP_ID"))
            appId = getAppPrefs().getStringPreference("UNIQUE_APP_ID");
        else {
            appId = UUID.randomUUID().toString();
            getAppPrefs().saveStringPreference("UNIQUE_APP_ID", appId);
        }
        return appId;
    }

}
