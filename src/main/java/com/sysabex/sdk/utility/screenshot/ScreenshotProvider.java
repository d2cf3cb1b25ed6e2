package com.sysabex.sdk.utility.screenshot;

/**
 * Screenshot provider abstract class. Define method to capture screenshot.
 */
public abstract class ScreenshotProvider implements IScreenshotProvider {
    protected IScreenshotListener mListener;

    @Override
    public void setListener(IScreenshotListener screenshotListener) {
        mListener = screenshotListener;
    }

    /**
     * Asynchronous form: the outcome reaches mListener as a saved file path, not a return value.
     */
    public abstract void takeScreenshot(String name, int quality);
}
