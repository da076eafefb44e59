package com.ixtafen.lib.core;

import android.content.Context;

import com.ixtafen.lib.core.info.AppInfo;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.tools.SharedPreferencesHelper;

/**
 * Shared state of the Ixtafen libraries: the application context, facts about the app, what
 * the app told them of itself, and whether they run in debug mode.
 */
public final class IxtafenCore {
    private static volatile boolean debug = false;
    private static Context context;
    private static AppInfo appInfo;
    private static final SdkLocalConfig sdkLocalConfig = new SdkLocalConfig();

    /** Only the first call sets the context up; later ones keep it. */
    public static synchronized void init(Context context) {
        if (IxtafenCore.context == null) {
            IxtafenCore.context = context.getApplicationContext();
            appInfo = new AppInfo(IxtafenCore.context);
            sdkLocalConfig.load(IxtafenCore.context);
            SharedPreferencesHelper.init(IxtafenCore.context);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static AppInfo getAppInfo() {
        return appInfo;
    }

    public static SdkLocalConfig getSdkLocalConfig() {
        return sdkLocalConfig;
    }

    public static String getIxtafenAppId() {
        return sdkLocalConfig.getIxtafenAppId();
    }

    public static String getAdSdk() {
        return sdkLocalConfig.getAdSdk();
    }

    public static String getChannel() {
        return sdkLocalConfig.getChannel();
    }

    private static volatile String configMode = "foreach";

    /** Where online parameters are read: foreach (every provider in turn), firebase, umeng, qixun or huawei. */
    public static String getConfigMode() {
        return configMode;
    }

    public static void setConfigMode(String mode) {
        configMode = mode;
    }

    private IxtafenCore() {
    }

    public static void setDebug(boolean debug) {
        IxtafenCore.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
