/*
 * Stand-in for AppLovin MAX's settings: it keeps what is set on it.
 */
package com.applovin.sdk;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    private final TermsAndPrivacyPolicyFlowSettings flowSettings = new TermsAndPrivacyPolicyFlowSettings();
    private final Map<String, String> extraParameters = new HashMap<>();
    private boolean verboseLogging;
    private boolean creativeDebuggerEnabled = true;

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() { return flowSettings; }

    public void setVerboseLogging(boolean on) { verboseLogging = on; }

    public boolean isVerboseLoggingEnabled() { return verboseLogging; }

    /**
     * The flag is kept but never read here; in MAX it turns on or off the creative debugger that a
     * shake of the device opens.
     */
    public void setCreativeDebuggerEnabled(boolean on) { creativeDebuggerEnabled = on; }

    public void setExtraParameter(String key, String value) { extraParameters.put(key, value); }

    public Map<String, String> getExtraParameters() { return extraParameters; }

    public static class TermsAndPrivacyPolicyFlowSettings {
        private boolean enabled;
        private Uri privacyPolicyUri;
        private Uri termsOfServiceUri;
        private AppLovinSdkConfiguration.ConsentFlowUserGeography debugUserGeography =
                AppLovinSdkConfiguration.ConsentFlowUserGeography.UNKNOWN;

        public boolean isEnabled() { return enabled; }

        public void setEnabled(boolean enabled) { this.enabled = enabled; }

        public Uri getPrivacyPolicyUri() { return privacyPolicyUri; }

        public void setPrivacyPolicyUri(Uri uri) { privacyPolicyUri = uri; }

        public Uri getTermsOfServiceUri() { return termsOfServiceUri; }

        public void setTermsOfServiceUri(Uri uri) { termsOfServiceUri = uri; }

        public AppLovinSdkConfiguration.ConsentFlowUserGeography getDebugUserGeography() { return debugUserGeography; }

        public void setDebugUserGeography(AppLovinSdkConfiguration.ConsentFlowUserGeography geography) { debugUserGeography = geography; }
    }
}
