/*
 * Draws one translucent circle centred on the last point passed to init.
 */
package com.sysabex.sdk.automation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Overlay that marks with a circle where a replayed touch lands.
 */
public class TouchView extends View
{
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mX;
    private float mY;

    public TouchView(Context context)
    {
        super(context);
        // Alpha 128 out of 255 leaves what lies under the mark half visible.
        mPaint.setColor(Color.argb(128, 255, 0, 0));
    }

    public void init(float x, float y)
    {
        mX = x;
        mY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The radius is 20 dp converted to pixels; at density 2 it is 40 px.
        canvas.drawCircle(mX, mY, 20 * getResources().getDisplayMetrics().density, mPaint);
    }
}
