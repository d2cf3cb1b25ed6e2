/*
 * Callback given each saved video frame's record once it is stored.
 */
package com.sysabex.sdk.utility.screenshot;

import com.sysabex.common.db.model.Screenshot;

public interface IVideoScreenshotListener
{
    void onVideoScreenshotSaved(Screenshot screenshot);
}
