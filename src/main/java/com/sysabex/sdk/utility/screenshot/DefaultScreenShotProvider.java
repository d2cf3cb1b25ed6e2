/*
 * Captures the app's current windows into one bitmap, writes it as a JPEG into a shared folder and
 * reports the saved path to the listener. takeScreenshot fetches the recent decor views and
 * renders each one on the calling thread: root screencap for views holding a SurfaceView, picture
 * capture for WebViews, and the drawing cache for anything else. The rendered views are overlaid
 * on the largest one. The merged bitmap goes first to the bitmap listener, then as a message to a
 * handler thread that compresses, saves and recycles it. The folder path is static, so every
 * instance shares it, and saving fails with a null path until it is set.
 */
package com.sysabex.sdk.utility.screenshot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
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
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Define how to capture screenshot from the application.
 */
public class DefaultScreenShotProvider extends ScreenshotProvider {
    private final String TAG = DefaultScreenShotProvider.class.getSimpleName();
    /**
     * Static, so setFolderPath on any instance changes where every instance saves; it is read back
     * through dirPath().
     */
    private static String sFolderPath;
    /**
     * Created together on the first capture by initScreenShotSaver and reused for later captures.
     */
    private HandlerThread mScreenShotSaverThread = null;
    private ScreenShotSaver mScreenShotSaver = null;
    private final ViewHelper mViewFetcher = new ViewHelper();
    /**
     * Written on the saver thread by saveFile and then reported to the listener; it is set to null
     * after a failed save.
     */
    private String mSavedFileName = null;
    private boolean mNeedToSaveBitmap = true;
    private IBitmapCreatedListener mBitmapCreatedListener;

    public void setBitmapCreatedListener(IBitmapCreatedListener listener) {
        this.mBitmapCreatedListener = listener;
    }

    /**
     * When saving is on, the saver thread recycles this same bitmap after writing it, so a
     * listener that keeps it past the save holds a recycled bitmap.
     */
    private void raiseBitmapCreatedListener(final Bitmap bitmap) {
        if (mBitmapCreatedListener != null) {
            mBitmapCreatedListener.onBitmap(bitmap);
        }
    }

    /**
     * Get current UI Activity screenshot a Bitmap object and write to the file
     */
    @Override
    public void takeScreenshot(String name, int quality) {
        GLRenderWrapper.initSnapshots();

        final View[] viewsToShot = getScreenShotViews();
        // With no windows to capture, both listeners are told at once: a null bitmap and an empty
        // path, which differs from the null path that signals a failed capture or save.
        if (viewsToShot == null) {
            raiseBitmapCreatedListener(null);
            if (mListener != null) {
                mListener.onScreenshotSaved("");
            }
            return;
        }
        // Only the bitmap is captured here; compressing and writing happen later on the saver
        // thread.
        initScreenShotSaver();

        final ScreenShotRunnable shotCaptureRunnable = new ScreenShotRunnable(viewsToShot, name, quality);

        // Capture runs on the calling thread; saving happens on the saver thread.
        shotCaptureRunnable.run();
    }

    /**
     * Return TRUE if given view contains at least one SurfaceView
     */
    private boolean hasSurfaceViews(View view) {
        // Returns true when the helper finds any SurfaceView under the given view, and false for a
        // null or empty result.
        final ArrayList<View> surfaceFound = mViewFetcher.getCurrentViews(SurfaceView.class, view, false);
        if ((surfaceFound == null) || (surfaceFound.size() <= 0)) {
            return false;
        }
        return true;
    }

    /**
     * Return the WindowDecorViews we're going to screenshot
     */
    private View[] getScreenShotViews() {
        final View[] rootViews = mViewFetcher.getWindowDecorViews();
        return mViewFetcher.getRecentDecorViews(rootViews);
    }

    private Bitmap getBitmapOfWebView(WebView webView) {
        Picture picture = webView.capturePicture();
        // Sized to the whole captured picture, which can be larger than the visible area of the
        // WebView.
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        picture.draw(canvas);
        return bitmap;
    }

