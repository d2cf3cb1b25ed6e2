package com.sysabex.sdk.utility;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One GL frame and where on the screen it was shown.
 */
public class Snapshot
{
    private final Bitmap mBitmap;
    private final Rect mRect;

    public Snapshot(Bitmap bitmap, Rect rect)
    {
        mBitmap = bitmap;
        mRect = rect;
    }

    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    public Rect getRect()
    {
        return mRect;
    }
}
