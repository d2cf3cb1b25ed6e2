package com.sysabex.common.utils;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the app's window root views and the views inside them.
 */
public class ViewHelper
{
    /**
     * Root views of all of the process's windows, oldest first; null if they cannot be read.
     */
    @SuppressWarnings("unchecked")
    public View[] getWindowDecorViews()
    {
        try
        {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return ((List<View>) views.get(instance)).toArray(new View[0]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The shown decor views among the given roots, in window order; null if there are none.
     */
    public View[] getRecentDecorViews(View[] views)
    {
        if (views == null)
        {
            return null;
        }

        ArrayList<View> decorViews = new ArrayList<View>();
        for (View view : views)
        {
            if (view != null && view.getClass().getName().endsWith("DecorView") && view.isShown())
            {
                decorViews.add(view);
            }
        }
        return decorViews.isEmpty() ? null : decorViews.toArray(new View[0]);
    }

    /**
     * The top window's decor view: the last one shown.
     */
    public View getRecentDecorView(View[] views)
    {
        View[] decorViews = getRecentDecorViews(views);
        return decorViews == null ? null : decorViews[decorViews.length - 1];
    }

    /**
     * The parent and its descendants of the given class; without subclasses, only views of
     * exactly that class.
     */
    public <T extends View> ArrayList<T> getCurrentViews(Class<? extends T> classToFilterBy, View parent, boolean includeSubclasses)
    {
        ArrayList<T> views = new ArrayList<T>();
        addViews(views, classToFilterBy, parent, includeSubclasses);
        return views;
    }

    private <T extends View> void addViews(ArrayList<T> views, Class<? extends T> classToFilterBy, View view, boolean includeSubclasses)
    {
        if (view == null)
        {
            return;
        }

        if (includeSubclasses ? classToFilterBy.isInstance(view) : view.getClass() == classToFilterBy)
        {
            views.add(classToFilterBy.cast(view));
        }

        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                addViews(views, classToFilterBy, group.getChildAt(i), includeSubclasses);
            }
        }
    }
}
