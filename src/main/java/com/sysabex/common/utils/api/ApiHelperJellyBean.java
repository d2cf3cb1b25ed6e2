/*
 * Overrides the parent helper with Jelly Bean view calls for setting a background and removing a
 * global layout listener.
 */
package com.sysabex.common.utils.api;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class ApiHelperJellyBean extends ApiHelperIceCreamSandwichM1
{
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackgroundDrawable(View v, Drawable d)
    {
        v.setBackground(d);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener l)
    {
        // The observer is fetched at call time; the listener must be the same instance that was
        // added, or nothing is removed.
        v.getViewTreeObserver().removeOnGlobalLayoutListener(l);
    }
}
