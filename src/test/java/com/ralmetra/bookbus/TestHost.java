package com.ralmetra.bookbus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** What the tests share: the stub backend of this class loader and a wait that runs the main looper. */
public final class TestHost {
    public static BackendServer server;

    /**
     * Starts the stub backend on a free port before any app class reads ApiConfigs, unless
     * -Dbookbus.server names a running one (the README's start command).
     */
    public static synchronized void backend() {
        String given = System.getProperty("bookbus.server");
        if (server != null || (given != null && System.getProperty("bookbus.server.ours") == null)) {
            return;
        }
        try (ServerSocket s = new ServerSocket(0)) {
            int port = s.getLocalPort();
            s.close();
            server = BackendServer.start(port, "stubs/data/backend.json");
            System.setProperty("bookbus.server", "http://127.0.0.1:" + port + "/");
            System.setProperty("bookbus.server.ours", "true");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    public static Intent nextStarted() {
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return found[0];
    }
}
