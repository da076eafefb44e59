/*
 * Wraps the Adjust SDK behind static calls. init builds the config, using sandbox with verbose
 * logging in debug and production otherwise, and copies the tracker name and adid into user
 * properties. It then starts the SDK and replays event tokens queued before it was ready. event
 * decides per call whether a token goes to SdkXHelper, straight to Adjust, or into that queue.
 * trackEvent and trackAdRevenue send richer payloads and add debug logging.
 */
package com.ixtafen.lib.event.helper;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.manager.SdkManager;
import com.ixtafen.lib.event.IxtafenEvent;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdjustHelper {
    /**
     * Holds tokens passed to event before init. It is filled only on the cache branch of event and
     * emptied at the end of init.
     */
    private static List<String> tokenListCache = new ArrayList<>();
    /**
     * Stays false until init has called initSdk; once it is true, event stops caching.
     */
    private static boolean isInitSuccess;

    public static void init(Context context, String token, boolean isDebug) {
        IxtafenLog.logSdkInfo("【Adjust】初始化成功");
        AdjustConfig adjustConfig = new AdjustConfig(context, token, isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        if (isDebug) {
            adjustConfig.setLogLevel(LogLevel.VERBOSE);
        }
        adjustConfig.setFbAppId(IxtafenCore.getSdkLocalConfig().getFbAppId());
        adjustConfig.setOnAttributionChangedListener(attribution -> IxtafenEvent.setUserProperty("adjust_tracker_name", attribution.trackerName));
        Adjust.getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String adid) {
                IxtafenEvent.setUserProperty("adjust_id", adid);
            }
        });
        Adjust.initSdk(adjustConfig);
        // Set before the replay so that each event(name) call takes the direct branch. Otherwise
        // it would append to the list being iterated, and that would throw
        // ConcurrentModificationException.
        isInitSuccess = true;
        for (String name : tokenListCache) {
            event(name);
        }
        tokenListCache.clear();
    }

    public static void onResume() {
        Adjust.onResume();
    }

    public static void onPause() {
        Adjust.onPause();
    }

    public static void readOaid() {
        AdjustOaid.readOaid();
    }

    public static void readImei() {
        AdjustImei.readImei();
    }

    public static void trackEvent(String name, Map<String, String> properties) {
        AdjustEvent adjustEvent = new AdjustEvent(name);
        // properties must be non-null. Entries with null values are dropped, so {level=3,
        // tag=null} sends only level.
        for (String key : properties.keySet()) {
            String value = properties.get(key);
            if (value != null) {
                adjustEvent.addCallbackParameter(key, value);
            }
        }
        // In debug mode the event is not sent to Adjust; it is only logged, from a copy of
        // properties.
        if (!IxtafenCore.isDebug()) {
            Adjust.trackEvent(adjustEvent);
        }
        if (IxtafenCore.isDebug()) {
            IxtafenLog.logEvent("LTV", name, new HashMap<>(properties));
        }
    }

    public static void trackAdRevenue(String adRevenueSource, double adRevenue, String networkName,
                               String adUnitId, String country) {
        // Nothing is sent or logged unless the plugin config allows LTV ad revenue.
        if (IxtafenCore.getSdkLocalConfig().getPluginConfig().canLtvAd()) {
            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue(adRevenueSource);
            // Revenue is always reported in USD, so adRevenue must already be in that currency.
            adjustAdRevenue.setRevenue(adRevenue, "USD");
            adjustAdRevenue.setAdRevenueNetwork(networkName);
            adjustAdRevenue.setAdRevenueUnit(adUnitId);
            // The country argument is what fills the placement field.
            adjustAdRevenue.setAdRevenuePlacement(country);
            Adjust.trackAdRevenue(adjustAdRevenue);
            if (IxtafenCore.isDebug()) {
                Map<String, Object> info = new HashMap<>();
                info.put("source", adRevenueSource);
                info.put("revenue", adRevenue);
                info.put("currency", "USD");
                info.put("networkName", networkName);
                info.put("adUnitId", adUnitId);
                if (country != null) {
                    info.put("placement", country);
                }
                IxtafenLog.logEvent("LTV(Max)", "AdRevenue", info);
            }
        }
    }

    public static void event(String eventKey) {
        // SdkX wins when present. Otherwise the token is sent directly if init has finished or
        // event init is turned off, and it is queued only while init is still pending.
        if (SdkManager.hasSdkX()) {
            SdkXHelper.eventAdjust(eventKey);
        } else if (isInitSuccess || !IxtafenCore.getSdkLocalConfig().canInitEvent()) {
            Adjust.trackEvent(new AdjustEvent(eventKey));
        } else {
            tokenListCache.add(eventKey);
        }
    }

    public static void event(String eventKey, double revenue, String currency) {
        // This overload sends at once, with no routing or queueing, whatever the init state.
        AdjustEvent adjustEvent = new AdjustEvent(eventKey);
        adjustEvent.setRevenue(revenue, currency);
        Adjust.trackEvent(adjustEvent);
    }

}
