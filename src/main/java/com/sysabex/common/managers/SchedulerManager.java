package com.sysabex.common.managers;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's delayed and repeated tasks on one background thread.
 */
public class SchedulerManager
{
    private static SchedulerManager sInstance;
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();

    public static synchronized SchedulerManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new SchedulerManager();
        }
        return sInstance;
    }

    public ScheduledFuture<?> addSchedule(Runnable task, long delay, TimeUnit unit)
    {
        return mExecutor.schedule(task, delay, unit);
    }

    public ScheduledFuture<?> addScheduleWithFixedDelay(Runnable task, long initialDelay, long delay, TimeUnit unit)
    {
        return mExecutor.scheduleWithFixedDelay(task, initialDelay, delay, unit);
    }

    /**
     * A null future (nothing scheduled) is ignored; a task already running is let finish.
     */
    public void cancelSchedule(ScheduledFuture<?> future)
    {
        if (future != null)
        {
            future.cancel(false);
        }
    }
}
