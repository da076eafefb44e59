/*
 * Records which of a fixed list of in-house and third-party SDK libraries are on the classpath,
 * and their versions, by probing each one through reflection or a classpath resource. In debug
 * builds, init hands the work to a pool thread, which waits three seconds and then runs doInit.
 * doInit fills the shared static map that getSdkVersionNow reads. It also saves the first set it
 * ever sees into preferences, which getSdkVersionFirst reads back. A library that is absent, or
 * whose lookup fails, is stored with a null version instead of raising an error.
 */
package com.ixtafen.lib.console;

import android.content.Context;

import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.tools.SdkThreadPool;
import com.ixtafen.lib.core.tools.SharedPreferencesHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SdkVersionManager {
    /**
     * These names are the keys of sdkVersionMap and also the preference keys under the
     * "sdk_version" store, so renaming one loses access to values already saved under the old
     * name.
     */
    public static final String SDK_IXTAFEN_AD_CARD = "IxtafenAdCard";
    public static final String SDK_IxtafenSdk = "IxtafenSdk";
    public static final String SDK_IxtafenCore = "IxtafenCore";
    public static final String SDK_IxtafenEvent = "IxtafenEvent";
    public static final String SDK_IxtafenConfig = "IxtafenConfig";
    public static final String SDK_IxtafenAd = "IxtafenAd";
    public static final String SDK_IxtafenLog = "IxtafenLog";
    public static final String SDK_IxtafenUnionConfig = "IxtafenUnionConfig";
    public static final String SDK_IxtafenConsole = "IxtafenConsole";
    public static final String SDK_IxtafenRate = "IxtafenRate";
    public static final String SDK_IxtafenBilling = "IxtafenBilling";
    public static final String SDK_IxtafenBilling_Google = "IxtafenBilling-Google";
    public static final String SDK_IxtafenBilling_Huawei = "IxtafenBilling-Huawei";

    public static final String SDK_Applovin = "Applovin";
    public static final String SDK_Bytedance = "Bytedance";
    public static final String SDK_Chartboost = "Chartboost";
    public static final String SDK_Facebook = "Facebook";
    public static final String SDK_Fyber = "Fyber";
    public static final String SDK_Google = "Google";
    public static final String SDK_GoogleAdManager = "GoogleAdManager";
    public static final String SDK_Inmobi = "Inmobi";
    public static final String SDK_Ironsource = "Ironsource";
    public static final String SDK_Mintegral = "Mintegral";
    public static final String SDK_Smooto = "Smooto";
    public static final String SDK_Tapjoy = "Tapjoy";
    public static final String SDK_UnityAds = "UnityAds";
    public static final String SDK_Vungle = "Vungle";
    public static final String SDK_TopOn = "TopOn";

    public static final String SDK_Adjust = "Adjust";
    public static final String SDK_Umeng_Analytics = "Umeng-Analytics";
    public static final String SDK_Firebase_Analytics = "Firebase-Analytics";
    public static final String SDK_Umeng_Config = "Umeng-Config";
    public static final String SDK_Firebase_Config = "Firebase-Config";
    public static final String SDK_YF_Analytics = "YF-Analytics";

    /**
     * Stays empty until doInit has run, which happens only in debug builds. Each key's value is
     * null when that library could not be found or read.
     */
    public static Map<String, String> sdkVersionMap = new HashMap<>();
    /**
     * Null until doInit assigns it, and getSdkVersionFirst relies on that null check.
     */
    public static SharedPreferencesHelper sharedPreferencesHelper;

    /**
     * Does nothing when IxtafenCore reports a non-debug build, so in release builds both lookup
     * methods keep returning null.
     */
    static void init(Context context) {
        if (!IxtafenCore.isDebug()) return;
        // Probing runs off the calling thread. Callers must not expect the map to be filled when
        // init returns.
        SdkThreadPool.run(() -> {
            try {
                // The probe starts about 3000 ms after init. If the thread is interrupted, the
                // wait ends early, the stack trace is printed and doInit still runs.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            doInit(context);
        });
    }

    /**
     * Every lookup below turns any missing class, member or resource into null, so one absent
     * library never stops the others from being recorded.
     */
    private static void doInit(Context context) {
        String sdkAdCardVersion = getSdkVersionByField("com.ixtafen.ad.card.BuildConfig", "VERSION_NAME");
        String sdkSdkVersion = getSdkVersionByField("com.ixtafen.lib.sdk.BuildConfig", "VERSION_NAME");
        String sdkCoreVersion = getSdkVersionByField("com.ixtafen.lib.core.BuildConfig", "VERSION_NAME");
        String sdkEventVersion = getSdkVersionByField("com.ixtafen.lib.event.BuildConfig", "VERSION_NAME");
        String sdkConfigVersion = getSdkVersionByField("com.ixtafen.lib.config.BuildConfig", "VERSION_NAME");
        String sdkAdVersion = getSdkVersionByField("com.ixtafen.lib.ad.BuildConfig", "VERSION_NAME");
        String sdkLogVersion = getSdkVersionByField("com.ixtafen.lib.log.BuildConfig", "VERSION_NAME");
        String sdkUnionConfigVersion = getSdkVersionByField("com.ixtafen.lib.union.config.BuildConfig", "VERSION_NAME");
        String sdkConsoleVersion = getSdkVersionByField("com.ixtafen.lib.console.BuildConfig", "VERSION_NAME");
        String sdkRateVersion = getSdkVersionByField("com.ixtafen.lib.rate.BuildConfig", "VERSION_NAME");
        String sdkBillingVersion = getSdkVersionByField("com.ixtafen.lib.billing.BuildConfig", "VERSION_NAME");
        String sdkBillingGoogleVersion = getSdkVersionByField("com.ixtafen.lib.billing.google.BuildConfig", "VERSION_NAME");
        String sdkBillingHuaweiVersion = getSdkVersionByField("com.ixtafen.lib.billing.huawei.BuildConfig", "VERSION_NAME");
        // AppLovin exposes its version as a public static field, not through a getter, so the
        // field helper is used.
        String sdkApplovinVersion = getSdkVersionByField("com.applovin.sdk.AppLovinSdk", "VERSION");
        // ByteDance needs an instance from getAdManager before its version can be asked, so it has
        // its own helper.
        String sdkBytedanceVersion = getSdkVersionByByteDance();
        String sdkChartboostVersion = getSdkVersionByMethod("com.chartboost.sdk.Chartboost", "getSDKVersion");
        String sdkFacebookVersion = getSdkVersionByField("com.facebook.ads.BuildConfig", "VERSION_NAME");
        String sdkFyberVersion = getSdkVersionByMethod("com.fyber.inneractive.sdk.external.InneractiveAdManager", "getVersion");
        // GoogleAdManager and Google read the same MobileAds.getVersionString call, so both keys
        // always get the same value.
        String sdkGoogleAdManagerVersion = getSdkVersionByMethod("com.google.android.gms.ads.MobileAds", "getVersionString");
        String sdkGoogleVersion = getSdkVersionByMethod("com.google.android.gms.ads.MobileAds", "getVersionString");
        String sdkInmobiVersion = getSdkVersionByMethod("com.inmobi.sdk.InMobiSdk", "getVersion");
        String sdkIronsourceVersion = getSdkVersionByMethod("com.ironsource.mediationsdk.utils.IronSourceUtils", "getSDKVersion");
        String sdkMintegralVersion = getSdkVersionByField("com.mbridge.msdk.out.MBConfiguration", "SDK_VERSION");
        String sdkSmaatoVersion = getSdkVersionByMethod("com.smaato.sdk.core.SmaatoSdk", "getVersion");
        String sdkTapjoyVersion = getSdkVersionByMethod("com.tapjoy.Tapjoy", "getVersion");
        String sdkUnityVersion = getSdkVersionByMethod("com.unity3d.ads.UnityAds", "getVersion");
        String sdkVungleVersion = getSdkVersionByField("com.vungle.warren.BuildConfig", "VERSION_NAME");
        String sdkAdjustVersion = getSdkVersionByMethod("com.adjust.sdk.Adjust", "getSdkVersion");
        String sdkUmengAnalyticsVersion = getSdkVersionByField("com.umeng.common.AnalyticsSdkVersion", "SDK_VERSION");
        // Firebase Analytics is read from a properties resource on the classpath, not from a
        // class.
        String sdkFirebaseAnalyticsVersion = getProperty("firebase-analytics.properties", "version");
        String sdkUmengConfigVersion = getSdkVersionByMethod("com.umeng.cconfig.UMRemoteConfig", "getVersion");
        String sdkFirebaseConfigVersion = getSdkVersionByField("com.google.firebase.remoteconfig.BuildConfig", "VERSION_NAME");
        // YF Analytics keeps its version behind a private static instance, which needs the
        // declared-field helper below.
        String sdkYFAnalyticsVersion = getSdkVersionByYFAnalytics();
        // TopOn uses the field name SDK_VERSION_NAME rather than VERSION_NAME.
        String sdkTopOnVersion = getSdkVersionByField("com.anythink.sdk.china.BuildConfig", "SDK_VERSION_NAME");
        sdkVersionMap.put(SDK_IXTAFEN_AD_CARD, sdkAdCardVersion);
        sdkVersionMap.put(SDK_IxtafenSdk, sdkSdkVersion);
        sdkVersionMap.put(SDK_IxtafenCore, sdkCoreVersion);
        sdkVersionMap.put(SDK_IxtafenEvent, sdkEventVersion);
        sdkVersionMap.put(SDK_IxtafenConfig, sdkConfigVersion);
        sdkVersionMap.put(SDK_IxtafenAd, sdkAdVersion);
        sdkVersionMap.put(SDK_IxtafenLog, sdkLogVersion);
        sdkVersionMap.put(SDK_IxtafenUnionConfig, sdkUnionConfigVersion);
        sdkVersionMap.put(SDK_IxtafenConsole, sdkConsoleVersion);
        sdkVersionMap.put(SDK_IxtafenRate, sdkRateVersion);
        sdkVersionMap.put(SDK_IxtafenBilling, sdkBillingVersion);
        sdkVersionMap.put(SDK_IxtafenBilling_Google, sdkBillingGoogleVersion);
        sdkVersionMap.put(SDK_IxtafenBilling_Huawei, sdkBillingHuaweiVersion);

        sdkVersionMap.put(SDK_Applovin, sdkApplovinVersion);
        sdkVersionMap.put(SDK_Bytedance, sdkBytedanceVersion);
        sdkVersionMap.put(SDK_Chartboost, sdkChartboostVersion);
        sdkVersionMap.put(SDK_Facebook, sdkFacebookVersion);
        sdkVersionMap.put(SDK_Fyber, sdkFyberVersion);
        sdkVersionMap.put(SDK_GoogleAdManager, sdkGoogleAdManagerVersion);
        sdkVersionMap.put(SDK_Google, sdkGoogleVersion);
        sdkVersionMap.put(SDK_Inmobi, sdkInmobiVersion);
        sdkVersionMap.put(SDK_Ironsource, sdkIronsourceVersion);
        sdkVersionMap.put(SDK_Mintegral, sdkMintegralVersion);
        sdkVersionMap.put(SDK_Smooto, sdkSmaatoVersion);
        sdkVersionMap.put(SDK_Tapjoy, sdkTapjoyVersion);
        sdkVersionMap.put(SDK_UnityAds, sdkUnityVersion);
        sdkVersionMap.put(SDK_Vungle, sdkVungleVersion);
        sdkVersionMap.put(SDK_TopOn, sdkTopOnVersion);

        sdkVersionMap.put(SDK_Adjust, sdkAdjustVersion);
        sdkVersionMap.put(SDK_Umeng_Analytics, sdkUmengAnalyticsVersion);
        sdkVersionMap.put(SDK_Firebase_Analytics, sdkFirebaseAnalyticsVersion);
        sdkVersionMap.put(SDK_Umeng_Config, sdkUmengConfigVersion);
        sdkVersionMap.put(SDK_Firebase_Config, sdkFirebaseConfigVersion);
        sdkVersionMap.put(SDK_YF_Analytics, sdkYFAnalyticsVersion);

        // Only the first recorded set of versions is stored
        sharedPreferencesHelper = SharedPreferencesHelper.getIxtafenShared(context, "sdk_version");
        // The IxtafenSdk key is the marker for an earlier run. If it exists, nothing is written,
        // and later version changes never replace the stored set.
        if (!sharedPreferencesHelper.containsKey(SDK_IxtafenSdk)) {
            // Every key in the map is written, including those whose value is null because the
            // library was absent.
            for (String s : sdkVersionMap.keySet()) {
                String v = sdkVersionMap.get(s);
                sharedPreferencesHelper.set(s, v);
            }
        }
    }

    /**
     * Returns the version found by the latest doInit. Before doInit finishes, for a name not in
     * the map, or for an absent library, it returns null.
     */
    public static String getSdkVersionNow(String sdk) {
        return sdkVersionMap.get(sdk);
    }

    /**
     * Reads the first saved version from preferences rather than the live map. It gives null if
     * doInit has not yet set the helper or nothing was saved under that name.
     */
    public static String getSdkVersionFirst(String name) {
        SharedPreferencesHelper helper = sharedPreferencesHelper;
        if (helper != null) {
            return helper.get(name, null);
        }
        return null;
    }

    /**
     * getField finds only public fields, including inherited ones, and get(null) reads them as
     * static values. A static field holding null comes back as the text "null" through
     * String.valueOf, not as null.
     */
    public static String getSdkVersionByField(String clsName, String field) {
        try {
            Class<?> cls = Class.forName(clsName);
            Field versionField = cls.getField(field);
            Object v = versionField.get(null);
            return String.valueOf(v);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }

    /**
     * getMethod looks for a public method that takes no arguments, and invoke(null) calls it as a
     * static method. An exception thrown inside that method arrives as InvocationTargetException
     * and gives null.
     */
    public static String getSdkVersionByMethod(String clsName, String method) {
        try {
            Class<?> cls = Class.forName(clsName);
            Method versionMethod = cls.getMethod(method);
            Object v = versionMethod.invoke(null);
            return String.valueOf(v);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            return null;
        }
    }

    /**
     * getAdManager is called statically. getSDKVersion is then looked up on the runtime class of
     * the returned object and called on it. A null manager gives null.
     */
    private static String getSdkVersionByByteDance() {
        try {
            Class<?> cls = Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
            Object manager = cls.getMethod("getAdManager").invoke(null);
            return manager == null ? null : String.valueOf(manager.getClass().getMethod("getSDKVersion").invoke(manager));
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException ignored) {
        }
        return null;
    }

    /**
     * getDeclaredField reaches the non-public static analyticsSDK field, and setAccessible lets it
     * be read. If that field is still null, the method returns null without calling getVersion.
     */
    private static String getSdkVersionByYFAnalytics() {
        try {
            Class<?> cls = Class.forName("com.fineboost.sdk.dataacqu.YFDataAgent");
            Field analyticsSDK = cls.getDeclaredField("analyticsSDK");
            analyticsSDK.setAccessible(true);
            Object o = analyticsSDK.get(null);
            return o == null ? null : String.valueOf(o.getClass().getMethod("getVersion").invoke(o));
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | NoSuchMethodException |
                InvocationTargetException e) {
            return null;
        }
    }

    /**
     * Loads the named resource into a Properties object and returns the value for key. A missing
     * resource, a missing key or an IOException all give null.
     */
    public static String getProperty(String fileName, String key) {
        Properties prop = new Properties();
        try {
            // The leading '/' makes the lookup start from the classpath root. Without it, the name
            // would be resolved under this class's package, com/ixtafen/lib/console.
            InputStream in = SdkVersionManager.class.getResourceAsStream('/' + fileName);
            if (in != null) {
                prop.load(in);
                in.close();
                return prop.getProperty(key);
            }
        } catch (IOException ignored) {
        }
        return null;
    }
}
