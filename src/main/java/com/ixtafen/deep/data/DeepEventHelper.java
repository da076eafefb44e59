/*
 * Sends the deep analytics events through IxtafenEvent. One shared instance holds the page, A/B
 * plan and stage mode; base copies whichever of these are set into a fresh map for each event.
 * Static state tracks debug logging and the resume time, and a session is sent on onPause only
 * after a matching onResume.
 */
package com.ixtafen.deep.data;

import android.content.Context;

import com.ixtafen.lib.event.IxtafenEvent;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Deep events: the app's start and sessions, ad and payment steps, each sent through
 * IxtafenEvent with the page the player is on, the A/B plan and the stage mode.
 */
public class DeepEventHelper {
    private static final DeepEventHelper instance = new DeepEventHelper();
    private static boolean debug;
    /**
     * The application context, so no activity is kept alive.
     */
    private static Context context;
    /**
     * 0 means no open session.
     */
    private static long resumeTime;
    private String pageNow;
    private String abTest;
    private String stageMode;

    public static DeepEventHelper getInstance() {
        return instance;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void onResume() {
        resumeTime = System.currentTimeMillis();
    }

    /** Ends a session: its length in seconds is sent. */
    public static void onPause() {
        // A pause without a resume, or a second pause, sends nothing.
        if (resumeTime == 0) {
            return;
        }
        Map<String, Object> map = instance.base();
        // Integer division drops the remainder: 90500 ms gives 90.
        map.put("duration", (System.currentTimeMillis() - resumeTime) / 1000);
        resumeTime = 0;
        instance.send("deep_session", map);
    }

    public void startApp() {
        send("deep_start", base());
    }

    public void setPageNow(String pageName) {
        pageNow = pageName;
    }

    public void setABTest(String abTest) {
        this.abTest = abTest;
    }

    public void setStageMode(String stageMode) {
        this.stageMode = stageMode;
    }

    public void eventAd(String id, int action, String adInfo, String placement, Map<String, Object> extra) {
        Map<String, Object> map = base();
        map.put("ad_id", id);
        map.put("action", action);
        map.put("ad_info", adInfo);
        if (placement != null) map.put("placement", placement);
        // The extras are added last, so one with a key such as "action" replaces the value set
        // above.
        if (extra != null) map.putAll(extra);
        send("deep_ad", map);
    }

    public void eventPay(String orderId, int result, long price, String currency, String category, Map<String, Object> extra) {
        Map<String, Object> map = base();
        map.put("order_id", orderId);
        map.put("result", result);
        map.put("price", price);
        if (currency != null) map.put("currency", currency);
        if (category != null) map.put("category", category);
        if (extra != null) map.putAll(extra);
        send("deep_pay", map);
    }

    private Map<String, Object> base() {
        // A new map for each event; fields still null are left out rather than sent as null.
        Map<String, Object> map = new HashMap<>();
        if (pageNow != null) map.put("page", pageNow);
        if (abTest != null) map.put("ab_test", abTest);
        if (stageMode != null) map.put("stage_mode", stageMode);
        return map;
    }

    private void send(String eventName, Map<String, Object> map) {
        if (debug) {
            IxtafenLog.i("【深度埋点】" + eventName + " " + map);
        }
        IxtafenEvent.event(eventName, map);
    }
}
