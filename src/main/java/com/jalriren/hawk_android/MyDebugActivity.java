/*
 * Debug screen that reads and edits time settings in the shared Singleton data store, switches
 * simulation items and the simulation case on the shared coordinator, and shows speed and free
 * storage on a timer. onCreate binds the views and listeners, starts the self-rescheduling refresh
 * on myHandler and builds the App Indexing client last. onStart and onStop then bracket an App
 * Indexing view action on that client, so onCreate must run first. The two buttons named for
 * temperature conversion run test and test2 instead. The first prints day-log settings computed
 * with DST observation off and then on. The second writes the entered offset and day start back to
 * the data store.
 */
package com.jalriren.hawk_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jalriren.controls.AOBRD.DayLogCfg;
import com.jalriren.controls.ELD.Event.ELDEventLog;
import com.jalriren.helpers.FileHelper;
import com.jalriren.helpers.wsdlsoap.AsyncTaskListener;
import com.jalriren.helpers.wsdlsoap.ConvertTemperatureTask;
import com.jalriren.rules.TimeUtl;

import java.util.Date;

public class MyDebugActivity extends Activity implements AsyncTaskListener {

    // Client for the App Indexing API.
    private GoogleApiClient client;

    private View btnCToF;
    private View btnFToC;
    private TextView textConverted;
    private EditText input;

    private RadioGroup testCaseGroup;

    /**
     * Chooses the wording in callBackStringDataFromAsyncTask: 0 labels the input as Celsius,
     * anything else as Fahrenheit. Only onCToFClick assigns it, to 0, and only after test output
     * is not shown.
     */
    private int convertStyle;
    // 0 : CToF, 1:FToC

    //Case: new button gsonTest
    private Button gsonTest;
    private TextView gsonText;

    private Button home;

    // check boxes for the simulation switches
    private CheckBox simuLoc;
    private CheckBox simuOBD;
    private CheckBox simuEng;
    private CheckBox simuMil;

    /**
     * Shared application state: singletonDataStore for settings and time values,
     * singletonCoordinator for simulation switches, and the event recorder for the ELD report.
     */
    private Singleton singleton;

    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity, the UI
     * thread, which lets updateTimerMethod set debugMessage directly.
     */
    private Handler myHandler = new Handler();

    // Refreshes the debug message, re-posting itself every 4 sec
    private Runnable updateTimerMethod = new Runnable() {

        long uptime ;

        public void run() {

            uptime = SystemClock.uptimeMillis();
            // The next run is posted on the uptime clock that postAtTime expects, before the text
            // is set. The cycle repeats until onDestroy removes the pending post.
            myHandler.postAtTime(this, uptime + 2 * 2000);
            //now run the function to change textbox content here
            debugMessage.setText(getDebugMessage());
        }

    };

    private TextView debugMessage;

    //ELD Report
    private TextView eldReport;
    private Button getELDReport;

    @Override
    public void onStart() {
        super.onStart();

        // Connect must come before AppIndexApi.start, which uses the connected client.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "MyDebug Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.jalriren.hawk_android/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }
    @Override
    protected void onDestroy() {
        // the debug message stops refreshing with the screen
        myHandler.removeCallbacks(updateTimerMethod);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "MyDebug Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.jalriren.hawk_android/http/host/path")
        );
        // The action passed to end carries the same title and URIs as the one started in onStart.
        // It is ended before the client disconnects.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before the views because the two fields below are filled from its data store.
        singleton = Singleton.getInstance();


        setContentView(R.layout.my_debug);
        btnCToF = findViewById(R.id.btn_c_to_f);
        btnFToC = findViewById(R.id.btn_f_to_c);
        textConverted = (TextView)findViewById(R.id.txt_converted);
        input = (EditText)findViewById(R.id.txt_temp);

        // The txt_temp field shows the home time zone offset in minutes. test2 reads it back from
        // the same id.
        input.setText(singleton.singletonDataStore.timezoneOffsetMinuteGetter()+"");

        EditText day_start = (EditText)findViewById(R.id.txt_start);
        // Day start in minutes, read back by test2 through txt_start.
        day_start.setText(singleton.singletonDataStore.startTimeInMinGetter()+"");


        gsonTest = (Button) findViewById(R.id.gsonTest);
        gsonText = (TextView) findViewById(R.id.gsonString);

        gsonTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // <!--- go home -->
        home = (Button) findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to
            // start an activity from it.
            Context c = getApplicationContext();
            Intent myIntent = new Intent(c, MainScreenActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(myIntent);
            }
        });



        // check boxes associated to simu data switches

        simuLoc = (CheckBox) findViewById(R.id.simuOBD);
        simuOBD = (CheckBox) findViewById(R.id.simuLocation);
        simuEng = (CheckBox) findViewById(R.id.simuEng);
        simuMil = (CheckBox) findViewById(R.id.simuMileage);

        // Each checkbox label is passed to setSimu as the simulation item name, so the labels must
        // match the names the coordinator knows.
        simuLoc.setOnClickListener(new CheckBoxOnClickListener());
        simuOBD.setOnClickListener(new CheckBoxOnClickListener());
        simuEng.setOnClickListener(new CheckBoxOnClickListener());
        simuMil.setOnClickListener(new CheckBoxOnClickListener());


        debugMessage =(TextView) findViewById(R.id.debugMesssage);

        testCaseGroup = (RadioGroup) findViewById(R.id.testCaseGroup);
        testCaseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);
                String case_number = rb.getText().toString();

                // Keeps the text before the first space, upper-cased. For example, a label "a2
                // Night drive" gives "A2" and the case "SIMU_CASE_A2". A label with no space makes
                // indexOf return -1, and substring then throws.
                case_number = case_number.substring(0, case_number.indexOf(" ")).toUpperCase();

                singleton.singletonCoordinator.setSimuCaseByString("SIMU_CASE_"+case_number);
            }
        });

        btnCToF.setOnClickListener(onCToFClick());
        btnFToC.setOnClickListener(onFtoCClick());

        //ELD Report
        getELDReport = (Button) findViewById(R.id.getELDReport);
        eldReport  = (TextView) findViewById(R.id.eldReport);
        eldReport.setMovementMethod(new ScrollingMovementMethod());
        getELDReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the event log the recorder returns for timestamp 0 and shows its report
                // text. The view scrolls because of the movement method set above.
                ELDEventLog eldEventLog = singleton.getEventRecorder().getEldEventLogByTimestamp(0);
                String rpt = eldEventLog.eldReportGetter();
                eldReport.setText(rpt);
            }
        });

        // The first refresh runs 2000 ms from now; each later one runs 4000 ms after the one
        // before.
        selfRefreshDebugMessage();

        // Built last in onCreate; onStart runs after onCreate, so client is set before connect.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }



    // checked <=> simulated mode

    private void setSimu(String item, boolean checked) {

        // Forwards the checkbox label and checked state to the coordinator; checked turns the
        // item's simulation on.
        singleton.singletonCoordinator.setSimuItem(item, checked);
    }

    /**
     * Builds a report from three parts: a "Log start" line with the day-log config for the entered
     * date, then the time zone text, then the date and log file name as a prefix and the day start
     * as hour:minute at the end.
     */
    private String test() //Test Local/Launch of DST
    {
        String ret = "\n";

        ret += "DefaultTZ:"+singleton.singletonDataStore.getDefaultTimeZoneOffsetMin()+" "
                +"homeTimeZone:"+singleton.singletonDataStore.getHomeTimeZone().getDisplayName()+"\n"
                +" DST:"+singleton.singletonDataStore.getActiveHomeTimeZone().getDisplayName();

        //input date
        String date_str = getStringByRId(R.id.txt_date);
        Date date;
        try {
            // Null, empty or one-character input uses the current time. Longer input is parsed in
            // the yyMMddHHmmssZ pattern the TimeUtl method names.
            if (date_str == null || date_str == "" || date_str.length()<2) {
                date = new Date();
            } else {
                date = TimeUtl.getDateFromyyMMddHHmmssZ(date_str);
            }
        }catch(Exception e) // parse exception
        {
            // An unparsable date also falls back to now, so the report is always produced.
            date = new Date();
        }
        DayLogCfg dayLogCfg = singleton.singletonDataStore.dayLogCfgGetter(date,null);
        // Prepended so the log config line comes before the time zone text.
        ret = "Log start:"+dayLogCfg.start+" pid:"+dayLogCfg.primaryId+" file:"+dayLogCfg.labelYMD+"\n"+ret;
        return date+"--file:"+dayLogCfg.fileNameGetter()+"\n"+ret+"\n"+singleton.singletonDataStore.startTimeHourGetter()+":"+singleton.singletonDataStore.startTimeMinGetter();
    }

    private View.OnClickListener onCToFClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs test with DST observation off, then on, and shows both reports. DST
                // observation is left on afterwards. If a call throws, the exception is swallowed,
                // DST observation can stay off, and only convertStyle is set.
                try {
                    singleton.singletonDataStore.setObserveDST(false);
                    String ret = test();
                    if(ret!=null) {
                        ret += "\n\n";
                        singleton.singletonDataStore.setObserveDST(true);
                        ret += test();
                        textConverted.setText(ret);
                        return;
                    }
                } catch (Exception e){}
                convertStyle = 0;
            }
        };
    }

    /**
     * The id must name a TextView or a subclass such as EditText, or the cast fails.
     */
    private String getStringByRId(int r_id)
    {
        TextView tview = (TextView)findViewById(r_id);
        String input_start = tview.getText().toString();
        return input_start;
    }

    private int getIntByRId(int r_id)
    {
        String input_start = getStringByRId(r_id);
        // Parses the text as a signed decimal, so "-300" gives -300. Empty or non-numeric text
        // throws NumberFormatException, which test2 catches.
        Integer start = new Integer(input_start);
        return start.intValue();
    }

    // Applies the entered home time zone offset and day start time; false when either is not a
    // whole number
    private boolean test2()
    {
        int tz_min, start;
        try {
            tz_min = getIntByRId(R.id.txt_temp);
            start = getIntByRId(R.id.txt_start);
        } catch (NumberFormatException e) {
            return false;
        }

        // Reached only when both fields parse, so one bad field leaves both settings unchanged.
        singleton.singletonDataStore.setHomeTimeZoneOffsetOnSignIn(tz_min);
        singleton.singletonDataStore.set24HourStartingTimeOnSignIn(start);

        return true;
    }

    private View.OnClickListener onFtoCClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean result is ignored; a non-numeric field changes nothing.
                test2();
            }
        };
    }


    /**
     * The activity is passed as the task's listener, and the trimmed input text is the task
     * argument. The result comes back through callBackStringDataFromAsyncTask.
     */
    private void invokeAsyncTask(String convertParams, String soapAction, String methodName) {
        ConvertTemperatureTask convertTemperatureTask = new ConvertTemperatureTask(this, soapAction, methodName, convertParams);
        convertTemperatureTask.execute(input.getText().toString().trim());
    }

    @Override
    public void callBackStringDataFromAsyncTask(String result) {
        Double resultTemperature = 0.0;

        try {
            // A result that is not a number leaves the value at 0.0. A result of "98.6" prints as
            // "98.60".
            resultTemperature = Double.parseDouble(result);

        } catch (NumberFormatException e) {
        }

        if (convertStyle == 0) {
            textConverted.setText(input.getText().toString().trim() +  " degree Celsius = " + String.format("%.2f", resultTemperature) + " degree Fahrenheit");
        } else {
            textConverted.setText(input.getText().toString().trim() +  " degree Fahrenheit = " + String.format("%.2f", resultTemperature) + " degree Celsius");
        }
    }

    private void selfRefreshDebugMessage()
    {
        // Posts the first run with a delay; updateTimerMethod then schedules each next run itself.
        myHandler.postDelayed(updateTimerMethod, 2000);
    }

    private String getDebugMessage()
    {
        // Shows the raw data-store value with no scaling, followed by the free storage FileHelper
        // reports, labelled as MB.
        String ret = "Speed:"+singleton.singletonDataStore.speedKmHrX10Getter();
        ret += ", availableData:"+ FileHelper.getDataAvailable()+"MB";
        return ret;
    }


    /**
     * One instance is created per checkbox; all share the behavior of passing the label and state
     * to setSimu.
     */
    private class CheckBoxOnClickListener implements View.OnClickListener {
        //Listen to OnClick Event
        @Override
        public void onClick(View v) {
            CheckBox cb = (CheckBox)v;
            // Casts the label to String, so a checkbox whose text is a styled CharSequence would
            // throw ClassCastException.
            setSimu((String) cb.getText(), cb.isChecked());
        }
    }
}