    private Bitmap getBitmapOfView(View v) {
        // Dropping the old cache first forces buildDrawingCache to render the current state rather
        // than hand back an earlier bitmap.
        v.destroyDrawingCache();
        v.buildDrawingCache(false);
        Bitmap temp = v.getDrawingCache();
        if (temp == null) {
            return null;
        }
        // A cache bitmap can report no config, so ARGB_8888 is used for the copy in that case.
        Bitmap.Config config = temp.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        // The copy survives the destroyDrawingCache call below, which frees the cache bitmap that
        // the view owns.
        Bitmap screenshot = temp.copy(config, false);
        v.destroyDrawingCache();

        return drawGlBitmaps(screenshot);
    }

    private Bitmap drawGlBitmaps(Bitmap source) {
        // A null source, or a capture with no GL snapshots, is returned unchanged.
        if (source == null || !GLRenderWrapper.hasSnapshots()) {
            return source;
        }

        try {
            final Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(result);
            // GL snapshots are painted first at their rects and the view bitmap on top, so GL
            // content shows only where the view bitmap is transparent. On success the source is
            // recycled; on any exception the original source is returned.
            for (final Snapshot snapshot : GLRenderWrapper.getSnapshots()) {
                canvas.drawBitmap(snapshot.getBitmap(), snapshot.getRect().left, snapshot.getRect().top, null);
            }
            canvas.drawBitmap(source, 0, 0, null);
            source.recycle();

            return result;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return source;
    }

    /**
     * Return the file name for screenshot
     */
    private String getFileName(String text) {
        // For example, with 1234 as the epoch seconds, name "login" gives "1234_login.jpg", and a
        // null name gives "1234_" plus the formatted local time plus ".jpg".
        final SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy-hhmmss");
        String defaultName = null;
        if (text == null) {
            defaultName = dateFormat.format(new Date()) + ".jpg";
        } else {
            defaultName = text + ".jpg";
        }

        return String.format("%d_%s", System.currentTimeMillis() / 1000, defaultName);
    }

    /**
     * Initialize Screen Shot Saver thread
     */
    private void initScreenShotSaver() {
        // The thread and its handler are built once and reused, so repeated captures queue their
        // saves in order on one looper.
        if ((mScreenShotSaverThread == null) || (mScreenShotSaver == null)) {
            mScreenShotSaverThread = new HandlerThread("ScreenShotSaver");
            mScreenShotSaverThread.start();

            mScreenShotSaver = new ScreenShotSaver(mScreenShotSaverThread);
        }
    }

    public static String dirPath() {
        return sFolderPath;
    }

    /**
     * ScreenShotRunnable
     *
     * Captures the given views into a single bitmap and hands it to the saver.
     */
    private class ScreenShotRunnable implements Runnable {
        private String _name;
        private View[] mViews;
        private int _quality;

        public ScreenShotRunnable(View[] viewsToShot, String name, int quality) {
            mViews = viewsToShot;
            this._name = name;
            this._quality = quality;
        }

        @Override
        public void run() {
            try {
                // The larger bitmap becomes the base, smaller ones are drawn over it at their screen position
                Bitmap overallBitmap = null;
                // The base is the bitmap with the largest width plus height seen so far. For
                // example, a 1080x1920 window (sum 3000) becomes the base, and a later 800x600
                // dialog (sum 1400) is drawn onto it at its screen location. A later bitmap with a
                // larger sum replaces the base instead of being drawn onto it.
                for (int i = 0; i < mViews.length; i++) {
                    final View view = mViews[i];
                    Bitmap bitmap = null;
                    if (hasSurfaceViews(view)) {
                        bitmap = getSurfaceBitmap(view);
                    } else {
                        bitmap = getBitmap(view);
                    }

                    if (bitmap != null) {
                        if (overallBitmap == null
                                || overallBitmap.getHeight() + overallBitmap.getWidth() < bitmap.getHeight() + bitmap.getWidth()) {
                            overallBitmap = bitmap;
                        } else {
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            overallBitmap = overlay(overallBitmap, bitmap, location[0], location[1]);
                        }
                    }
                }
                raiseBitmapCreatedListener(overallBitmap);

                // The save request is queued to the saver thread even when overallBitmap is null,
                // and that null is reported there as a failed save.
                if (mNeedToSaveBitmap) {
                    mScreenShotSaver.saveBitmap(overallBitmap, _name, _quality);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mListener != null) {
                    mListener.onScreenshotSaved(null);
                }
            }
        }

        private Bitmap getSurfaceBitmap(View view) {
            Bitmap bitmap = null;
            try {
                // dirPath() is joined without a separator, so the folder path needs a trailing
                // separator for the temporary file to land inside it.
                String path = dirPath() + _name + "temp.jpg";

                // The screencap command is written to the stdin of a su shell, and waitFor blocks
                // until that shell exits before the file is read.
                Process process = Runtime.getRuntime().exec("su", null, null);
                OutputStream stdin = process.getOutputStream();
                stdin.write(("/system/bin/screencap -p " + path).getBytes("ASCII"));
                stdin.flush();
                stdin.close();
                process.waitFor();

                // A decode that yields null is returned as is; only an exception leads to the
                // toast and the fallback below.
                bitmap = BitmapFactory.decodeFile(path);

                File file = new File(path);
                file.delete();

            } catch (final Exception e) {
                e.printStackTrace();
                Toast toast = Toast.makeText(view.getContext(), "Sysabex requires root permissions to invoke this action.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Without root, the plain view rendering is used, which may leave SurfaceView
                // content out.
                bitmap = getBitmap(view);
            }
            return bitmap;
        }

        private Bitmap getBitmap(View view) {
            Bitmap bitmap = null;
            if (view instanceof WebView) {
                bitmap = getBitmapOfWebView((WebView) view);
            } else {
                bitmap = getBitmapOfView(view);
            }
            return bitmap;
        }

        private Bitmap overlay(Bitmap source, Bitmap scheme, int offsetX, int offsetY) {
            // The result keeps the size and config of the base, and any part of scheme outside it
            // is clipped. For example, a 400-wide dialog at x 900 on a 1080-wide base loses its
            // right 220 pixels.
            Bitmap bmOverlay = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(source, new Matrix(), null);
            canvas.drawBitmap(scheme, offsetX, offsetY, null);
            return bmOverlay;
        }
    }

    public static interface IBitmapCreatedListener {
        void onBitmap(final Bitmap bitmap);
    }

    private class ScreenShotSaver extends Handler {

        public ScreenShotSaver(HandlerThread thread) {
            super(thread.getLooper());
        }

        /**
         * Quality travels in arg1, the bitmap in obj and the name in the message's data bundle;
         * handleMessage reads them back from the same slots.
         */
        public void saveBitmap(Bitmap bitmap, String name, int quality) {
            Message message = obtainMessage();

            message.arg1 = quality;
            message.obj = bitmap;
            message.getData().putString("name", name);
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            final String name = msg.getData().getString("name");
            final int quality = msg.arg1;
            final Bitmap bitmap = (Bitmap) msg.obj;
            if (bitmap != null) {
                saveFile(name, bitmap, quality);
                // Recycled only after saveFile returns, because the compress call needs the
                // pixels.
                bitmap.recycle();
            } else {
                Log.d(TAG, "NULL BITMAP!!");
                if (mListener != null) {
                    mListener.onScreenshotSaved(null);
                }
            }
        }

        /**
         * Write the screenshot to the application folder
         */
        private void saveFile(String name, Bitmap bitmap, int quality) {
            try {
                String filename = getFileName(name);
                String folderPath = dirPath();
                File folder = new File(folderPath);
                // mkdirs creates any missing levels and its result is ignored. A failure surfaces
                // when the stream opens.
                folder.mkdirs();

                File screenshotFile = new File(folder, filename);
                mSavedFileName = screenshotFile.getAbsolutePath();
                FileOutputStream fos = new FileOutputStream(screenshotFile);
                // A failed compress is only logged, and the path of the partly written file is
                // still reported below.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                    Log.d(TAG, "Compress/Write failed");
                }
                fos.flush();
                fos.close();
            } catch (Exception e) {
                mSavedFileName = null;
                Log.d(TAG, "Can't save the screenshot! Requires write permission (android.permission.WRITE_EXTERNAL_STORAGE) in AndroidManifest.xml of the application under test.");
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, so each save request gets exactly one
                // callback, with null after an exception.
                if (mListener != null) {
                    mListener.onScreenshotSaved(mSavedFileName);
                }
            }
        }
    }

    @Override
    public void setFolderPath(String folderPath) {
        sFolderPath = folderPath;
    }

    @Override
    public Bitmap takeScreenshot() {
        // Returns no bitmap; captures go through takeScreenshot(name, quality), which reports
        // through the listeners instead.
        return null;
    }
}
