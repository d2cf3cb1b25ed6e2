/*
 * A lazily created, process-wide instance that collects action messages and an idle flag. Every
 * read and write is locked on that instance.
 */
package com.sysabex.sdk.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the session's recorded actions in the order they happened, and whether the user is idle.
 */
public class ActivityTracker
{
    private static ActivityTracker sInstance;
    private final List<String> mTrack = new ArrayList<String>();
    private boolean mIdle;

    public static synchronized ActivityTracker getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ActivityTracker();
        }
        return sInstance;
    }

    public synchronized void track(String message)
    {
        mTrack.add(message);
    }

    public synchronized List<String> getTrack()
    {
        // Returns a copy, so a caller can walk it while tracking goes on.
        return new ArrayList<String>(mTrack);
    }

    public synchronized void idle()
    {
        mIdle = true;
    }

    public synchronized void unIdle()
    {
        mIdle = false;
    }

    public synchronized boolean isIdle()
    {
        return mIdle;
    }
}
