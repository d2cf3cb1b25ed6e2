/*
 * Counts started activities to tell whether the app is visible, and broadcasts that state on every
 * start and stop. On resume it replaces each host activity's window callback with a UTCallBack
 * wrapper and keeps the original in a map keyed by activity. On stop it shuts the wrapper down and
 * puts the original back. While an activity is resumed, a receiver listens for configuration
 * changes and re-reports the last resumed activity.
 */
package com.sysabex.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.sysabex.common.tools.Log;
import com.sysabex.common.utils.DeviceState;
import com.sysabex.sdk.actions.ActivityActionReader;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class UTActivityLifecycle implements Application.ActivityLifecycleCallbacks
{
    private static final String LIBRARY_PACKAGE_NAME = "com.sysabex";
    /**
     * Number of activities between onActivityStarted and onActivityStopped; above zero means the
     * app is visible.
     */
    public int mStartCount = 0;

    private static UTActivityLifecycle sInstance;

    public boolean isAppVisible()
    {
        return mStartCount > 0;
    }

    private Activity mCurrentActivity;
    private Window.Callback oldActivityCallBack;
    private Map<Activity, Window.Callback> callbacks = new HashMap<Activity, Window.Callback>();

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static UTActivityLifecycle instance()
    {
        if  (sInstance == null)
        {
            sInstance = new UTActivityLifecycle();
        }

        return  sInstance;
    }

    private void handleAppState(Activity activity)
    {
        // Visibility comes from the count as the caller already changed it, so start and stop must
        // update mStartCount before calling this.
        boolean visible = mStartCount > 0;

        Intent intent = new Intent();
        // The broadcast carries the package name and the visibility flag, so a receiver for this
        // action learns which app changed state.
        intent.setAction("com.sysabex.visibility");
        intent.putExtra("app_package_name", activity.getPackageName());
        intent.putExtra("app_visible_param", visible);

        // Logging is switched on here whatever it was set to before.
        Log.setEnable(true);
        Log.d("TestAppVisibility", "Count: " + mStartCount);
        activity.sendBroadcast(intent);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        mStartCount++;
        handleAppState(activity);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        // Activities whose local class name contains the library package are left unwrapped, and
        // an activity resumed again without a stop keeps the wrapper it has.
        if (!activity.getLocalClassName().contains(LIBRARY_PACKAGE_NAME)
                && !(activity.getWindow().getCallback() instanceof UTCallBack))
        {
            oldActivityCallBack = activity.getWindow().getCallback();
            // Keyed by the activity, so each live instance of one class gets its own callback back.
            callbacks.put(activity, oldActivityCallBack);
            // The wrapper forwards to the saved callback, so the activity keeps its own event
            // handling.
            activity.getWindow().setCallback(new UTCallBack(activity, oldActivityCallBack));
        }

        // Saved for the configuration receiver, which has no activity of its own to report.
        mCurrentActivity = activity;

        IntentFilter configurationFilter = new IntentFilter();
        configurationFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // Each resume registers and each pause unregisters, so the receiver is live only for the
        // resumed activity; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        activity.registerReceiver(mBroadcastReceiver, configurationFilter);
        // Each resume is reported as an "activate" action with the current orientation.
        trackActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        activity.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        mStartCount--;
        handleAppState(activity);
        if (!activity.getLocalClassName().contains(LIBRARY_PACKAGE_NAME))
        {
            // Removing the entry on stop keeps stopped activities out of the map; the next resume
            // wraps the activity again.
            Window.Callback originalCallback = callbacks.remove(activity);
            Window.Callback currentCallback = activity.getWindow().getCallback();
            // Only a wrapper that is still the installed callback is shut down.
            if (currentCallback instanceof UTCallBack)
            {
                ((UTCallBack) currentCallback).onStopCallback();
            }

            if (originalCallback != null)
            {
                // Once the original is restored, the next onActivityResumed sees no wrapper and
                // installs a fresh UTCallBack with its own idle timer.
                activity.getWindow().setCallback(originalCallback);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }

    /**
     * When the device configuration changes, for example on rotation, the activity is reported
     * again so its new orientation is recorded.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED))
            {
                // Uses the activity saved at the last resume.
                trackActivity(mCurrentActivity);
            }
        }

    };

    /**
     * Any failure while building or reporting is printed and caught, so it does not spread into
     * the lifecycle callback.
     */
    private void trackActivity(Activity activity)
    {
        try
        {
            ActivityActionReader activityActionReader = new ActivityActionReader(
                    DeviceState.getOrientation(activity));
            activityActionReader.setParent(activity);
            activityActionReader.performAction("activate");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
