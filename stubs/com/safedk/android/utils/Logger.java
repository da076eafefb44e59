/*
 * Stand-in for SafeDK's Logger, whose calls the SafeDK build step wrote into the code: a debug
 * line in the log.
 */
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
