/*
 * Contract for screenshot sources: where files are saved, whom to notify, and a capture that
 * returns a bitmap.
 */
package com.sysabex.sdk.utility.screenshot;

import android.graphics.Bitmap;

/**
 * Provider screenshot interface to implement
 */
public interface IScreenshotProvider {
    void setFolderPath(String saveFolderPath);

    void setListener(IScreenshotListener listener);

    Bitmap takeScreenshot();
}
