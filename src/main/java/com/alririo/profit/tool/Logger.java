/*
 * Wraps android.util.Log behind one shared instance and prefixes each message with the calling
 * thread's id. Debug, verbose and the message-only warning are skipped when PROD is true, while
 * both error methods and the warning that takes a Throwable log regardless. The tagged variants
 * append "-" and the tag to the base tag.
 */
package com.alririo.profit.tool;

import android.util.Log;

public class Logger
{
    public static final Logger INSTANCE = new Logger();

    private static final String LOG_TAG = "LOGGER";
    private static final boolean PROD = false;

    private String format(String message)
    {
        // %2s pads the thread id to at least two characters, so thread 7 logging "hi" gives "[ 7]
        // hi".
        return String.format("[%2s] %s", Thread.currentThread().getId(), message);
    }
    public void debug(String msg)
    {
        if (!PROD)
        {
            Log.d(LOG_TAG, format(msg));
        }
    }
    public void debug(String tag, String msg)
    {
        if (!PROD)
        {
            Log.d(LOG_TAG + "-" + tag, format(msg));
        }
    }
    public void error(String msg)
    {
            Log.e(LOG_TAG, format(msg));
    }
    public void error(String message, Throwable t)
    {
        Log.e(LOG_TAG, format(message), t);
    }
    public void verbose(String msg)
    {
        if (!PROD)
        {
            Log.v(LOG_TAG, format(msg));
        }
    }
    public void verbose(String tag, String msg)
    {
        if (!PROD)
        {
            Log.v(LOG_TAG + "-" + tag, format(msg));
        }
    }
    public void warning(String msg)
    {
        if (!PROD)
        {
            Log.w(LOG_TAG, format(msg));
        }
    }
    public void warning(String message, Throwable t)
    {
        Log.w(LOG_TAG, format(message), t);
    }
}
