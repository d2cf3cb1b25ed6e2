package com.sysabex.sdk.actions;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen an action happened on, named by its activity class.
 */
public class EventTrackParent
{
    private final String mName;

    public EventTrackParent(Activity activity)
    {
        mName = activity.getClass().getName();
    }

    public JSONObject serialize() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("name", mName);
        return json;
    }
}
