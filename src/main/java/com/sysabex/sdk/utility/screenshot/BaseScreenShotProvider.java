/*
 * Builds one screenshot bitmap from the recent window decor views, stacking later windows over the
 * first at their screen positions. Each view is drawn normally, with WebViews captured through
 * their content picture, and GL snapshots from GLRenderWrapper are painted on top. A view holding
 * a SurfaceView goes through a root screencap shell command instead. The folder set by
 * setFolderPath is used only for that temporary screencap file.
 */
package com.sysabex.sdk.utility.screenshot;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.sysabex.common.utils.ViewHelper;
import com.sysabex.sdk.utility.GLRenderWrapper;
import com.sysabex.sdk.utility.Snapshot;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseScreenShotProvider implements IScreenshotProvider
{
    protected final String TAG = getClass().getSimpleName();
    private final ViewHelper mViewFetcher = new ViewHelper();
    private String mFolderPath;

    public BaseScreenShotProvider()
    {
    }

    @Override
    public Bitmap takeScreenshot()
    {
        // Snapshots are set up before drawing and cleared after, because drawGlBitmaps reads them
        // while each view is drawn.
        GLRenderWrapper.initSnapshots();

        View[] views = getScreenShotViews();
        Bitmap bitmap = views != null && (views.length > 0) ? getBitmapFromViews(views) : null;

        GLRenderWrapper.clearSnapshots();

        return  bitmap;
    }

    private View[] getScreenShotViews()
    {
        View[] windowDecorViews = mViewFetcher.getWindowDecorViews();
        return mViewFetcher.getRecentDecorViews(windowDecorViews);
    }

    private Bitmap getBitmapFromViews(View[] aViews)
    {
        Bitmap overallBitmap = null;

        // The first non-null bitmap becomes the base, drawn at its own origin, and each later one
        // is painted onto it at its screen location. With a full-screen first window and a dialog
        // at (100, 400), the dialog lands at x 100, y 400.
        for (int i=0;i<aViews.length; i++)
        {
            View view = aViews[i];
            Bitmap viewBitmap = hasSurfaceViews(view) ? getSurfaceBitmap(view) : getBitmap(view);

            // Zero-sized views give null and are skipped, so they never become the base.
            if (viewBitmap != null)
            {
                overallBitmap = ((overallBitmap != null) && (viewBitmap != null))
                    ? overlay(overallBitmap, viewBitmap, view)
                    : viewBitmap;
            }
        }
        return overallBitmap;
    }

    private Bitmap overlay(Bitmap aOverallImage, Bitmap aViewImage, View aView)
    {
        // Drawing into the base needs a mutable bitmap, which both createBitmap and the inMutable
        // decode provide.
        Canvas canvas = new Canvas(aOverallImage);
        int[] location = new int[2];

        aView.getLocationOnScreen(location);
        canvas.drawBitmap(aViewImage, location[0], location[1], null);
        return aOverallImage;
    }

    private Bitmap getBitmap(View aView)
    {
        return aView instanceof WebView
            ? getBitmapOfWebView((WebView)aView)
            : getBitmapOfView(aView);
    }

    private Bitmap getBitmapOfWebView(WebView aWebView)
    {
        // Captures the whole page content, so the bitmap can be larger than the visible view.
        Picture picture = aWebView.capturePicture();
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        picture.draw(canvas);
        return bitmap;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private Bitmap getBitmapOfView(View aView)
    {
        if ((aView == null) || (aView.getWidth() == 0) || (aView.getHeight() == 0))
            return null;

        Bitmap bitmap = Bitmap.createBitmap(aView.getWidth(), aView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        aView.draw(canvas);
        // GL snapshots are painted after the normal draw, each at the top-left of its rect, so
        // they sit over whatever the view drew there.
        bitmap = drawGlBitmaps(bitmap);

        return bitmap;
    }

    private Bitmap drawGlBitmaps(Bitmap aBitmap)
    {
        if ((aBitmap != null) && (GLRenderWrapper.hasSnapshots()))
        {
            try
            {
                Canvas canvas = new Canvas(aBitmap);
                List<Snapshot> snapshots = GLRenderWrapper.getSnapshots();

                for (Snapshot snapshot : snapshots)
                {
                    Rect bounds = snapshot.getRect();
                    canvas.drawBitmap(snapshot.getBitmap(), bounds.left, bounds.top, null);
                }
            }
            catch (Exception e)
            {
                // A failing snapshot stops the loop but keeps whatever was already drawn.
                Log.e(TAG, e.getMessage());
            }
        }
        return aBitmap;
    }

    private boolean hasSurfaceViews(View aView)
    {
        ArrayList<SurfaceView> views = mViewFetcher.getCurrentViews(SurfaceView.class, aView, false);
        return (views != null) && (views.size() > 0);
    }

    // Surface views can't be drawn to a canvas, so the screen is captured via screencap as root
    private Bitmap getSurfaceBitmap(View aView)
    {
        Bitmap bitmap = null;
        try
        {
            // Folder and name are joined with no separator, so folder "/a/b" and time 1234 give
            // "/a/b1234temp.jpg".
            String path = dirPath() + getFileName() + "temp.jpg";

            Process process = Runtime.getRuntime().exec("su", null, null);
            OutputStream stdin = process.getOutputStream();

            // The command is written to the su shell's stdin. Closing stdin lets the shell exit,
            // and waitFor blocks until it does.
            byte[] buffer = ("/system/bin/screencap -p " + path).getBytes("ASCII");
            stdin.write(buffer);
            stdin.flush();
            stdin.close();
            process.waitFor();

            // If screencap wrote nothing, decodeFile returns null without throwing. That view is
            // then skipped, with no fallback. Decoded mutable, as overlay draws into it.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            bitmap = BitmapFactory.decodeFile(path, options);
            new File(path).delete();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            // Any failure, such as su being absent, shows this notice and falls back to an
            // ordinary draw of the view.
            Toast toast = Toast.makeText(aView.getContext(), "Sysabex requires root permissions to invoke this action.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            bitmap = getBitmap(aView);
        }

        return bitmap;
    }

    @Override
    public void setFolderPath(String aPath)
    {
        // Set this before a capture reaches getSurfaceBitmap, because the temporary file path
        // starts with it.
        mFolderPath = aPath;
    }

    private String dirPath()
    {
        return mFolderPath;
    }

    private String getFileName()
    {
        return String.valueOf(System.currentTimeMillis());
    }
}
