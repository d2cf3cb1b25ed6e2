/*
 * Decides whether the SDK may run. It returns true only when all four conditions hold:
 * external-storage write access, a debuggable app, a device not recognised as an emulator, and no
 * attached debugger.
 */
package com.sysabex.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;

class CheckConfig extends BaseCheckConfig
{
    public static boolean checkPermissions(Context context)
    {
        // From KitKat on, the permission counts as granted without a check; on earlier versions
        // the inherited checkPermission decides.
        boolean hasPermissionWriteExternalStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                || checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context);

        boolean isDebug = false;
        try
        {
            // A missing application info leaves isDebug false, so the check fails.
            isDebug = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        if (hasPermissionWriteExternalStorage && isDebug && !isEmulator() && !Debug.isDebuggerConnected())
        {
            return true;
        }

        return false;
    }

    private static boolean isEmulator()
    {
        boolean emulator = false;
        try
        {
            // A "google_sdk" product, any product containing "sdk" or a "generic" brand counts as
            // an emulator; if reading these throws, the device is treated as real.
            emulator = "google_sdk".equals(Build.PRODUCT)
                    || Build.PRODUCT.contains("sdk") || Build.BRAND.equalsIgnoreCase("generic");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return emulator;
    }
}
