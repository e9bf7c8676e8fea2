package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' location LocationListener (Play services cannot run under
 * Robolectric).
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
