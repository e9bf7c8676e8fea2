package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' GoogleAnalytics (not served; an outside analytics service).
 * Plain: its trackers send nothing.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
    }

    /** configResId: the tracker's XML configuration (R.xml.global_tracker). */
    public Tracker newTracker(int configResId) {
        // Ignores configResId, whose XML the real method reads settings from.
        return new Tracker();
    }
}
