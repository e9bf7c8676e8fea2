package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (not served; an outside crash reporting service). Plain: it reports
 * nothing.
 */
public class Crashlytics extends Kit {
}
