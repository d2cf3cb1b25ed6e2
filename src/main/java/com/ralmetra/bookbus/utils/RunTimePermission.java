/*
 * requestPermission walks the array. At the first missing permission it asks for the whole set, or
 * reports denial once a request has already been made in this process; with none missing it
 * reports granted.
 */
package com.ralmetra.bookbus.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for permissions once per process. The activity need not forward the result: the next check
 * after the request reports granted or denied.
 */
public class RunTimePermission {

    public interface RunTimePermissionListener {
        void permissionGranted();

        void permissionDenied();
    }

    private static final int REQUEST_CODE = 1001;
    /**
     * Static, so one request anywhere covers every instance and activity until the process ends.
     */
    private static boolean requested = false;

    private Activity activity;

    public RunTimePermission(Activity activity) {
        this.activity = activity;
    }

    public void requestPermission(String[] permissions, RunTimePermissionListener listener) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Example: the first call with camera missing asks and calls no listener; a later
                // call reports denied if it is still missing.
                if (requested) {
                    listener.permissionDenied();
                } else {
                    requested = true;
                    ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                }
                return;
            }
        }
        listener.permissionGranted();
    }
}
