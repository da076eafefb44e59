/*
 * Stand-in for the YF data-acquisition SDK (the service is not rebuilt here): init succeeds on
 * the main thread, and each event and user property it receives is printed under the tag
 * "YFDataAgent".
 */
package com.fineboost.sdk.dataacqu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.List;
import java.util.Map;

public class YFDataAgent {
    private static boolean logSwitch;
    private final String appKey;

    private YFDataAgent(String appKey) {
        this.appKey = appKey;
    }

    /** An instance that reports under its own app key. */
    public static YFDataAgent sharedInstance(String appKey) {
        return new YFDataAgent(appKey);
    }

    public void event(String key, Map<String, ?> params) {
        Log.i("YFDataAgent", "event[" + appKey + "] " + key + " " + params);
    }

    public static void init(Context context, AcquInitCallBack callBack) {
        Log.i("YFDataAgent", "init");
        new Handler(Looper.getMainLooper()).post(callBack::onInitSuccess);
    }

    public static void setLogSwitch(boolean on) { logSwitch = on; }

    public static void setTestDevice(List<String> ids) {
        Log.i("YFDataAgent", "setTestDevice " + ids);
    }

    public static void trackEvents(String key, Map<String, ?> params) {
        Log.i("YFDataAgent", "trackEvents " + key + " " + params);
    }

    public static void trackUserSet(Map<String, ?> properties) {
        Log.i("YFDataAgent", "trackUserSet " + properties);
    }

    public static void trackUserAdd(Map<String, ?> properties) {
        Log.i("YFDataAgent", "trackUserAdd " + properties);
    }

    public static void trackUserSetOnce(Map<String, ?> properties) {
        Log.i("YFDataAgent", "trackUserSetOnce " + properties);
    }

    public static void trackAttributionUserOnce(String network, String trackerName) {
        Log.i("YFDataAgent", "trackAttributionUserOnce " + network + " " + trackerName);
    }
}
