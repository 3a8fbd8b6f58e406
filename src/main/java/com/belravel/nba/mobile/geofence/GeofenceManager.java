/*
 * Holds one static last-known location and the application context. init stores the context and
 * takes the newest fix from the enabled providers, and with listenForUpdates it also subscribes
 * each of them. getLastKnownLocation repeats that scan on every call. Every stored fix goes
 * through setLastKnownLocation, which also hands it to the application.
 */
package com.belravel.nba.mobile.geofence;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.belravel.common.android.application.BaseApplication;

/**
 * Keeps the device's last known location (sent with requests that carry geo parameters) and,
 * when asked, follows location updates. Needs the fine location grant.
 */
public class GeofenceManager {
    private static Location lastKnownLocation;
    private static Context appContext;

    public static void init(Context context, boolean listenForUpdates) {
        // Only the application context is kept, so the static field does not hold the caller's
        // activity.
        appContext = context.getApplicationContext();
        LocationManager manager = refresh();
        if (manager != null && listenForUpdates) {
            for (String provider : manager.getProviders(true)) {
                // Asks for at least 60,000 ms and 100 metres between updates, delivered on the
                // main looper. Each update replaces the stored fix without refresh's timestamp
                // check.
                manager.requestLocationUpdates(provider, 60_000L, 100f, GeofenceManager::setLastKnownLocation, Looper.getMainLooper());
            }
        }
    }

    /** The newest fix, also asking the providers when the grant came after start-up. */
    public static Location getLastKnownLocation() {
        refresh();
        return lastKnownLocation;
    }

    private static LocationManager refresh() {
        // Without init or without the fine location grant, nothing is read or subscribed.
        if (appContext == null || ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // A fix replaces the stored one only when its timestamp is later; the first non-null
            // fix is always taken.
            if (location != null && (lastKnownLocation == null || location.getTime() > lastKnownLocation.getTime())) {
                setLastKnownLocation(location);
            }
        }
        return manager;
    }

    public static void setLastKnownLocation(Location location) {
        lastKnownLocation = location;
        if (appContext instanceof BaseApplication) {
            ((BaseApplication) appContext).setLocation(location);
        }
    }
}
