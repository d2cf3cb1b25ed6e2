/*
 * Built once from LocationManager's cached fixes, preferring GPS over network; location stays null
 * without permission or any cached fix.
 */
package com.ralmetra.bookbus.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known location when built. Without location permission it holds none.
 */
public class GPSTracker {

    Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                // The network fix is used only when GPS has no cached one.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
