/*
 * Replays a list of touch and key actions against the most recent window's decor view, one action
 * per doStep call. A counter walks the list, so callers loop on hasNextStep and then doStep. A
 * touch sends a down event at once and shows a marker overlay at the touch point. After a delay it
 * may send the matching up event, then removes the marker.
 */
package com.sysabex.sdk.automation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sysabex.common.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class Script implements IScript
{
    private final ViewHelper mViewFetcher = new ViewHelper();
    private List<TestAction> mActions = new ArrayList<TestAction>();
    private Context mContext;
    /**
     * Index of the next action. It advances in doStep even for unknown event types, which are then
     * skipped.
     */
    private int mCounter;

    public Script(List<TestAction> aActions, Context aContext)
    {
        mActions = aActions;
        mContext = aContext;
    }

    private View getView()
    {
        View[] views = mViewFetcher.getWindowDecorViews();
        return mViewFetcher.getRecentDecorView(views);
    }

    @Override
    public boolean hasNextStep()
    {
        return mCounter < mActions.size();
    }

    @Override
    public void doStep()
    {
        // Call only after hasNextStep returns true; otherwise get throws for an index past the
        // end.
        TestAction action = mActions.get(mCounter++);

        // 1 = touch event, 2 = key event
        switch (action.EVENT_TYPE)
        {
            case 1:
            {
                executeTouch(action);
            }
            break;

            case 2:
            {
                executeKeyPress(action);
            }
            break;
        }
    }

    private void executeTouch(final TestAction aAction)
    {
        final View view = getView();

        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        Resources r = mContext.getResources();
        // Action coordinates are in dp and become pixels here. At density 2.0, X = 100 gives 200
        // px.
        final float x = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, aAction.X, r.getDisplayMetrics());
        final float y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, aAction.Y, r.getDisplayMetrics());

        // Down time and event time are taken from uptime 100 ms apart. The event goes to the decor
        // view fetched now, and the delayed up event reuses that same view.
        MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(motionEvent);

        final WindowManager wManager  = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        final TouchView touchView = new TouchView(mContext);

        final WindowManager.LayoutParams touchParams = new WindowManager.LayoutParams
                (
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
                );

        touchParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The marker is shifted up by the density-based title bar value. On a high-density screen,
        // a touch at y = 300 px is drawn at 252.
        touchView.init(x, y - getTitleBar());
        wManager.addView(touchView, touchParams);

        // The Handler binds to the calling thread's Looper, so doStep must run on a thread that
        // has one. After 300 ms it lifts the touch if UseUp is set, then tries to remove the
        // marker and ignores any removal error.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (aAction.UseUp)
                {
                    MotionEvent motionEventUp = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, x, y, 0);
                    view.dispatchTouchEvent(motionEventUp);
                }
                try
                {
                    wManager.removeViewImmediate(touchView);
                }
                catch (Exception ex) { }
            }
        }, 300);
    }

    private void executeKeyPress(TestAction aAction)
    {
        final View view = getView();
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, aAction.KeyKode);
        view.dispatchKeyEvent(event);
        // Down and up are sent back to back, so each key action is a full press.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, aAction.KeyKode));
    }

    private int getTitleBar()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // Density buckets not listed fall through to the same value as extra-high.
        switch(metrics.densityDpi)
        {
            case DisplayMetrics.DENSITY_LOW  : return 24;
            case DisplayMetrics.DENSITY_MEDIUM  : return 32;
            case DisplayMetrics.DENSITY_HIGH  : return 48;
            case DisplayMetrics.DENSITY_XHIGH : return 60;
        }
        return 60;
    }
}
