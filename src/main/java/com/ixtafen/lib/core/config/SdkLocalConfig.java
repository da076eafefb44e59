package com.ixtafen.lib.core.config;

import android.content.Context;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.tools.SharedPreferencesHelper;

/**
 * What the app tells the Ixtafen libraries about itself: its ixtafen app id, its channel, and
 * which plugins report.
 */
public final class SdkLocalConfig {

    /** Which plugins the libraries report through. */
    public static final class PluginConfig {
        private volatile boolean yfEvent;

        public PluginConfig setYFEvent(boolean yfEvent) {
            this.yfEvent = yfEvent;
            return this;
        }

        public boolean isYFEvent() {
            return yfEvent;
        }

        private volatile boolean ltvAd;

        /** Ad revenue goes to Adjust's LTV report when the app has an sdkX_adLtvKey setting. */
        public boolean canLtvAd() {
            return ltvAd;
        }
    }

    /** Which kinds of library log lines are printed; the console's switches turn them. */
    public static final class LogCatConfig {
        private volatile boolean configLog = true;
        private volatile boolean eventLog = true;

        public void setConfigLog(boolean configLog) {
            this.configLog = configLog;
        }

        public boolean canConfigLog() {
            return configLog;
        }

        public void setEventLog(boolean eventLog) {
            this.eventLog = eventLog;
        }

        public boolean canEventLog() {
            return eventLog;
        }
    }

    private final LogCatConfig logCatConfig = new LogCatConfig();
    private volatile boolean initEvent = true;
    private volatile String umengKey;
    private volatile String adjustKey;
    private volatile String fbAppId;
    private volatile String adSdk;
    private SharedPreferencesHelper admin;

    /**
     * Reads the app's keys from its sdkX_umengId, sdkX_adjustId, ext_facebook_app_id and sdkX_ad_mediation settings,
     * and the log switches the console saved.
     */
    public void load(Context context) {
        umengKey = setting(context, "sdkX_umengId");
        adjustKey = setting(context, "sdkX_adjustId");
        fbAppId = setting(context, "ext_facebook_app_id");
        adSdk = setting(context, "sdkX_ad_mediation");
        String ltvKey = setting(context, "sdkX_adLtvKey");
        pluginConfig.ltvAd = ltvKey != null && !ltvKey.isEmpty();
        admin = SharedPreferencesHelper.getIxtafenShared(context, "admin");
        logCatConfig.setConfigLog(admin.get("config_log", true));
        logCatConfig.setEventLog(admin.get("event_log", true));
    }

    private static String setting(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    /** Saves the log switches, so they hold after a restart. */
    public void saveToAdmin() {
        if (admin == null) return;
        admin.set("config_log", logCatConfig.canConfigLog());
        admin.set("event_log", logCatConfig.canEventLog());
    }

    public LogCatConfig getLogCatConfig() {
        return logCatConfig;
    }

    public boolean canInitConfig() {
        return true;
    }

    public boolean canInitEvent() {
        return initEvent;
    }

    public void canInitEvent(boolean initEvent) {
        this.initEvent = initEvent;
    }

    public String getUmengKey() {
        return umengKey;
    }

    public String getUmengPushSecret() {
        return null;
    }

    public String getAdjustKey() {
        return adjustKey;
    }

    public String getFbAppId() {
        return fbAppId;
    }

    /** The ad mediation the app uses. */
    public String getAdSdk() {
        return adSdk;
    }

    public boolean isDebug() {
        return IxtafenCore.isDebug();
    }

    public boolean isAutoEvent() {
        return false;
    }

    public boolean isInChina() {
        return false;
    }

    private volatile String ixtafenAppId;
    private volatile String channel;
    private final PluginConfig pluginConfig = new PluginConfig();

    public SdkLocalConfig setIxtafenAppId(String ixtafenAppId) {
        this.ixtafenAppId = ixtafenAppId;
        return this;
    }

    public SdkLocalConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getIxtafenAppId() {
        return ixtafenAppId;
    }

    public String getChannel() {
        return channel;
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }
}
