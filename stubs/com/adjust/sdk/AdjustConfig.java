/*
 * Stand-in for Adjust's configuration: it keeps what is set on it.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";
    final String appToken;
    final String environment;
    String defaultTracker;
    String fbAppId;
    LogLevel logLevel = LogLevel.INFO;
    OnAttributionChangedListener attributionListener;

    /**
     * The context is dropped and nothing is validated here; the Adjust SDK checks the token and
     * environment.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel level) { logLevel = level; }

    public void setDefaultTracker(String tracker) { defaultTracker = tracker; }

    public void setFbAppId(String id) { fbAppId = id; }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) { attributionListener = listener; }
}
