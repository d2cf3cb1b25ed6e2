/*
 * Two static helpers called from activities. One tints the status bar with splash_screen_bg on
 * Lollipop and later. The other shows a long, multi-line, swipeable snackbar with a red OK action.
 */
package com.ralmetra.bookbus.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.ralmetra.bookbus.R;

/**
 * The status bar colour and the snackbar that every screen shares.
 */
public class StatusBarUtils {

    public static void changeStatusBarColor(Activity activity) {
        // Below Lollipop the bar keeps the theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor takes effect only when the window draws system bar backgrounds and
            // the translucent status flag is off, hence both flag changes.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.splash_screen_bg));
        }
    }

    public static void setSnackBarMessage(String message, Activity activity) {
        SnackbarManager.show(
                Snackbar.with(activity)
                        .text(message)
                        .actionLabel("OK")
                        .color(Color.parseColor("#19212C"))
                        .actionColor(Color.RED)
                        .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                        .type(SnackbarType.MULTI_LINE)
                        .swipeToDismiss(true)
                        .actionListener(new ActionClickListener() {
                            // OK runs no code of its own here.
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                            }
                        }), activity);
    }
}
