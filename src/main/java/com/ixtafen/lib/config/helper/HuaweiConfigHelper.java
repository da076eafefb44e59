/*
 * Fetches Huawei AGConnect remote config values. Fetched values are applied before the listener
 * hears true; a null result is reported as false without applying anything.
 */
package com.ixtafen.lib.config.helper;

import com.huawei.agconnect.remoteconfig.AGConnectConfig;
import com.ixtafen.lib.config.IxtafenConfig;
import com.ixtafen.lib.log.IxtafenLog;

/**
 * Online parameters from Huawei's remote config: fetched values are applied, then the listener
 * is told.
 */
public class HuaweiConfigHelper {

    public static void init(boolean isDebug, IxtafenConfig.OnConfigListener listener) {
        IxtafenLog.logSdkInfo("【Huawei在线参数】初始化成功");
        AGConnectConfig config = AGConnectConfig.getInstance();
        // The fetch interval is 0 seconds in debug builds, so every fetch asks the server, and
        // 3600 seconds (one hour) otherwise.
        config.fetch(isDebug ? 0 : 3600, values -> {
            if (values == null) {
                listener.onComplete(false);
                return;
            }
            config.apply(values);
            IxtafenLog.i("【config】【Huawei】更新并提交在线配置成功");
            listener.onComplete(true);
        });
    }

    public static String getString(String key) {
        return AGConnectConfig.getInstance().getValueAsString(key);
    }
}
