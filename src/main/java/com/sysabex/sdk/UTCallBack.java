/*
 * Wraps an activity's original window callback, forwards callbacks to it and watches input to
 * report user actions. Each touch first feeds a gesture detector, which reports at most one long
 * press or scroll per gesture. The touch then goes to the original callback, and on ACTION_DOWN it
 * is hit-tested against the decor view's touchables to report either a touch on a view or a bare
 * tap. Back, menu and volume key presses are reported. A one-minute idle timer restarts on each
 * touch; onStopCallback must run on stop to drop the original and cancel that timer.
 */
package com.sysabex.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.sysabex.common.managers.SchedulerManager;
import com.sysabex.common.utils.DeviceState;
import com.sysabex.sdk.actions.ActivityActionReader;
import com.sysabex.sdk.actions.ScrollActionReader;
import com.sysabex.sdk.actions.TapActionReader;
import com.sysabex.sdk.actions.UTViewFactory;
import com.sysabex.sdk.actions.ViewActionReader;
import com.sysabex.sdk.utility.ActivityTracker;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class UTCallBack implements Window.Callback
{
    private final String TAG = this.getClass().getSimpleName();
    /**
     * The callback installed before this wrapper; the overrides delegate to it, and onStopCallback
     * sets it to null.
     */
    private Window.Callback mOldCallback;
    private Activity mActivity;
    private View mDecorView;
    private GestureDetector mGestureDetector;
    /**
     * Allows at most one long-press or scroll report per gesture; it is cleared when a report is
     * sent and set again on ACTION_UP.
     */
    private boolean mCanSendActivityLog = true;
    /**
     * The pending idle task; it is replaced each time the timer restarts.
     */
    private ScheduledFuture<?> idleTimer;

    public UTCallBack( Activity activity, Window.Callback callback )
    {
        mOldCallback = callback;
        mActivity    = activity;

        // The decor view is fetched once; its touchables are hit-tested on every ACTION_DOWN.
        mDecorView = mActivity.getWindow().getDecorView();
        mGestureDetector = new GestureDetector( activity, mSimpleOnGestureListener );
        mGestureDetector.setOnDoubleTapListener( mSimpleOnGestureListener );

        // The timer starts with the wrapper, so an activity that is never touched still goes idle
        // after a minute.
        startIdleTimer();
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent event )
    {
        // Only the down half of a key press is reported, so a press and release count once; the
        // event is forwarded either way.
        if ( event.getAction() == KeyEvent.ACTION_DOWN )
        {
            Log.i( TAG, "Key pressed with code - " + event.getKeyCode() );
            trackKeyPress( mActivity, event.getKeyCode() );
        }

        return mOldCallback.dispatchKeyEvent( event );
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent event )
    {
        // The detector sees the event before the app does, so gesture reports come from the raw
        // stream even if the app consumes it.
        mGestureDetector.onTouchEvent( event );
        // Every touch event, moves included, pushes the idle deadline another minute away.
        restartIdleTimer();

        boolean result = false;
        // With no original callback the event is reported as unhandled.
        if( mOldCallback != null )
        {
            result = mOldCallback.dispatchTouchEvent( event );
        }

        // Hit-testing runs after the app has handled the event.
        processEvent( event );

        // Gesture logging is allowed again once the finger is lifted
        if ( event.getAction() == MotionEvent.ACTION_UP )
        {
            mCanSendActivityLog = true;
        }

        return result;
    }

    private void processEvent( MotionEvent event )
    {
        processMotionEvent( event );
    }

    /**
     * Runs on activity stop: forgets the original callback and cancels the pending idle task so it
     * does not fire for a stopped activity.
     */
    public void onStopCallback()
    {
        mOldCallback = null;
        cancelIdleTimer( idleTimer );
    }

    private void trackKeyPress( Activity activity, int keycode )
    {
        try
        {
            ActivityActionReader activityActionReader = null;
            String action = null;
            // Only these four keys are tracked; any other key code returns before a reader is
            // built.
            switch ( keycode )
            {
                case KeyEvent.KEYCODE_BACK:
                    action = "back";
                    break;
                case KeyEvent.KEYCODE_MENU:
                    action = "menu";
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    action = "volume_up";
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    action = "volume_down";
                    break;
                default:
                    return;
            }
            activityActionReader = new ActivityActionReader(
                    DeviceState.getOrientation(activity));
            activityActionReader.setParent(activity);
            activityActionReader.performAction(action);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves the detector for both gestures and double taps; only long press and
     * scroll are overridden, and both are gated by mCanSendActivityLog.
     */
    GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener()
    {

        @Override
        public void onLongPress( MotionEvent e )
        {
            if ( mCanSendActivityLog )
            {
                mCanSendActivityLog = false;
                // The press position is truncated to whole pixels.
                Point point = new Point( (int)e.getX(), (int)e.getY() );
                TapActionReader tapActionReader = new TapActionReader(
                         DeviceState.getOrientation( mActivity ), point);
                tapActionReader.setParent( mActivity );
                tapActionReader.performAction("long_tap");
            }
        }

        @Override
        public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
        {
            // e1 can be null when the detector has no stored down event. The reported point is
            // where the scroll began, and the distances are those since the previous onScroll
            // call.
            if ( mCanSendActivityLog && e1 != null)
            {
                mCanSendActivityLog = false;
                Point point = new Point( (int)e1.getX(), (int)e1.getY() );
                ScrollActionReader scrollActionReader = new ScrollActionReader(point,
                        DeviceState.getOrientation( mActivity ), distanceX, distanceY );
                scrollActionReader.setParent( mActivity );
                scrollActionReader.performAction();
            }

            // Returning false leaves the scroll unconsumed; dispatchTouchEvent ignores the
            // detector's result anyway.
            return false;
        }
    };

    private void processMotionEvent( MotionEvent event )
    {
        // Only the first finger's down is handled; later fingers arrive as ACTION_POINTER_DOWN,
        // and a null event is ignored.
        if ( event != null && event.getAction() == MotionEvent.ACTION_DOWN )
        {
            ViewActionReader viewReader;

            // Touchables are read fresh on each down, so views added or removed since the last
            // touch are included.
            ArrayList<View> touchables = mDecorView.getTouchables();

            int x = (int)event.getX();
            int y = (int)event.getY();
            
            Rect outRect = new Rect();
            View targetView = null;

            for(View view : touchables)
            {
                // Views that would reject this event under their obscured-window touch filter are
                // skipped.
                if (!view.onFilterTouchEventForSecurity( event ))
                    continue;

                // Each view's visible area in global coordinates is compared with the event's x
                // and y.
                view.getGlobalVisibleRect( outRect );

                if ( outRect.contains( x, y ) )
                {
                    // The first touchable in list order that contains the point wins, even if a
                    // later one overlaps it.
                    targetView = view;
                    break;
                }
            }

            if ( targetView != null )
            {
                // index counts the earlier touchables with the same simple class name. For
                // touchables Button, TextView, Button, Button with the last one hit, index is 2.
                int index = 0;
                try
                {
                    // Position of the target among touchables of the same class
                    for ( View view : touchables )
                    {
                        if ( view.equals( targetView ) )
                            break;

                        if ( view.getClass().getSimpleName()
                                .equals( targetView.getClass().getSimpleName() ) )
                            index++;
                    }

                    // If the factory returns null, nothing is reported for this touch.
                    viewReader = UTViewFactory.getViewReader( targetView );
                    if (viewReader != null)
                    {
                        viewReader.setParent(mActivity);
                        viewReader.setItemNumber(index);
                        viewReader.setPoint(new Point(x, y));
                        viewReader.performAction("touch");
                    }
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // A down that hits no touchable view is reported as a bare tap at that point.
                TapActionReader tapActionReader = new TapActionReader(
                         DeviceState.getOrientation( mActivity ), new Point( x, y ) );
                tapActionReader.setParent( mActivity );
                tapActionReader.performAction("tap");
            }
        }
    }

    /**
     * The remaining overrides pass straight to the original callback; those that check for null
     * return false or do nothing once onStopCallback has run.
     */
    @Override
    public boolean dispatchKeyShortcutEvent( KeyEvent event )
    {
        return mOldCallback.dispatchKeyShortcutEvent( event );
    }

    @Override
    public boolean dispatchTrackballEvent( MotionEvent event )
    {
        return mOldCallback.dispatchTrackballEvent( event );
    }

    @Override
    public boolean dispatchGenericMotionEvent( MotionEvent event )
    {
        return mOldCallback.dispatchGenericMotionEvent( event );
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent( AccessibilityEvent event )
    {
        return mOldCallback.dispatchPopulateAccessibilityEvent( event );
    }

    @Override
    public View onCreatePanelView( int featureId )
    {
        return mOldCallback.onCreatePanelView( featureId );
    }

    @Override
    public boolean onCreatePanelMenu( int featureId, Menu menu )
    {
        return mOldCallback.onCreatePanelMenu( featureId, menu );
    }

    @Override
    public boolean onPreparePanel( int featureId, View view, Menu menu )
    {
        return mOldCallback.onPreparePanel( featureId, view, menu );
    }

    @Override
    public boolean onMenuOpened( int featureId, Menu menu )
    {
        return mOldCallback.onMenuOpened( featureId, menu );
    }

    @Override
    public boolean onMenuItemSelected( int featureId, MenuItem item )
    {
        return mOldCallback.onMenuItemSelected( featureId, item );
    }

    @Override
    public void onWindowAttributesChanged( WindowManager.LayoutParams attrs )
    {
        mOldCallback.onWindowAttributesChanged( attrs );
    }

    @Override
    public void onContentChanged()
    {
        if ( mOldCallback != null )
        {
            mOldCallback.onContentChanged();
        }
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        if ( mOldCallback != null )
        {
            mOldCallback.onWindowFocusChanged( hasFocus );
        }

        // Focus changes are only logged, after they are forwarded.
        Log.i( TAG, mActivity.getLocalClassName() + ( ( hasFocus ) ? " gain a focus" : " lost a focus" ) );
    }

    @Override
    public void onAttachedToWindow()
    {
        mOldCallback.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow()
    {
        if ( mOldCallback != null )
        {
            mOldCallback.onDetachedFromWindow();
        }
    }

    @Override
    public void onPanelClosed( int featureId, Menu menu )
    {
        mOldCallback.onPanelClosed( featureId, menu );
    }

    @Override
    public boolean onSearchRequested()
    {
        return mOldCallback != null ? mOldCallback.onSearchRequested() : false;
    }

    @TargetApi( Build.VERSION_CODES.M )
    @Override
    public boolean onSearchRequested( SearchEvent searchEvent )
    {
        return mOldCallback != null ? mOldCallback.onSearchRequested( searchEvent ) : false;
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode( ActionMode.Callback callback, int type )
    {
        return mOldCallback.onWindowStartingActionMode( callback, type );
    }

    @TargetApi( Build.VERSION_CODES.HONEYCOMB )
    @Override
    public ActionMode onWindowStartingActionMode( ActionMode.Callback callback )
    {
        return mOldCallback.onWindowStartingActionMode( callback );
    }

    @TargetApi( Build.VERSION_CODES.HONEYCOMB )
    @Override
    public void onActionModeStarted( ActionMode mode )
    {
        mOldCallback.onActionModeStarted( mode );
    }

    @Override
    @TargetApi( Build.VERSION_CODES.HONEYCOMB )
    public void onActionModeFinished( ActionMode mode )
    {
        mOldCallback.onActionModeFinished( mode );
    }

    private void startIdleTimer()
    {
        Log.i( TAG, "startIdleTimer" );
        // Schedules a single ActivityTracker.idle() call one minute from now.
        idleTimer = SchedulerManager.getInstance().addSchedule( new Runnable()
        {
            @Override
            public void run()
            {
                Log.i( TAG, "run Idle timer" );
                ActivityTracker.getInstance().idle();
            }
        }, 1, TimeUnit.MINUTES );
    }

    private void cancelIdleTimer( ScheduledFuture<?> future )
    {
        Log.i( TAG, "cancelIdleTimer" );
        SchedulerManager.getInstance().cancelSchedule( future );
    }

    private void restartIdleTimer()
    {
        Log.i( TAG, "restartIdleTimer" );

        // A finished future means the idle task has already run, or was cancelled, so the tracker
        // is told about activity before a new minute starts.
        if ( idleTimer != null && idleTimer.isDone() )
        {
            ActivityTracker.getInstance().unIdle();
        }

        // The old task is cancelled before a new one is scheduled, so tasks are replaced rather
        // than stacked.
        cancelIdleTimer( idleTimer );
        startIdleTimer();
    }
}
