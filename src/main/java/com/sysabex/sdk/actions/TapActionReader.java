package com.sysabex.sdk.actions;

import android.app.Activity;
import android.graphics.Point;

import com.sysabex.sdk.utility.ActivityTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records an action at a point of the screen ("x", "y" in the JSON) and hands it to the
 * ActivityTracker. Subclasses name the element and id of a tapped view.
 */
public class TapActionReader extends EventTrackInfo
{
    protected String mElementTag;
    private Point mPoint;

    public TapActionReader(String orientation, Point point)
    {
        Orientation = orientation;
        mPoint = point;
    }

    public void setParent(Activity activity)
    {
        Parent = new EventTrackParent(activity);
    }

    public void setPoint(Point point)
    {
        mPoint = point;
    }

    public void performAction(String action)
    {
        Action = action;
        Id = getTrackInfoId();
        Element = getTrackInfoElement();
        trackAction(serialize());
    }

    protected String getTrackInfoElement()
    {
        return mElementTag;
    }

    protected String getTrackInfoId()
    {
        return null;
    }

    protected void trackAction(String message)
    {
        ActivityTracker.getInstance().track(message);
    }

    @Override
    protected JSONObject getJsonObject() throws JSONException
    {
        JSONObject json = super.getJsonObject();
        if (mPoint != null)
        {
            json.put("x", mPoint.x);
            json.put("y", mPoint.y);
        }
        return json;
    }
}
