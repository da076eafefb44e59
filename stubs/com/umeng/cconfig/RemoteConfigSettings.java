/*
 * Stand-in for Umeng remote config's settings.
 */
package com.umeng.cconfig;

public class RemoteConfigSettings {
    private final boolean autoUpdate;

    private RemoteConfigSettings(boolean autoUpdate) { this.autoUpdate = autoUpdate; }

    public boolean isAutoUpdateModeEnabled() { return autoUpdate; }

    public static class Builder {
        private boolean autoUpdate;

        public Builder setAutoUpdateModeEnabled(boolean enabled) { autoUpdate = enabled; return this; }

        public RemoteConfigSettings build() { return new RemoteConfigSettings(autoUpdate); }
    }
}
