/*
 * Captures single screenshot frames into a fixed folder under the app directory. The folder is
 * handed to a DefaultScreenShotProvider at construction, and startRecording takes one frame.
 */
package com.sysabex.sdk.utility;

import android.graphics.Bitmap;

import com.sysabex.sdk.Sysabex;
import com.sysabex.sdk.utility.screenshot.DefaultScreenShotProvider;
import com.sysabex.sdk.utility.screenshot.IScreenshotListener;

public class VideoRecorder implements IScreenshotListener, DefaultScreenShotProvider.IBitmapCreatedListener
{
    private String mPath;
    private DefaultScreenShotProvider mScreenShotProvider = new DefaultScreenShotProvider();

    public VideoRecorder()
    {
        String folderName = "UT-Screenshots";
        final String videoFolderName = "ut-video";
        // Yields "<app dir>/UT-Screenshots/ut-video". The provider gets this folder here, before
        // any capture.
        mPath = String.format("%s/%s/%s", Sysabex.getAppDir(), folderName, videoFolderName);
        mScreenShotProvider.setFolderPath(mPath);
    }

    public String getPath()
    {
        return mPath;
    }

    public void startRecording() throws Exception
    {
        takeScreenShot();
    }

    public void stopRecording()
    {

    }

    public void takeScreenShot()
    {
        // Each frame is named from the current milliseconds, so two frames taken in the same
        // millisecond get the same name.
        mScreenShotProvider.takeScreenshot("frame" + System.currentTimeMillis(), 50);
    }

    @Override
    public void onScreenshotSaved(String aFilePath)
    {

    }

    @Override
    public void onBitmap(Bitmap aBitmap)
    {
    }
}
