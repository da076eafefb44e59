package com.ixtafen.lib.core.manager;

import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.tools.IxtafenSdkTools;

/**
 * Which SDKs the Ixtafen libraries may report to: the app must hold the SDK and the local config
 * must switch it on.
 */
public final class SdkManager {
    private SdkManager() {
    }

    /** The YF (EasPro) data agent is in the app and its events are on. */
    public static boolean hasYifanEvent() {
        return canYFEvent() && IxtafenCore.getSdkLocalConfig().getPluginConfig().isYFEvent();
    }

    public static boolean canYFEvent() {
        return IxtafenSdkTools.containsClass("com.fineboost.sdk.dataacqu.YFDataAgent");
    }

    public static boolean canFirebaseAnalytics() {
        return IxtafenSdkTools.containsClass("com.google.firebase.analytics.FirebaseAnalytics");
    }

    public static boolean canFirebaseConfig() {
        return IxtafenSdkTools.containsClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
    }

    public static boolean canUmengAnalytics() {
        return IxtafenSdkTools.containsClass("com.umeng.analytics.MobclickAgent");
    }

    public static boolean canUmengConfig() {
        return IxtafenSdkTools.containsClass("com.umeng.cconfig.UMRemoteConfig");
    }

    public static boolean canQixunConfig() {
        return IxtafenSdkTools.containsClass("com.yifants.sdk.SDKAgent");
    }

    public static boolean hasHuaweiConfig() {
        return IxtafenSdkTools.containsClass("com.huawei.agconnect.remoteconfig.AGConnectConfig");
    }

    public static boolean canAdjust() {
        return IxtafenSdkTools.containsClass("com.adjust.sdk.Adjust");
    }

    public static boolean canAdjustImei() {
        return IxtafenSdkTools.containsClass("com.adjust.sdk.imei.AdjustImei");
    }

    public static boolean canAdjustOaid() {
        return IxtafenSdkTools.containsClass("com.adjust.sdk.oaid.AdjustOaid");
    }

    /** SdkX is in the app: Adjust events then go through it. */
    public static boolean hasSdkX() {
        return IxtafenSdkTools.containsClass("com.ixtafen.sdkx.SdkXComponent");
    }
}
