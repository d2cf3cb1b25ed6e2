/*
 * Installs itself as the process-wide uncaught exception handler and remembers the handler that
 * was default at install time. Crashes not traced to the SDK's own package go to the listener,
 * which receives that saved handler. All other crashes go straight to the saved handler.
 * disableCrashLogging puts the saved handler back.
 */
package com.sysabex.sdk.utility;

import com.sysabex.common.tools.Log;

public class CrashLogger implements Thread.UncaughtExceptionHandler
{
    private static CrashLogger _instance;

    private Thread.UncaughtExceptionHandler _defaultHandler;
    private IListener _listener;

    public static void enableCrashLogging(IListener aListener, boolean isSysabex)
    {
        // Each call makes a new instance, and its saved handler is whatever is default at that
        // moment.
        _instance =  new CrashLogger(aListener, isSysabex);
        Thread.setDefaultUncaughtExceptionHandler(_instance);
    }

    public static void disableCrashLogging()
    {
        if (_instance == null) return;

        // With the listener cleared, any crash that still reaches this instance goes to the saved
        // handler.
        _instance._listener = null;
        Thread.setDefaultUncaughtExceptionHandler(_instance._defaultHandler);
    }

    private CrashLogger() {}

    public static CrashLogger getInstance()
    {
        // Null until enableCrashLogging has run.
        return _instance;
    }


    private CrashLogger(IListener aListener, boolean isSysabex)
    {
        _listener = aListener;
        _defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        Log.i("CrashLogger", "crash!!!!!!!!!");

        // A null throwable is dropped without calling anything.
        if (throwable != null)
        {
            // Crashes whose stack mentions com.sysabex skip the listener and go only to the
            // saved handler. This keeps the SDK from reporting its own failures.
            if (!isSysabexError(throwable) && _listener != null)
            {
                // Once the listener is called, this class does not invoke the saved handler
                // itself; passing the crash on is up to the listener.
                _listener.onCrash(_defaultHandler, thread, throwable, null);
            }
            else
            {
                passToDefaultHandler(thread, throwable);
            }
        }
    }

    private boolean isSysabexError(Throwable aThrowable)
    {
        StackTraceElement[] stackTrace = aThrowable.getStackTrace();
        if (stackTrace == null) return false;

        for (StackTraceElement element: stackTrace)
        {
            String className = element.getClassName();
            // Substring match over the top-level trace only; causes are not checked.
            if (className.contains("com.sysabex"))
            {
                return true;
            }
        }
        return false;
    }

    private void passToDefaultHandler(Thread aThread, Throwable aThrowable)
    {
        if (_defaultHandler != null)
        {
            _defaultHandler.uncaughtException(aThread, aThrowable);
        }
    }

    public interface IListener
    {
        void onCrash(Thread.UncaughtExceptionHandler aDefaultHandler, Thread aThread, Throwable aThrowable, String aExtraString);
    }
}
