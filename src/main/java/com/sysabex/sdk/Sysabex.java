package com.sysabex.sdk;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * Entry of the SDK. A host app starts it from Application.onCreate (or an Activity's onCreate),
 * before its first activity starts. Starting it again, as a re-created activity does, changes
 * nothing.
 */
public final class Sysabex
{
    private static String sAppDir;

    /**
     * Returns false, and starts nothing, unless CheckConfig allows recording on this device.
     */
    public static boolean start(Context context)
    {
        Application application = (Application) context.getApplicationContext();
        if (!CheckConfig.checkPermissions(application))
        {
            return false;
        }

        File appDir = application.getExternalFilesDir(null);
        sAppDir = appDir.getAbsolutePath();
        new File(appDir, "UT-Screenshots/ut-video").mkdirs();

        application.unregisterActivityLifecycleCallbacks(UTActivityLifecycle.instance());
        application.registerActivityLifecycleCallbacks(UTActivityLifecycle.instance());
        return true;
    }

    /**
     * Folder the SDK writes under; null until the SDK has started.
     */
    public static String getAppDir()
    {
        return sAppDir;
    }
}
