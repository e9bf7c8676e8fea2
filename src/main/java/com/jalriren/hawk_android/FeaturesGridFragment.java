package com.jalriren.hawk_android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jalriren.rules.RuleUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class FeaturesGridFragment extends Fragment {
    public static Singleton singleton = Singleton.getInstance();

    /**
     * Labels in featureNameList pair with these icons by index, so both must change together; the
     * last icon is for the "MY-DEBUG" label that is added when debug is supported.
     */
    public static int[] featureImages = {
            R.drawable.dispatch,
            R.drawable.duty_status_new,
            R.drawable.logs,
            R.drawable.inspector,
            R.drawable.inspections,
            R.drawable.events,
            R.drawable.violations,
            R.drawable.my_truck,
            R.drawable.account,
            R.drawable.photos,
            R.drawable.rules,
            R.drawable.event_update,
            R.drawable.account,
            R.drawable.bluetooth_button_black,
            R.drawable.refresh_button_black,
            R.drawable.ic_eld_setting,
            R.drawable.my_debug
    };

    /**
     * Shorter icon set used when no sollaria ELD is detected; it drops the diagnostic, scan and ELD
     * setting entries and must stay index-aligned with featureNameList2.
     */
    public static int[] featureImages2 = {
            R.drawable.dispatch,
            R.drawable.duty_status_new,
            R.drawable.logs,
            R.drawable.inspector,
            R.drawable.inspections,
            R.drawable.events,
            R.drawable.violations,
            R.drawable.my_truck,
            R.drawable.account,
            R.drawable.photos,
            R.drawable.rules,
            R.drawable.event_update,
            R.drawable.refresh_button_black,
            R.drawable.my_debug

    };

    /**
     * Static and rebuilt by every constructor call, so the newest fragment instance decides the
     * contents for all readers.
     */
    public static ArrayList<String> featureNameList;

    public static ArrayList<String> featureNameList2;
    GridView featuresGridView;
    FeaturesAdapter featuresAdapter;
    View.OnTouchListener gestureListener;
    private GestureDetector gestureDetector;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private Handler myHandler;
    private Runnable updateTimerMethod;


    /**
     * The debug entry is appended after the fixed labels, so it always lands last, on the last icon
     * of the paired array.
     */
    public FeaturesGridFragment() {
        featureNameList = new ArrayList<String>(Arrays.asList("JOBS", "DUTY STATUS", "DRIVER LOGS", "INSPECTOR", "DVIR", "EVENTS", "VIOLATIONS",
                "VEHICLES", "ACCOUNT", "PHOTO", "SETTINGS", "UPDATE", "DIAGNOSTIC RECORD", "SCAN ELD", "RESTART", "ELD SETTING"));
        if (singleton.supportDebug())
            featureNameList.add("MY-DEBUG");

        featureNameList2 = new ArrayList<String>(Arrays.asList("JOBS", "DUTY STATUS", "DRIVER LOGS", "INSPECTOR", "DVIR", "EVENTS", "VIOLATIONS",
                "VEHICLES", "ACCOUNT", "PHOTO", "SETTINGS", "UPDATE",  "RESTART"));
        if (singleton.supportDebug())
            featureNameList2.add("MY-DEBUG");

        myHandler = new Handler();
        // Create runnable for posting
        updateTimerMethod = new Runnable() {
            long uptime;
            @Override
            public void run() {
                uptime = SystemClock.uptimeMillis();
                featuresGridView.deferNotifyDataSetChanged();
                featuresAdapter.updateGirdNotifications("VIOLATIONS", "DISPATCH", "MESSAGING", "JOBS");
                // Scheduled from the uptime read at the start of the run, so time spent refreshing
                // does not push later ticks back.
                myHandler.postAtTime(this, uptime + 1000);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained, so a configuration change builds a new fragment and reruns the
        // constructor.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RuleUtil.e("Debug", "Create feature grid");
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_features_grid, container, false);
        v.setLongClickable(true);
        featuresGridView = (GridView) v.findViewById(R.id.featuresGridView);
        // The full grid is picked when the singleton flag is set or the stored ELD device name
        // equals "eld_sollaria", ignoring case; otherwise the reduced grid is used.
        if (singleton != null && singleton.isELDOSIX || ((singleton.securePreferences != null) && (singleton.securePreferences.getString("eldDeviceName") != null)
                && (singleton.securePreferences.getString("eldDeviceName").equalsIgnoreCase("eld_sollaria")))) {
            featuresAdapter = new FeaturesAdapter(v.getContext(), featureNameList , featureImages, getActivity());
            featuresGridView.setAdapter(featuresAdapter);
        } else {
            featuresAdapter = new FeaturesAdapter(v.getContext(), featureNameList2, featureImages2, getActivity());
            featuresGridView.setAdapter(featuresAdapter);
        }

        // Gesture detection
        gestureDetector = new GestureDetector(getActivity(), new MyGestureDetector());
            // Touches on the grid are routed to the gesture detector so a horizontal fling can
            // open the logs screen.
            featuresGridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start the initial runnable task by posting through the handler
        myHandler.postDelayed(updateTimerMethod, 0);
    }

    // when onPause is called timer must be unregistered, this prevent memory leak
    @Override
    public void onPause() {
        super.onPause();
        // Must mirror onResume; without it the tick keeps running against a paused fragment and
        // keeps it referenced.
        if (myHandler!= null)
            myHandler.removeCallbacks(updateTimerMethod);
    }

    class MyGestureDetector  extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is needed so the detector keeps tracking the gesture and can
            // report a fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A fling that drifts more than 250 px vertically is treated as a scroll, not a
                // swipe.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                Boolean swipedLeftOrRight =  e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE &&
                        Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY;
                // left to right touch
                swipedLeftOrRight  |= e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE &&
                        Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY;
                if (swipedLeftOrRight) {
                    Intent intent = new Intent(getContext(), LogViewsActivity.class);
                    getContext().startActivity(intent);
                    Log.e("SWIPE", "it.");
                }
            }
            catch (Exception e) {
                // nothing
            }
            // False is returned even after navigating, so the grid still receives the event.
            return false;
        }
    }
}
