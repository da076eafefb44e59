/*
 * Stand-in for TikTok's business SDK (the service is not rebuilt here): it prints each event it
 * receives under the tag "TikTokBusinessSdk"; events before initializeSdk, or before startTrack
 * when auto start is off, wait and are printed once tracking starts.
 */
package com.tiktok;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tiktok.appevents.base.EventName;
import com.tiktok.appevents.base.TTBaseEvent;

import java.util.ArrayList;
import java.util.List;

public class TikTokBusinessSdk {
    private static final List<String> pending = new ArrayList<>();
    private static boolean tracking;

    public enum LogLevel { NONE, INFO, WARN, DEBUG }

    public static void initializeSdk(TTConfig config, TTInitCallback callback) {
        Log.i("TikTokBusinessSdk", "initializeSdk ttAppId:" + config.ttAppId + " appId:" + config.appId);
        // Always posts success and never calls fail, unlike TikTok's SDK, which reports a failed
        // init through fail.
        new Handler(Looper.getMainLooper()).post(callback::success);
        if (config.autoStart) startTrack();
    }

    public static synchronized void startTrack() {
        tracking = true;
        for (String event : pending) Log.i("TikTokBusinessSdk", "trackTTEvent " + event);
        pending.clear();
    }

    public static void trackTTEvent(EventName event) { track(event.toString()); }

    public static void trackTTEvent(TTBaseEvent event) { track(event.toString()); }

    private static synchronized void track(String event) {
        if (tracking) Log.i("TikTokBusinessSdk", "trackTTEvent " + event);
        else pending.add(event);
    }

    public interface TTInitCallback {
        void success();

        void fail(int code, String msg);
    }

    /**
     * The access token, debug mode and log level are kept but change nothing here.
     */
    public static class TTConfig {
        final String accessToken;
        String appId;
        String ttAppId;
        boolean autoStart = true;
        boolean debug;
        LogLevel logLevel = LogLevel.INFO;

        public TTConfig(Context context, String accessToken) { this.accessToken = accessToken; }

        public TTConfig setAppId(String appId) { this.appId = appId; return this; }

        public TTConfig setTTAppId(String ttAppId) { this.ttAppId = ttAppId; return this; }

        public TTConfig openDebugMode() { debug = true; return this; }

        public TTConfig setLogLevel(LogLevel level) { logLevel = level; return this; }

        public TTConfig disableAutoStart() { autoStart = false; return this; }
    }
}
