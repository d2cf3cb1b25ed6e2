/*
 * Reports the screen orientation as a string, read from the context's current resource
 * configuration.
 */
package com.sysabex.common.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceState
{
    /**
     * "landscape" or "portrait", as the screen currently stands.
     */
    public static String getOrientation(Context context)
    {
        int orientation = context.getResources().getConfiguration().orientation;
        // Any value but landscape, including undefined, is reported as portrait.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }
}
