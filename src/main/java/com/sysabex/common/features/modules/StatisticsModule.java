package com.sysabex.common.features.modules;

import android.content.Context;
import android.content.SharedPreferences;

import com.sysabex.common.db.model.Screenshot;

/**
 * Adds each saved frame to the recording's totals ("frames", "bytes") in the
 * "sysabex_statistics" preferences. Without a context nothing is counted.
 */
public class StatisticsModule extends BaseVideoModule<Void, Screenshot>
{
    private Context mContext;

    public void setContext(Context context)
    {
        mContext = context;
    }

    @Override
    public Void doAction(Screenshot screenshot)
    {
        if (mContext != null)
        {
            SharedPreferences prefs = mContext.getSharedPreferences("sysabex_statistics", Context.MODE_PRIVATE);
            prefs.edit()
                    .putInt("frames", prefs.getInt("frames", 0) + 1)
                    .putLong("bytes", prefs.getLong("bytes", 0) + screenshot.getSize())
                    .apply();
        }
        return null;
    }
}
