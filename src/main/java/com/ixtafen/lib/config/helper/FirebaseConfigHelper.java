/*
 * Wraps Firebase Remote Config. init first applies the minimum fetch interval and, only once that
 * succeeds, fetches and activates values, reporting the outcome once through the listener. If
 * applying the settings fails, no fetch is attempted and the listener gets false. getString reads
 * from the shared FirebaseRemoteConfig instance at any time and returns whatever values are active
 * at that moment.
 */
package com.ixtafen.lib.config.helper;

import com.ixtafen.lib.config.IxtafenConfig;
import com.ixtafen.lib.log.IxtafenLog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseConfigHelper {

    /**
     * 初始化
     *
     * @param isDebug 是否是调试
     */
    public static void init(boolean isDebug, IxtafenConfig.OnConfigListener listener) {
        IxtafenLog.logSdkInfo("【Firebase在线参数】初始化成功");
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Debug builds allow a fetch every 250 seconds and other builds every 7200 seconds (two
        // hours). The fetch is chained onto the settings task so that it runs under the new
        // interval.
        firebaseRemoteConfig.setConfigSettingsAsync(
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(isDebug ? 250 : 7200)
                        .build()
        ).addOnSuccessListener(unused -> firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            // The listener hears whether fetchAndActivate succeeded.
            if (task.isSuccessful()) {
                IxtafenLog.i("【config】【Firebase】更新并提交在线配置成功");
            }
            listener.onComplete(task.isSuccessful());

        })).addOnFailureListener(e -> {
            listener.onComplete(false);
        });
    }

    /**
     * 获取字符
     *
     * @param key 键
     * @return 值
     */
    public static String getString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }
}
