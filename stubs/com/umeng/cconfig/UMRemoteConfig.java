/*
 * Stand-in for Umeng remote config: it holds its settings and the values set on it.
 */
package com.umeng.cconfig;

import java.util.HashMap;
import java.util.Map;

public class UMRemoteConfig {
    private static UMRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();
    private RemoteConfigSettings settings;

    public static synchronized UMRemoteConfig getInstance() {
        if (instance == null) instance = new UMRemoteConfig();
        return instance;
    }

    public void setConfigSettings(RemoteConfigSettings settings) { this.settings = settings; }

    public String getConfigValue(String key) { return values.get(key); }

    public void setValue(String key, String value) { values.put(key, value); }
}
