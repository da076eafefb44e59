/*
 * Stand-in for Adjust's Android id helper: the device's ANDROID_ID setting.
 */
package com.adjust.sdk;

import android.content.Context;
import android.provider.Settings;

public class AndroidIdUtil {
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
