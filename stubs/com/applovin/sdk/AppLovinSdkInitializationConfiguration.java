/*
 * Stand-in for AppLovin MAX's initialization configuration and its builder.
 */
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkInitializationConfiguration {
    private final Builder builder;

    private AppLovinSdkInitializationConfiguration(Builder builder) { this.builder = builder; }

    public static Builder builder(String sdkKey) { return new Builder(sdkKey); }

    public String getSdkKey() { return builder.sdkKey; }

    public String getMediationProvider() { return builder.mediationProvider; }

    public List<String> getAdUnitIds() { return builder.adUnitIds; }

    public List<String> getTestDeviceAdvertisingIds() { return builder.testDeviceIds; }

    public static class Builder {
        private final String sdkKey;
        private String mediationProvider;
        private List<String> adUnitIds = new ArrayList<>();
        private List<String> testDeviceIds = new ArrayList<>();

        Builder(String sdkKey) { this.sdkKey = sdkKey; }

        public Builder setMediationProvider(String provider) { mediationProvider = provider; return this; }

        /**
         * The flag is ignored in this stub; in MAX it decides whether the SDK installs its own
         * exception handler.
         */
        public Builder setExceptionHandlerEnabled(boolean enabled) { return this; }

        public Builder setAdUnitIds(List<String> ids) { adUnitIds = ids; return this; }

        public Builder setTestDeviceAdvertisingIds(List<String> ids) { testDeviceIds = ids; return this; }

        public AppLovinSdkInitializationConfiguration build() { return new AppLovinSdkInitializationConfiguration(this); }
    }
}
