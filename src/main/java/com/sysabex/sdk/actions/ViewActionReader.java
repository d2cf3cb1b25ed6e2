/*
 * Adapts the tap-tracking reader to a concrete Android view. The event is named after the view's
 * class and resource id, and each message goes to both logcat and the ActivityTracker singleton.
 */
package com.sysabex.sdk.actions;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.sysabex.sdk.utility.ActivityTracker;

public abstract class ViewActionReader<T extends View>  extends TapActionReader
{
    protected T mView;
    protected int mItemNumber;

    public ViewActionReader(T aView)
    {
        super(null, null);
        mView = aView;
    }

    public void setItemNumber(int aItemNumber)
    {
        mItemNumber = aItemNumber;
    }

    @Override
    protected String getTrackInfoElement()
    {
        return mElementTag + ":" + mView.getClass().getSimpleName();
    }

    @Override
    protected String getTrackInfoId()
    {
        String name = getResourceName();
        // Falls back to tag plus item number when the view has no resource name. With tag "row"
        // and item 3 the id is "row3"; the item number stays 0 until setItemNumber is called.
        return TextUtils.isEmpty(name) ? mElementTag + mItemNumber : name;
    }

    @Override
    protected void trackAction(String aMessage)
    {
        Log.i("SYSABEX", aMessage);
        ActivityTracker.getInstance().track(aMessage);
    }

    protected String getResourceName()
    {
        String name = "";
        try
        {
            // A view without an id makes this lookup throw, which is caught so the result stays
            // empty.
            name = mView.getResources().getResourceEntryName(mView.getId());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return name;
    }
}
