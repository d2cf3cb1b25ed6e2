package com.sysabex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.sysabex.common.db.model.Screenshot;
import com.sysabex.sdk.utility.GLRenderWrapper;
import com.sysabex.sdk.utility.VideoRecorder;
import com.sysabex.sdk.utility.screenshot.DefaultScreenShotProvider;
import com.sysabex.sdk.utility.screenshot.VideoServiceManager;

import hostapp.HostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

import static com.sysabex.sdk.SysabexTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest
{
    private HostActivity activity;
    private final List<Object> results = new CopyOnWriteArrayList<Object>();

    @Before
    public void setUp()
    {
        startSdk();
        activity = show();
    }

    private static File[] frames(String folder)
    {
        return new File(folder).listFiles();
    }

    @Test
    public void theScreenIsSavedWithItsGlFramesDrawnIn() throws Exception
    {
        GLSurfaceView glView = new GLSurfaceView(activity);
        ((LinearLayout) activity.child(0).getParent()).addView(glView, 10, 10);
        idle(100);
        // A GL thread of the tests' own draws red frames.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] {GL10.class}, (p, m, args) -> {
            if (m.getName().equals("glReadPixels"))
            {
                ByteBuffer pixels = (ByteBuffer) args[6];
                for (int i = 0; i < pixels.capacity(); i += 4) pixels.putInt(i, 0xff0000ff);
            }
            return null;
        });
        GLRenderWrapper wrapper = new GLRenderWrapper((GLSurfaceView.Renderer) Proxy.newProxyInstance(
                GLSurfaceView.Renderer.class.getClassLoader(), new Class[] {GLSurfaceView.Renderer.class}, (p, m, a) -> null), glView);
        wrapper.onSurfaceChanged(gl, 10, 10);
        Thread glThread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) wrapper.onDrawFrame(gl);
        });
        glThread.start();

        VideoRecorder recorder = new VideoRecorder();
        int before = frames(recorder.getPath()).length;
        assertEquals(Sysabex.getAppDir() + "/UT-Screenshots/ut-video", recorder.getPath());
        DefaultScreenShotProvider provider = new DefaultScreenShotProvider();
        provider.setListener(results::add);
        provider.setBitmapCreatedListener(bitmap -> results.add(shadowOf(bitmap).getDescription()));
        try
        {
            provider.takeScreenshot("shot", 90);
            waitFor(() -> results.size() == 2);
        }
        finally
        {
            glThread.interrupt();
        }
        int[] at = new int[2];
        glView.getLocationOnScreen(at);
        assertTrue((String) results.get(0), ((String) results.get(0)).contains("(10 x 10) at (" + at[0] + "," + at[1] + ")"));
        File shot = new File((String) results.get(1));
        assertEquals(new File(recorder.getPath()), shot.getParentFile());
        View decor = activity.getWindow().getDecorView();
        assertEquals(decor.getWidth(), BitmapFactory.decodeFile(shot.getPath()).getWidth());

        recorder.startRecording();
        waitFor(() -> frames(recorder.getPath()).length == before + 2);
    }

    @Test
    public void videoTicksSaveMeasureAndReportAFrame() throws Exception
    {
        final VideoServiceManager[] manager = new VideoServiceManager[1];
        manager[0] = new VideoServiceManager(screenshot -> {
            results.add(screenshot);
            manager[0].stopRecording();
        });
        manager[0].setContext(RuntimeEnvironment.getApplication());
        manager[0].startRecording();
        waitFor(() -> results.size() == 1);

        Screenshot screenshot = (Screenshot) results.get(0);
        File frame = new File(screenshot.getPath());
        assertEquals(new File(Sysabex.getAppDir(), "UT-Screenshots/ut-video"), frame.getParentFile());
        assertEquals(frame.length(), screenshot.getSize());
        assertTrue(frame.length() > 0);
        SharedPreferences statistics = RuntimeEnvironment.getApplication().getSharedPreferences("sysabex_statistics", Context.MODE_PRIVATE);
        assertEquals(1, statistics.getInt("frames", 0));
        assertEquals(frame.length(), statistics.getLong("bytes", 0));
    }

    @Test
    public void pauseLeavesTheScheduleInPlace() throws Exception
    {
        final VideoServiceManager[] manager = new VideoServiceManager[1];
        manager[0] = new VideoServiceManager(screenshot -> {
            results.add(screenshot);
            manager[0].pauseRecording();
        });
        manager[0].startRecording();
        waitFor(() -> results.size() == 1);
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, results.size());

        manager[0].startRecording();
        waitFor(() -> results.size() == 2);
        manager[0].stopRecording();
    }

    @Test
    public void aScreenshotIsSavedIntoAFolderWhoseParentIsMissing() throws Exception
    {
        DefaultScreenShotProvider provider = new DefaultScreenShotProvider();
        provider.setFolderPath(Sysabex.getAppDir() + "/shots/bugs");
        provider.setListener(results::add);
        provider.takeScreenshot("bug", 90);
        waitFor(() -> results.size() == 1);
        assertNotNull(results.get(0));
        assertTrue(new File((String) results.get(0)).isFile());
    }
}
