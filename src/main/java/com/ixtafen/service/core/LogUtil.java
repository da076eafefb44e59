package com.ixtafen.service.core;

import android.util.Log;

/**
 * Log of the ixtafen service libraries: shown in debug mode only.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void i(String tag, String msg) {
        if (IxtafenServiceConfig.isDebug()) {
            Log.i(tag, msg);
        }
    }
}
