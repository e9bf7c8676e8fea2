package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' fused location API (Play services cannot run under
 * Robolectric; it needs the Play services app). It serves Android's LocationManager: the last
 * fix is the newest last known location of the enabled providers, and requested updates are that
 * provider's fixes, delivered on the main thread.
 */
public class FusedLocationProviderApi {
    private final Map<GoogleApiClient, Map<LocationListener, android.location.LocationListener>> requests =
            new HashMap<GoogleApiClient, Map<LocationListener, android.location.LocationListener>>();

    FusedLocationProviderApi() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Null while the client is not connected or no provider has a fix. */
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected()) {
            return null;
        }
        LocationManager lm = locationManager(client);
        Location last = null;
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    /** A second request with the same listener replaces the first. */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    final LocationListener listener) {
        // No connection check is made here, unlike Play services, which throws
        // IllegalStateException when the client is not connected yet.
        Map<LocationListener, android.location.LocationListener> clientRequests = requests.get(client);
        if (clientRequests == null) {
            clientRequests = new HashMap<LocationListener, android.location.LocationListener>();
            requests.put(client, clientRequests);
        }
        LocationManager lm = locationManager(client);
        android.location.LocationListener previous = clientRequests.remove(listener);
        if (previous != null) {
            lm.removeUpdates(previous);
        }
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // Fixes always arrive on the main looper here, unlike the real method without a Looper
        // argument, which delivers them on the calling thread's looper.
        lm.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, forward,
                Looper.getMainLooper());
        clientRequests.put(listener, forward);
    }

    /** Drops every update requested through client (GoogleApiClient.disconnect). */
    public synchronized void removeLocationUpdates(GoogleApiClient client) {
        Map<LocationListener, android.location.LocationListener> clientRequests = requests.remove(client);
        if (clientRequests != null) {
            LocationManager lm = locationManager(client);
            for (android.location.LocationListener forward : clientRequests.values()) {
                lm.removeUpdates(forward);
            }
        }
    }
}
