package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationRequest (Play services cannot run under
 * Robolectric). High accuracy asks Android's GPS provider, any other priority the network
 * provider.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority;
    /**
     * Starts at 0 here, asking for fixes as fast as the provider gives them, unlike the real
     * default of one hour.
     */
    long interval;
    float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    /** LocationManager has no separate fastest interval; the interval alone paces the fixes. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }
}
