/*
 * Stand-in for AppLovin MAX's configuration: the country comes from the device locale, and the
 * consent geography is the debug geography set in the settings (UNKNOWN unless one is set).
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkConfiguration {
    private final Context context;
    private final AppLovinSdkSettings settings;

    AppLovinSdkConfiguration(Context context, AppLovinSdkSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public String getCountryCode() {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry().toLowerCase();
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return settings.getTermsAndPrivacyPolicyFlowSettings().getDebugUserGeography();
    }

    public enum ConsentFlowUserGeography { UNKNOWN, GDPR, OTHER }
}
