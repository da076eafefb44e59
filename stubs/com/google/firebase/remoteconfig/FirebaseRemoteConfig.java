/*
 * Stand-in for Firebase Remote Config: it holds the values set on it (setDefaultsAsync and the
 * test-only setValue), and fetchAndActivate succeeds on the main thread with what it holds.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public void setValue(String key, String value) { values.put(key, value); }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        for (Map.Entry<String, Object> e : defaults.entrySet()) values.putIfAbsent(e.getKey(), String.valueOf(e.getValue()));
        return Task.completed(null);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Task.completed(null);
    }

    public Task<Boolean> fetchAndActivate() { return Task.completed(true); }
}
