package com.sysabex.common.utils.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * View and context helpers as API 10 allows them; subclasses override them for later APIs.
 */
public class ApiHelperGingerbreadMr1
{
    public float getViewX(View view)
    {
        return view.getLeft();
    }

    public float getViewY(View view)
    {
        return view.getTop();
    }

    /**
     * API 10 views cannot rotate, so nothing happens.
     */
    public void setRotation(View view, float value)
    {
    }

    public int getContextWordReadableMode()
    {
        return Context.MODE_WORLD_READABLE;
    }

    public void setBackgroundDrawable(View v, Drawable d)
    {
        v.setBackgroundDrawable(d);
    }

    public void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener l)
    {
        v.getViewTreeObserver().removeGlobalOnLayoutListener(l);
    }
}
