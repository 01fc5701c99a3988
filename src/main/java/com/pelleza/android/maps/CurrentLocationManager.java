/*
 * Registers one shared listener with each enabled provider in initLocationListener, which also
 * returns the newest cached fix. Each later fix goes to the update listener given at construction
 * and then, once, to any first-fix listener set at that moment. Callbacks run on the main looper,
 * and stopLocationUpdates ends all providers at once.
 */
package com.pelleza.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Asks the platform for location updates from the network and GPS providers and hands each fix to
 * the update listener, and the first one to the first-fix listener.
 */
public class CurrentLocationManager {

    public interface LocationUpdateListener {
        void updateLocation(Location location);
    }

    /**
     * Order decides only ties: a later provider's cached fix replaces the kept one only when it is
     * strictly newer, so on equal times the network fix stays.
     */
    private static final String[] PROVIDERS = { LocationManager.NETWORK_PROVIDER,
            LocationManager.GPS_PROVIDER };
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;

    private final LocationManager mLocationManager;
    private final LocationUpdateListener mUpdateListener;
    private LocationUpdateListener mFirstFixListener;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mUpdateListener != null) {
                mUpdateListener.updateLocation(location);
            }
            if (mFirstFixListener != null) {
                // Cleared before the call, so the listener fires once, and a listener set again
                // inside updateLocation waits for the next fix.
                LocationUpdateListener l = mFirstFixListener;
                mFirstFixListener = null;
                l.updateLocation(location);
            }
        }
    };

    public CurrentLocationManager(Context context, LocationUpdateListener updateListener) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mUpdateListener = updateListener;
    }

    /**
     * Starts the updates and returns the latest known fix, or null when there is none.
     *
     * @throws IllegalStateException when no provider is enabled; SecurityException without the
     *         location permission.
     */
    public Location initLocationListener() {
        Location last = null;
        boolean started = false;
        for (String provider : PROVIDERS) {
            if (mLocationManager.isProviderEnabled(provider)) {
                mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M,
                        mListener, Looper.getMainLooper());
                started = true;
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
        }
        // Thrown only when every provider is disabled, in which case nothing was registered.
        if (!started) {
            throw new IllegalStateException("No location providers enabled");
        }
        // Null when no enabled provider has a cached fix, even though updates are already running.
        return last;
    }

    public void setOnFirstFixListener(LocationUpdateListener listener) {
        mFirstFixListener = listener;
    }

    public void stopLocationUpdates() {
        // The same mListener was registered for every provider, so one call removes it from all of
        // them.
        mLocationManager.removeUpdates(mListener);
    }
}
