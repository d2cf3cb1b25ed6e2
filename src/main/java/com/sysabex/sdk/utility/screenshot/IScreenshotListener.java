/*
 * Callback told the file path of a screenshot once it is saved.
 */
package com.sysabex.sdk.utility.screenshot;

public interface IScreenshotListener
{
    void onScreenshotSaved(String path);
}
