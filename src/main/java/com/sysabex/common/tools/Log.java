/*
 * The flag is one static field, false when the class loads, so setEnable(true) turns on both d and
 * i for the whole process.
 */
package com.sysabex.common.tools;

/**
 * android.util.Log that writes nothing until it is switched on.
 */
public class Log
{
    private static boolean sEnabled;

    public static void setEnable(boolean enable)
    {
        sEnabled = enable;
    }

    public static void d(String tag, String message)
    {
        if (sEnabled)
        {
            android.util.Log.d(tag, message);
        }
    }

    public static void i(String tag, String message)
    {
        if (sEnabled)
        {
            android.util.Log.i(tag, message);
        }
    }
}
