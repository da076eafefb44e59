/*
 * Stand-in for AppLovin MAX's SDK object (the ad service is not rebuilt here): it keeps its
 * settings, answers initialize on the main thread with a configuration, logs tracked events and
 * the mediation debugger request under the tag "AppLovinSdk".
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration;
    private final EventService eventService = new EventService();
    private boolean initialized;

    private AppLovinSdk(Context context) {
        configuration = new AppLovinSdkConfiguration(context, settings);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk(context.getApplicationContext());
        return instance;
    }

    public AppLovinSdkSettings getSettings() { return settings; }

    public AppLovinSdkConfiguration getConfiguration() { return configuration; }

    public EventService getEventService() { return eventService; }

    public boolean isInitialized() { return initialized; }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        Log.i("AppLovinSdk", "initialize mediation:" + config.getMediationProvider() + " adUnits:" + config.getAdUnitIds());
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) listener.onSdkInitialized(configuration);
        });
    }

    /**
     * showMediationDebugger only logs in this stub, unlike MAX, which opens its mediation debugger
     * screen.
     */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "showMediationDebugger");
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static class EventService {
        public void trackEvent(String name) { trackEvent(name, null); }

        public void trackEvent(String name, Map<String, ?> params) {
            // trackEvent only logs here, while MAX sends the event to its service.
            Log.i("AppLovinSdk", "trackEvent " + name + " " + params);
        }
    }
}
