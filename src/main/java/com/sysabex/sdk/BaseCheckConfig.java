/*
 * Permission check shared by config checks: it is true only when this process or its caller holds
 * the permission.
 */
package com.sysabex.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

abstract class BaseCheckConfig
{
    protected static boolean checkPermission(String permission, Context context)
    {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
