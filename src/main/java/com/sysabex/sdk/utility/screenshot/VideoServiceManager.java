/*
 * Records the screen as a series of saved frames while recording is on. startRecording schedules a
 * repeating task on the shared scheduler. Each tick captures a bitmap and saves it through
 * SaveFileModule. If the file exists, the tick wraps its path, size, dimensions and start time in
 * a Screenshot, passes it to StatisticsModule and then to the listener. pauseRecording only makes
 * ticks return early, while stopRecording also cancels the task so the next start schedules a new
 * one.
 */
package com.sysabex.sdk.utility.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.sysabex.common.db.model.Screenshot;
import com.sysabex.common.features.IVideoService;
import com.sysabex.common.features.modules.SaveFileModule;
import com.sysabex.common.features.modules.StatisticsModule;
import com.sysabex.common.managers.SchedulerManager;
import com.sysabex.sdk.utility.screenshot.modules.TakeScreenshotModule;

import java.io.File;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class VideoServiceManager implements IVideoService {
    private final String TAG = getClass().getSimpleName();
    private ScheduledFuture scheduledFuture;
    /**
     * Volatile because it is written by the caller's thread and read by the scheduler's thread on
     * every tick.
     */
    private volatile boolean isStart;
    private IVideoScreenshotListener screenshotListener;
    /**
     * Holds the latest captured frame until the next tick recycles it.
     */
    private Bitmap prevBitmap;
    private String prevChecksum;
    private Context mContext;

    public VideoServiceManager(IVideoScreenshotListener screenshotListener) {
        this.screenshotListener = screenshotListener;
    }

    @Override
    public void startRecording() {
        // A second start while running does nothing, so no duplicate task is scheduled.
        if (isStart) {
            return;
        }
        Log.i(TAG, "startRecording");
        isStart = true;
        executeScheduler();
    }

    @Override
    public void pauseRecording() {
        // The task stays scheduled, and a later startRecording resumes it, because
        // executeScheduler sees the existing future and does not add another.
        isStart = false;
    }

    @Override
    public void stopRecording() {
        isStart = false;
        // Clearing the future lets the next startRecording schedule a fresh task.
        SchedulerManager.getInstance().cancelSchedule(scheduledFuture);
        scheduledFuture = null;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    private void executeScheduler() {
        if (scheduledFuture != null) {
            return;
        }
        // The returned future is what stopRecording cancels.
        scheduledFuture = SchedulerManager.getInstance().addScheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Paused or listener-less ticks return early without capturing anything.
                if (!isStart || screenshotListener == null) {
                    return;
                }
                Log.i(TAG, "Tick.. start taking screenshot and perform all modules");
                // Taken before capture, so it becomes the frame's timestamp and the base for the
                // duration that is logged below.
                long start = System.currentTimeMillis();


                TakeScreenshotModule takeScreenshotModule = new TakeScreenshotModule();
                final Bitmap bitmap = takeScreenshotModule.doAction(null);
                if (bitmap != null) {
                    boolean compareResult = false;
                    Log.i("CompareImagesBitmap", "compare result " + compareResult);

                    // The previous frame is freed before the new one replaces it, so at most one
                    // captured bitmap is held between ticks.
                    if (prevBitmap != null) {
                        prevBitmap.recycle();
                        prevBitmap = null;
                    }

                    prevBitmap = bitmap;

                    boolean needCapture = !compareResult;
                    if (needCapture) {
                        SaveFileModule saveFileModule = new SaveFileModule();
                        String pathSaveFile = saveFileModule.doAction(bitmap);
                        // An empty path or a file that is missing on disk drops the frame
                        // silently, with no record and no callback.
                        if (!TextUtils.isEmpty(pathSaveFile)) {
                            File file = new File(pathSaveFile);
                            if (file.exists()) {
                                long size = file.length();
                                Screenshot screenshot = new Screenshot();
                                screenshot.setPath(pathSaveFile);
                                screenshot.setSize(size);
                                screenshot.setWidth(bitmap.getWidth());
                                screenshot.setHeight(bitmap.getHeight());
                                screenshot.setTimeStamp(start);
                                StatisticsModule statisticsModule = new StatisticsModule();
                                if (mContext != null) {
                                    statisticsModule.setContext(mContext);
                                }
                                statisticsModule.doAction(screenshot);
                                screenshotListener.onVideoScreenshotSaved(screenshot);

                            }
                        }
                    }
                }

                Log.i(TAG, "Tack.. stop taking. It take time " + (System.currentTimeMillis() - start));

            }
        }, 300, 600, TimeUnit.MILLISECONDS);
    }
}
