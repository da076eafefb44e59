/*
 * Wraps Umeng: preInit is for before the privacy policy is agreed, init for after it. onResume and
 * onPause mark each activity's page session for MobclickAgent.
 */
package com.ixtafen.lib.event.helper;

import android.app.Activity;
import android.content.Context;

import com.ixtafen.lib.log.IxtafenLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * Umeng analytics: pre-init before the privacy policy is agreed, init after, and page sessions.
 */
public class UmengHelper {

    public static void preInit(Context context, String umengKey, String channel) {
        UMConfigure.preInit(context, umengKey, channel);
    }

    public static void init(Context context, String umengKey, String channel, String pushSecret) {
        // Registers as a phone device, using the same key and channel given to preInit.
        UMConfigure.init(context, umengKey, channel, UMConfigure.DEVICE_TYPE_PHONE, pushSecret);
        IxtafenLog.logSdkInfo("【友盟】初始化成功");
    }

    /**
     * Each onResume should be matched by onPause on the same activity, so MobclickAgent can time
     * the session.
     */
    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }
}
