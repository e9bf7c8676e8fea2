package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (not served; an outside crash reporting service). Plain: no kit is started
 * and nothing is reported.
 */
public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
