/*
 * Stand-in for Huawei's remote config (the service is not rebuilt here): it holds the values set
 * on it; a fetch hands them back on the main thread and apply makes them the active ones.
 */
package com.huawei.agconnect.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AGConnectConfig {
    private static AGConnectConfig instance;
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    public interface FetchListener {
        void onFetched(Map<String, String> values);
    }

    public static synchronized AGConnectConfig getInstance() {
        if (instance == null) instance = new AGConnectConfig();
        return instance;
    }

    public void setValue(String key, String value) { fetched.put(key, value); }

    public void fetch(long intervalSeconds, FetchListener listener) {
        Map<String, String> values = new HashMap<>(fetched);
        new Handler(Looper.getMainLooper()).post(() -> listener.onFetched(values));
    }

    public void apply(Map<String, String> values) { active.putAll(values); }

    public String getValueAsString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
