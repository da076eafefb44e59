/*
 * Wraps Umeng remote config. init turns on automatic updates and registers a callback that
 * activates fetched values and tells the listener true on each fetch. No path in this class calls
 * the listener with false. On an app's first start, each fetch also sends a counting event with
 * the seconds elapsed since startTime. getString reads values from the shared UMRemoteConfig
 * instance.
 */
package com.ixtafen.lib.config.helper;

import android.os.Bundle;

import com.ixtafen.lib.config.IxtafenConfig;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.event.IxtafenEvent;
import com.ixtafen.lib.log.IxtafenLog;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

public class UmengConfigHelper {

    /**
     * Set when the class is first loaded, which is normally the first call to init, not app
     * launch; the timing event measures from this point.
     */
    private static final long startTime = System.currentTimeMillis();

    /**
     * 初始化
     *
     * @param onConfigListener 监听事件
     */
    public static void init(IxtafenConfig.OnConfigListener onConfigListener) {
        UMRemoteConfig umRemoteConfig = UMRemoteConfig.getInstance();

        IxtafenLog.logSdkInfo("【友盟在线参数】初始化成功");

        RemoteConfigSettings settings = new RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(true)
                .build();
        umRemoteConfig.setConfigSettings(settings);

        umRemoteConfig.setOnNewConfigfecthed(new OnConfigStatusChangedListener() {
            @Override
            public void onFetchComplete() {
                IxtafenLog.i("【config】【Umeng】更新在线配置成功");
                // Fetched values are activated here, before the listener is told; the end of
                // activation is only logged, in onActiveComplete.
                UMRemoteConfig.getInstance().activeFetchConfig();
                onConfigListener.onComplete(true);

                //打点统计更新在线参数花费的时间
                //只在第一次打开记录
                if (IxtafenCore.getAppInfo().isFirstStart()) {
                    Bundle params = new Bundle();
                    params.putString("target_key", "umeng_online_parameter");
                    params.putString("flags", "success");
                    // Integer division truncates to whole seconds: 2900 ms elapsed reports 2.
                    params.putLong("amount", (System.currentTimeMillis() - startTime) / 1000);
                    IxtafenEvent.event("counting", params);
                }

            }

            @Override
            public void onActiveComplete() {
                IxtafenLog.i("【config】【Umeng】提交在线配置成功");
            }
        });
    }

    /**
     * 获取字符
     *
     * @param key 键
     * @return 值
     */
    public static String getString(String key) {
        return UMRemoteConfig.getInstance().getConfigValue(key);
    }
}
