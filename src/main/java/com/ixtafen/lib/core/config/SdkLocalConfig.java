package com.ixtafen.lib.core.config;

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
