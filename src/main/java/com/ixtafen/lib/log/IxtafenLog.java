package com.ixtafen.lib.log;

import android.util.Log;

import java.util.Map;

import com.ixtafen.lib.core.IxtafenCore;

/**
 * Log of the Ixtafen libraries: info lines only in debug mode, errors always.
 */
public final class IxtafenLog {
    private static final String TAG = "IxtafenLog";

    private IxtafenLog() {
    }

    public static void i(String msg) {
        if (IxtafenCore.isDebug()) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void logLibInfo(String tag, String msg) {
        if (IxtafenCore.isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void logLibError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logLibError(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    /** An event a library reported, with the endpoint it went to. */
    public static void logEvent(String endpoint, String event, Map<String, ?> properties) {
        if (IxtafenCore.isDebug()) {
            Log.i(TAG, "[" + endpoint + "] " + event + " " + properties);
        }
    }
}
