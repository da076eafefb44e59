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

    /** Turns config lines on or off; the local config holds the switch. */
    public static void setConfigLog(boolean on) {
        IxtafenCore.getSdkLocalConfig().getLogCatConfig().setConfigLog(on);
    }

    /** Turns event lines on or off; the local config holds the switch. */
    public static void setEventLog(boolean on) {
        IxtafenCore.getSdkLocalConfig().getLogCatConfig().setEventLog(on);
    }

    private static boolean configLog() {
        return IxtafenCore.getSdkLocalConfig().getLogCatConfig().canConfigLog();
    }

    private static boolean eventLog() {
        return IxtafenCore.getSdkLocalConfig().getLogCatConfig().canEventLog();
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void logSdkInfo(String msg) {
        i(msg);
    }

    public static void logSdkError(String msg) {
        e(msg);
    }

    /** An online parameter read, with the mode it was read in. */
    public static void logConfig(String mode, String msg) {
        if (IxtafenCore.isDebug() && configLog()) {
            Log.i(TAG, "[config:" + mode + "] " + msg);
        }
    }

    public static void logEvent(String endpoint, String event) {
        logEvent(endpoint, event, (Map<String, ?>) null);
    }

    public static void logEvent(String endpoint, String event, android.os.Bundle bundle) {
        if (IxtafenCore.isDebug() && eventLog()) {
            Log.i(TAG, "[" + endpoint + "] " + event + " " + bundle);
        }
    }

    /** An event a library reported, with the endpoint it went to. */
    public static void logEvent(String endpoint, String event, Map<String, ?> properties) {
        if (IxtafenCore.isDebug() && eventLog()) {
            Log.i(TAG, "[" + endpoint + "] " + event + (properties == null ? "" : " " + properties));
        }
    }
}
