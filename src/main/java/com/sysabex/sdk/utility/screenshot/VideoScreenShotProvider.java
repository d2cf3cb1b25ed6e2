/*
 * A screenshot provider whose no-argument capture defers to its superclass and which ignores any
 * listener handed to it.
 */
package com.sysabex.sdk.utility.screenshot;

import android.graphics.Bitmap;

public class VideoScreenShotProvider extends BaseScreenShotProvider {

    @Override
    public Bitmap takeScreenshot() {
        return super.takeScreenshot();
    }

    @Override
    public void setListener(IScreenshotListener listener) {
        // Listener is ignored for video screenshots
    }
}
