/*
 * Stand-in for the Adjust attribution SDK (the service is not rebuilt here): it prints, under the
 * tag "Adjust", each event, revenue, referrer and sharing setting it receives. The adid is a
 * random id made at initSdk, and the attribution is the config's default tracker (organic when
 * none is set); both reach their callbacks on the main thread once the SDK is started.
 */
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    /** Version of this stand-in, read by the console's version list. */
    public static String getSdkVersion() {
        return "stand-in";
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Adjust defaultInstance = new Adjust();
    private static AdjustConfig config;
    private static String adid;

    public static Adjust getDefaultInstance() { return defaultInstance; }

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        adid = UUID.randomUUID().toString().replace("-", "");
        Log.i("Adjust", "initSdk token:" + adjustConfig.appToken + " env:" + adjustConfig.environment);
        handler.post(() -> {
            if (adjustConfig.attributionListener != null) adjustConfig.attributionListener.onAttributionChanged(attribution());
        });
    }

    private static AdjustAttribution attribution() {
        AdjustAttribution attribution = new AdjustAttribution();
        String tracker = config.defaultTracker;
        attribution.network = tracker == null ? "Organic" : "Tracker";
        attribution.trackerName = tracker == null ? "Organic" : tracker;
        attribution.trackerToken = tracker;
        return attribution;
    }

    public static void getAdid(OnAdidReadListener listener) {
        handler.post(() -> listener.onAdidRead(adid));
    }

    public static void getAttribution(OnAttributionReadListener listener) {
        handler.post(() -> listener.onAttributionRead(config == null ? null : attribution()));
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i("Adjust", "trackAdRevenue " + adRevenue);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        Log.i("Adjust", "trackThirdPartySharing " + sharing);
    }

    public static void onResume() {
        Log.i("Adjust", "onResume");
    }

    public static void onPause() {
        Log.i("Adjust", "onPause");
    }

    public void sendReferrer(String referrer, Context context) {
        Log.i("Adjust", "sendReferrer " + referrer);
    }

    public interface OnAttributionReadListener {
        void onAttributionRead(AdjustAttribution attribution);
    }
}
