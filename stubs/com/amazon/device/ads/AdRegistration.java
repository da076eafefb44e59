/*
 * Stand-in for Amazon APS's registration (the ad service is not rebuilt here): it keeps and logs
 * what is set on it.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

public class AdRegistration {
    private static AdRegistration instance;
    private static String[] mraidVersions = new String[0];
    private static MRAIDPolicy mraidPolicy = MRAIDPolicy.AUTO_DETECT;
    private static boolean testing;
    private final String appId;

    private AdRegistration(String appId) { this.appId = appId; }

    public static synchronized AdRegistration getInstance(String appId, Context context) {
        if (instance == null) instance = new AdRegistration(appId);
        Log.i("AdRegistration", "getInstance " + appId);
        return instance;
    }

    public static void enableTesting(boolean on) { testing = on; }

    public static void enableLogging(boolean on) { }

    public static void setMRAIDSupportedVersions(String[] versions) { mraidVersions = versions; }

    public static void setMRAIDPolicy(MRAIDPolicy policy) { mraidPolicy = policy; }
}
