/*
 * Stand-in for Umeng remote config: it holds its settings and the values set on it. With auto
 * update on, setting the fetch listener fetches them (on the main thread); activeFetchConfig
 * makes the fetched values the ones read.
 */
package com.umeng.cconfig;

import android.os.Handler;
import android.os.Looper;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import java.util.HashMap;
import java.util.Map;

public class UMRemoteConfig {
    private static UMRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private OnConfigStatusChangedListener listener;
    private RemoteConfigSettings settings;

    public static synchronized UMRemoteConfig getInstance() {
        if (instance == null) instance = new UMRemoteConfig();
        return instance;
    }

    public void setConfigSettings(RemoteConfigSettings settings) { this.settings = settings; }

    public String getConfigValue(String key) { return values.get(key); }

    public void setValue(String key, String value) { fetched.put(key, value); }

    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
        this.listener = listener;
        if (settings != null && settings.isAutoUpdateModeEnabled()) {
            new Handler(Looper.getMainLooper()).post(listener::onFetchComplete);
        }
    }

    public void activeFetchConfig() {
        values.putAll(fetched);
        if (listener != null) listener.onActiveComplete();
    }
}
