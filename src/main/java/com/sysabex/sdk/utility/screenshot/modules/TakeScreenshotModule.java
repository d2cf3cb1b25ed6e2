/*
 * Captures a screenshot as a Bitmap by posting the capture to the main looper and blocking the
 * caller on a latch for up to two seconds; the posted Runnable hands its result back through a
 * shared one-element array.
 */
package com.sysabex.sdk.utility.screenshot.modules;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.sysabex.common.features.modules.BaseVideoModule;
import com.sysabex.sdk.utility.screenshot.IScreenshotProvider;
import com.sysabex.sdk.utility.screenshot.VideoScreenShotProvider;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TakeScreenshotModule extends BaseVideoModule<Bitmap, Object> {

    private IScreenshotProvider mScreenshotProvider = new VideoScreenShotProvider();

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Bitmap doAction(Object param) {

        // A one-element array lets the anonymous Runnable, which can only capture final locals,
        // write the result back.
        final Bitmap[] bitmap = new Bitmap[1];
        if(mScreenshotProvider != null) {
            // The screenshot is taken on the main thread; wait up to 2 seconds for it
            final Handler handler = new Handler(Looper.getMainLooper());
            final CountDownLatch downLatch = new CountDownLatch(1);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bitmap[0] = mScreenshotProvider.takeScreenshot();
                    downLatch.countDown();
                }
            });
            try {
                // The timeout result is ignored, so the method returns without waiting further.
                downLatch.await(2,TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Null if no provider is set or the Runnable hasn't stored a bitmap yet.
        return bitmap[0];
    }
}
