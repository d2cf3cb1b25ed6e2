/*
 * Forwards every renderer call to the wrapped renderer and, on request, copies the frame just
 * drawn into a bitmap along with its screen rectangle. The calling thread runs initSnapshots: it
 * picks wrappers whose surface has a size and whose view is shown, flags each one, and blocks on a
 * latch. Each flagged wrapper's GL thread reads its next frame in onDrawFrame, adds a Snapshot and
 * counts the latch down. The wrapper set, snapshot list and latch are static and shared across
 * threads. clearSnapshots drops both the flags and the frames.
 */
package com.sysabex.sdk.utility;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wraps an app's GLSurfaceView renderer, so that screenshots show the GL frames that drawing the
 * view tree leaves out. While snapshots are collected, each shown wrapper hands in the next frame
 * it draws.
 */
public class GLRenderWrapper implements GLSurfaceView.Renderer
{
    /**
     * Weak keys let a wrapper go once nothing else holds it. Iterating the set must be done while
     * holding its lock, as the synchronized wrapper requires.
     */
    private static final Set<GLRenderWrapper> sWrappers =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<GLRenderWrapper, Boolean>()));
    /**
     * Copy-on-write, because GL threads add to the list while the caller reads it.
     */
    private static final List<Snapshot> sSnapshots = new CopyOnWriteArrayList<Snapshot>();
    /**
     * Starts at zero, so a count-down before the first request does nothing.
     */
    private static volatile CountDownLatch sFrames = new CountDownLatch(0);

    private final GLSurfaceView.Renderer mRenderer;
    private final View mView;
    private volatile boolean mWanted;
    private int mWidth;
    private int mHeight;

    public GLRenderWrapper(GLSurfaceView.Renderer renderer, View view)
    {
        mRenderer = renderer;
        mView = view;
        sWrappers.add(this);
    }

    /**
     * Waits up to 200 ms for a frame from each shown wrapper.
     */
    public static void initSnapshots()
    {
        sSnapshots.clear();
        List<GLRenderWrapper> shown = new ArrayList<GLRenderWrapper>();
        synchronized (sWrappers)
        {
            for (GLRenderWrapper wrapper : sWrappers)
            {
                if (wrapper.mWidth > 0 && wrapper.mView.isShown())
                {
                    shown.add(wrapper);
                }
            }
        }

        // The latch is replaced before any flag is set, so a frame drawn at once counts down this
        // latch and not the previous one.
        sFrames = new CountDownLatch(shown.size());
        for (GLRenderWrapper wrapper : shown)
        {
            wrapper.mWanted = true;
        }
        try
        {
            // Returns at the timeout even if frames are missing. A late frame is still added
            // afterwards, because its flag stays set until clearSnapshots.
            sFrames.await(200, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public static void clearSnapshots()
    {
        synchronized (sWrappers)
        {
            for (GLRenderWrapper wrapper : sWrappers)
            {
                wrapper.mWanted = false;
            }
        }
        sSnapshots.clear();
    }

    public static boolean hasSnapshots()
    {
        return !sSnapshots.isEmpty();
    }

    public static List<Snapshot> getSnapshots()
    {
        return sSnapshots;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        mRenderer.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // Recording the size here also marks the wrapper as ready; until this runs, initSnapshots
        // skips it.
        mWidth = width;
        mHeight = height;
        mRenderer.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        mRenderer.onDrawFrame(gl);
        if (mWanted)
        {
            // The flag is cleared first, so each request reads only one frame.
            mWanted = false;
            int[] location = new int[2];
            mView.getLocationOnScreen(location);
            // The rectangle starts at the view's screen position and spans the surface size.
            Rect rect = new Rect(location[0], location[1], location[0] + mWidth, location[1] + mHeight);
            sSnapshots.add(new Snapshot(readFrame(gl), rect));
            sFrames.countDown();
        }
    }

    /**
     * GL rows run bottom to top, so they are flipped into the bitmap.
     */
    private Bitmap readFrame(GL10 gl)
    {
        ByteBuffer buffer = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
        gl.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        int[] colors = new int[mWidth * mHeight];
        for (int i = 0; i < colors.length; i++)
        {
            // Each pixel's bytes arrive in R, G, B, A order and are repacked into one ARGB int.
            int r = buffer.get() & 0xff, g = buffer.get() & 0xff, b = buffer.get() & 0xff, a = buffer.get() & 0xff;
            // GL rows start at the bottom. For a 2 by 2 surface, i 0 (GL bottom-left) goes to
            // index 2, the bitmap's bottom-left, and i 3 goes to index 1.
            colors[(mHeight - 1 - i / mWidth) * mWidth + i % mWidth] = Color.argb(a, r, g, b);
        }
        return Bitmap.createBitmap(colors, mWidth, mHeight, Bitmap.Config.ARGB_8888);
    }
}
