/*
 * Stand-in for Adjust's third-party sharing settings, printed by toString.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustThirdPartySharing {
    private final Boolean enabled;
    private final Map<String, Map<String, String>> granularOptions = new LinkedHashMap<>();

    public AdjustThirdPartySharing(Boolean enabled) { this.enabled = enabled; }

    public void addGranularOption(String partner, String key, String value) {
        granularOptions.computeIfAbsent(partner, k -> new LinkedHashMap<>()).put(key, value);
    }

    @Override
    public String toString() { return "enabled:" + enabled + " " + granularOptions; }
}
