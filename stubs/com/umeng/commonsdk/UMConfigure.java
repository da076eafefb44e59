/*
 * Stand-in for Umeng's configuration entry: it prints preInit, init and the policy grant.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    public static void preInit(Context context, String appKey, String channel) {
        Log.i("UMConfigure", "preInit " + appKey + " channel:" + channel);
    }

    /**
     * The pushSecret is ignored here, unlike Umeng, which uses it for push.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init " + appKey + " channel:" + channel + " deviceType:" + deviceType);
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        Log.i("UMConfigure", "submitPolicyGrantResult " + granted);
    }
}
