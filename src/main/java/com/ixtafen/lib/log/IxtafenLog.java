package com.ixtafen.lib.log;

import android.util.Log;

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
}
