/*
 * Sends analytics events from the app to several backends and manages their setup, gated by the
 * local SDK config and by which backends SdkManager reports as present. init must run first: it
 * starts IxtafenCore, restores the debug event log, pre-initialises Umeng, tags Firebase with the
 * SDK uuid, starts the YF event SDK and, in debug builds, registers console services, plugins, a
 * log switch and checks. agreePrivacy then finishes Umeng and starts Adjust, while onPause and
 * onResume pass lifecycle calls on. Custom, ad and pay events become maps, are merged with the
 * shared common fields and go to YFEventHelper. In debug builds each delivered event is also
 * recorded, saved to shared preferences and checked.
 */
package com.ixtafen.lib.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.LauncherCallback;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.manager.SdkManager;
import com.ixtafen.lib.core.tools.IxtafenSdkTools;
import com.ixtafen.lib.core.tools.GsonCache;
import com.ixtafen.lib.core.tools.SdkThreadPool;
import com.ixtafen.lib.core.tools.SharedPreferencesHelper;
import com.ixtafen.lib.event.helper.AdjustHelper;
import com.ixtafen.lib.event.helper.FirebaseHelper;
import com.ixtafen.lib.event.helper.UmengHelper;
import com.ixtafen.lib.event.helper.YFEventHelper;
import com.ixtafen.lib.event.info.AdEventInfo;
import com.ixtafen.lib.event.info.CollectEventInfo;
import com.ixtafen.lib.event.info.PayEventInfo;
import com.ixtafen.lib.event.utils.CheckListUtil;
import com.ixtafen.lib.event.utils.EventCheckUtil;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IxtafenEvent {

    /**
     * Common fields added to every YF event; guarded by its own monitor, so writers and the merge
     * loops never see it half-updated.
     */
    private static final Map<String, Object> baseFieldMap = new HashMap<>();
    /**
     * Debug-only record of delivered events; it may be swapped for the stored copy by
     * initEventCollect, so read it through getCollectEventInfo rather than caching it.
     */
    private static CollectEventInfo collectEventInfo = new CollectEventInfo();
    /**
     * getAndSet makes init run its body once; later calls return at once even from other threads.
     */
    private static final AtomicBoolean isInit = new AtomicBoolean(false);
    /**
     * Same once-only guard for agreePrivacy, kept apart from isInit so privacy consent is tracked
     * on its own.
     */
    private static final AtomicBoolean isAgreePrivacy = new AtomicBoolean(false);

    public static void init(Application application) {
        if (isInit.getAndSet(true)) return;
        // Core must be initialised first, because every later step reads its local config, app
        // info or debug flag.
        IxtafenCore.init(application);
        // Starts the asynchronous restore of the debug event log before any event can be recorded.
        initEventCollect();
        if (IxtafenCore.getSdkLocalConfig().canInitEvent()) {
            // Only the pre-init happens here; the full Umeng start is deferred to agreePrivacy.
            preInitUmeng(application);
        }

        if (SdkManager.canFirebaseAnalytics()) {
            // Tags Firebase users with the SDK uuid so its data can be matched with events from
            // other backends.
            FirebaseHelper.setUserProperty(application, "ixtafen_sdk_uuid", IxtafenCore.getAppInfo().getUuid());
        }
        if (IxtafenCore.getSdkLocalConfig().canInitEvent() && SdkManager.canYFEvent()) {
            YFEventHelper.init(application, IxtafenCore.isDebug());
        }
        if (IxtafenCore.isDebug()) {
            IxtafenConsole.registerService("event", new EventService());
            IxtafenConsole.registerService("analysis", new AnalysisService());

            // The UI plugins are looked up by class name and are registered only when classForName
            // returns a class, so builds without that module skip them.
            Class<?> plugin = IxtafenSdkTools.classForName("com.ixtafen.lib.ui.event.IIxtafenEventActivity");
            if (plugin != null) {
                IxtafenConsole.registerPlugin("埋点统计", R.drawable.ixtafen_event_plugin_icon, plugin);
            }
            Class<?> cPlugin = IxtafenSdkTools.classForName("com.ixtafen.lib.ui.event.IIxtafenEventCheckedActivity");
            if (cPlugin != null) {
                IxtafenConsole.registerPlugin("埋点检查", R.drawable.ixtafen_event_plugin_icon, cPlugin);
            }

            // The switch changes the log setting, which the local config holds, and saves it through
            // saveToAdmin; onGet reads that same setting.
            IxtafenConsole.registerSwitch("埋点日志", new SwitchCallback() {
                @Override
                public void onChange(boolean isChecked) {
                    IxtafenLog.setEventLog(isChecked);
                    IxtafenCore.getSdkLocalConfig().saveToAdmin();
                }

                @Override
                public boolean onGet() {
                    return IxtafenCore.getSdkLocalConfig().getLogCatConfig().canEventLog();
                }
            });
            // The launcher callback loads the event check config when the console launches; the
            // check list then reports results built from it.
            IxtafenConsole.registerLauncherCallback(new EventLauncherCallback());
            IxtafenConsole.registerCheckList(new EventCheckImp());
        }
    }

    /**
     * 取消或启动埋点
     */
    public static void canInit(boolean isCanInit) {
        // Stores the flag in the local config; init, agreePrivacy, onPause and onResume read it
        // each time, so later calls follow the new value.
        IxtafenCore.getSdkLocalConfig().canInitEvent(isCanInit);
    }

    public static void agreePrivacy(Activity activity) {
        // Runs once per process; a second consent call does nothing even if canInitEvent has
        // changed since.
        if (isAgreePrivacy.getAndSet(true)) return;
        // When event init is disabled, neither Umeng nor Adjust is started, and the isAgreePrivacy
        // flag stays set regardless.
        if (IxtafenCore.getSdkLocalConfig().canInitEvent()) {
            initUmeng(activity);
            initAdjust(activity);
        }
    }

    public static void onCreate(Activity activity) {
    }

    public static void onPause(Activity activity) {
        // Same gate as in agreePrivacy, so lifecycle calls reach only backends that could have
        // been started.
        if (!IxtafenCore.getSdkLocalConfig().canInitEvent()) return;
        if (SdkManager.canAdjust()) {
            AdjustHelper.onPause();
        }
        if (SdkManager.canUmengAnalytics()) {
            UmengHelper.onPause(activity);
        }
    }

    public static void onResume(Activity activity) {
        if (!IxtafenCore.getSdkLocalConfig().canInitEvent()) return;
        if (SdkManager.canUmengAnalytics()) {
            UmengHelper.onResume(activity);
        }
        if (SdkManager.canAdjust()) {
            AdjustHelper.onResume();
        }
    }

    public static void onDestroy(Activity activity) {
    }

    public static void setUserProperty(String key, Object value) {
        // A null value is dropped silently rather than sent as an empty property.
        if (value == null) return;
        if (SdkManager.canYFEvent()) {
            Map<String, Object> user = new HashMap<>();
            user.put(key, value);
            YFEventHelper.setUserProperty(user);
            IxtafenLog.i("【设置用户属性】key=" + key + ",value=" + value);
        }
    }

    /**
     * Same flow as setUserProperty but through the once variant of the helper.
     */
    public static void setUserPropertyOnce(String key, Object value) {
        if (value == null) return;
        if (SdkManager.canYFEvent()) {
            Map<String, Object> user = new HashMap<>();
            user.put(key, value);
            YFEventHelper.setUserPropertyOnce(user);
            IxtafenLog.i("【设置用户属性-once】key=" + key + ",value=" + value);
        }
    }

    /**
     * Unlike the two setters above, there is no null check here, so a null value is put in the map
     * and passed on.
     */
    public static void addUserPropertyValue(String key, Object value) {
        if (SdkManager.canYFEvent()) {
            Map<String, Object> user = new HashMap<>();
            user.put(key, value);
            YFEventHelper.addUserPropertyValue(user);
            IxtafenLog.i("【用户属性值叠加】key=" + key + ",value=" + value);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 公共字段相关
    ///////////////////////////////////////////////////////////////////////////

    public static synchronized void setEventCommonField(String key, Object value) {
        // Passing null removes the key, so callers clear a common field with
        // setEventCommonField(key, null).
        synchronized (baseFieldMap) {
            if (value == null) {
                baseFieldMap.remove(key);
            } else {
                baseFieldMap.put(key, value);
            }
        }
    }

    public static Object getEventCommonField(String key) {
        // Reads without taking the baseFieldMap monitor.
        return baseFieldMap.get(key);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 统计事件
    ///////////////////////////////////////////////////////////////////////////

    public static synchronized void eventAd(AdEventInfo info) {
        // The info object supplies both the event name and its parameters; the true flag is passed
        // on to eventInner.
        eventInner(info.eventName, info.toBundle(), true);
    }

    public static synchronized void eventPay(PayEventInfo info) {
        eventInner(info.eventName, info.toBundle(), true);
    }

    /**
     * Empty or null strings are left out of the bundle; price is always written, so 0 appears as a
     * price of 0.
     */
    public static synchronized void eventPay(String eventName, String orderId, String currency, float price, String itemId, String itemType) {
        Bundle bundle = new Bundle();
        if (orderId != null && !orderId.isEmpty()) bundle.putString("order_id", orderId);
        if (currency != null && !currency.isEmpty()) bundle.putString("currency", currency);
        bundle.putFloat("price", price);
        if (itemId != null && !itemId.isEmpty()) bundle.putString("item_id", itemId);
        if (itemType != null && !itemType.isEmpty()) {
            bundle.putString("item_type", itemType);
        }
        eventInner(eventName, bundle, true);
    }

    public static synchronized void eventPay(String eventName, String itemId, String orderId) {
        Bundle bundle = new Bundle();
        if (orderId != null && !orderId.isEmpty()) bundle.putString("order_id", orderId);
        if (itemId != null && !itemId.isEmpty()) bundle.putString("item_id", itemId);
        eventInner(eventName, bundle, true);
    }

    //[start] 广告支付字段
    public static void eventAdBtnShow(String adId, boolean hasFill) {
        // Ad button shows are always reported with ad type "video"; hasFill is stored through
        // setHasAd.
        eventAd(new AdEventInfo.Builder("ad_btnshow").setAdType("video")
                .setAdId(adId)
                .setHasAd(hasFill)
                .build());
    }

    public static void eventPayBtnShow(String productId, String paymentType) {
        // productId becomes the item_id and no order id is sent; paymentType is not used.
        eventPay("pay_btnshow", productId, null);
    }

    public static void eventPayBtnShow(String productId) {
        eventPay("pay_btnshow", productId, null);
    }
    //[end] 广告支付字段

    ///////////////////////////////////////////////////////////////////////////
    // 自定义事件
    ///////////////////////////////////////////////////////////////////////////

    public static synchronized void event(String eventName, Bundle bundle) {
        // A null bundle is replaced by an empty one, so the event still goes out with only the
        // common fields.
        if (bundle == null) {
            eventInner(eventName, new Bundle(), true);
        } else {
            eventInner(eventName, bundle, true);
        }
    }

    public static synchronized void event(String eventName, Map<String, Object> params) {
        if (params == null) {
            eventInner(eventName, new HashMap<>(), true);
        } else {
            eventInner(eventName, params, true);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // END 事件
    ///////////////////////////////////////////////////////////////////////////

    public static CollectEventInfo getCollectEventInfo() {
        return collectEventInfo;
    }

    ///////////////////////////////////////////////////////////////////////////
    // event bases
    ///////////////////////////////////////////////////////////////////////////

    private static synchronized void eventInner(String eventName, Bundle bundle, boolean floodEvent) {
        // Bundles are flattened to maps, so bundle and map callers share one merge path.
        eventInner(eventName, toMap(bundle), floodEvent);
    }

    private static synchronized void eventInner(String eventName, Map<String, Object> params, boolean floodEvent) {
        // Copies the caller's map so adding common fields never changes the caller's object.
        final Map<String, Object> resMap = new HashMap<>(params);

        synchronized (baseFieldMap) {
            for (String key : baseFieldMap.keySet()) {
                Object value = baseFieldMap.get(key);
                // Caller values win over common fields. Example: params {a=1} with common fields
                // {a=2, b=3} gives {a=1, b=3}.
                if (value != null && !resMap.containsKey(key)) {
                    resMap.put(key, value);
                }
            }
        }
        eventBase(eventName, resMap);
    }

    /**
     * Same merge as eventInner, but the result goes to the shared-instance sender.
     */
    public static synchronized void eventInnerShare(String eventName, Map<String, Object> params) {
        final Map<String, Object> resMap = new HashMap<>(params);

        synchronized (baseFieldMap) {
            for (String key : baseFieldMap.keySet()) {
                Object value = baseFieldMap.get(key);
                if (value != null && !resMap.containsKey(key)) {
                    resMap.put(key, value);
                }
            }
        }
        eventYifanShared(eventName, resMap);
    }

    private static Map<String, Object> toMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Null values are skipped, so a bundle key holding null never reaches a backend.
                Object value = bundle.get(key);
                if (value != null) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * Only String, Integer, Float, Long and Double values are copied; other types are dropped.
     * Example: {n=5, ok=true} gives a bundle holding only n.
     */
    private static Bundle toBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            for (String key : map.keySet()) {
                Object value = map.get(key);
                if (value != null) {
                    if (value instanceof String) {
                        bundle.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        bundle.putInt(key, (Integer) value);
                    } else if (value instanceof Float) {
                        bundle.putFloat(key, (Float) value);
                    } else if (value instanceof Long) {
                        bundle.putLong(key, (Long) value);
                    } else if (value instanceof Double) {
                        bundle.putDouble(key, (Double) value);
                    }
                }
            }
        }
        return bundle;
    }

    private static synchronized void eventBase(String eventName, Map<String, Object> params) {
        // Single funnel for merged events; all of them currently go to the YF sender only.
        eventYifan(eventName, params);
    }

    /**
     * 推送到一帆的
     */
    private static synchronized void eventYifan(String eventName, Map<String, Object> properties) {
        if (SdkManager.canYFEvent()) {
            // For banner ads the ad_id is dropped before sending. Example: {ad_type=banner,
            // ad_id=x} is sent as {ad_type=banner}. This mutates the merged copy, not the caller's
            // map.
            if (properties.containsKey("ad_type") && "banner".equals(properties.get("ad_type"))) {
                properties.remove("ad_id");
            }
            IxtafenLog.logEvent("YF", eventName, properties);
            YFEventHelper.event(eventName, properties);
            // Recording happens only after delivery, so events skipped because the YF backend is
            // absent are not recorded either.
            collectEvent(eventName, properties);
        }
    }


    /**
     * 推送到一帆的（多实例）
     */
    private static synchronized void eventYifanShared(String eventName, Map<String, Object> properties) {
        if (SdkManager.canYFEvent()) {
            IxtafenLog.logEvent("YF多实例", eventName, properties);
            // Uses the helper's shared entry point; the debug recording step is the same as in
            // eventYifan.
            YFEventHelper.eventShared(eventName, properties);
            collectEvent(eventName, properties);
        }
    }

    /**
     * 预初始化Umeng
     */
    private static void preInitUmeng(Context context) {
        if (SdkManager.canUmengAnalytics()) {
            String umengKey = IxtafenCore.getSdkLocalConfig().getUmengKey();
            // A missing key is logged as an SDK error and Umeng stays uninitialised; init carries
            // on with the other backends.
            if (umengKey == null || umengKey.isEmpty()) {
                IxtafenLog.logSdkError("Umeng初始化失败:umengKey不能为空");
                return;
            }
            UmengHelper.preInit(context, umengKey, IxtafenCore.getSdkLocalConfig().getChannel());
        }
    }

    /**
     * 初始化Umeng
     */
    private static void initUmeng(Context context) {
        if (SdkManager.canUmengAnalytics()) {
            String umengKey = IxtafenCore.getSdkLocalConfig().getUmengKey();
            if (umengKey == null || umengKey.isEmpty()) {
                IxtafenLog.logSdkError("Umeng初始化失败:umengKey不能为空");
                return;
            }
            // The full init also takes the push secret, which the pre-init does not.
            UmengHelper.init(context, umengKey,
                    IxtafenCore.getSdkLocalConfig().getChannel(), IxtafenCore.getSdkLocalConfig().getUmengPushSecret());
        }
    }

    /**
     * 初始化Adjust
     */
    private static void initAdjust(Context context) {
        if (SdkManager.canAdjust()) {
            // The IMEI and OAID reads run before the key check, so they happen even when the
            // Adjust key is missing and init is aborted.
            if (SdkManager.canAdjustImei()) {
                AdjustHelper.readImei();
            }
            if (SdkManager.canAdjustOaid()) {
                AdjustHelper.readOaid();
            }
            String adjustKey = IxtafenCore.getSdkLocalConfig().getAdjustKey();
            if (adjustKey == null || adjustKey.isEmpty()) {
                IxtafenLog.logSdkError("Adjust初始化失败:adjustKey不能为空");
                return;
            }
            // Adjust debug mode follows the local config's isDebug.
            AdjustHelper.init(context, adjustKey, IxtafenCore.getSdkLocalConfig().isDebug());
        }
    }

    /**
     * firebase统计事件
     */
    public static synchronized void eventFirebase(Context context, String eventName, Bundle bundle) {
        // Work runs on the SDK thread pool, so the caller only queues it and returns; the backend
        // gate is checked when the task runs.
        runOnThread(() -> {
            if (!SdkManager.canFirebaseAnalytics()) return;

            // The log tag is picked from the event name: the two revenue events and purchase share
            // one tag, ad_impression has its own, and every other name is logged as Firebase.
            if ("Total_Ads_Revenue_01".equals(eventName) || "purchase".equals(eventName) || "Total_Ads_Revenue_02".equals(eventName)) {
                IxtafenLog.logEvent("太极", eventName, bundle);
            } else if ("ad_impression".equals(eventName)) {
                IxtafenLog.logEvent("ARO", eventName, bundle);
            } else {
                IxtafenLog.logEvent("Firebase", eventName, bundle);
            }
            FirebaseHelper.event(context, eventName, bundle);
            if (IxtafenCore.isDebug()) {
                // The bundle is turned back into a map for the recorder; collectEvent itself also
                // checks the debug flag.
                collectEvent(eventName, toMap(bundle));
            }
        });
    }

    /**
     * firebase统计事件
     */
    public static synchronized void eventFirebase(Context context, String eventName, Map<String, Object> map) {
        // The map is converted on the worker thread, then handed to the bundle overload, which
        // queues its own task.
        runOnThread(() -> eventFirebase(context, eventName, toBundle(map)));
    }

    /**
     * umeng统计事件
     */
    public static synchronized void eventUmeng(Context context, String eventName, Map<String, Object> map) {
    }

    /**
     * Adjust统计事件
     */
    public static synchronized void eventAdjust(String eventName) {
        // Like eventFirebase, this is queued on the pool and checks canAdjust only when it runs.
        runOnThread(() -> {
            if (!SdkManager.canAdjust()) {
                return;
            }
            IxtafenLog.logEvent("Adjust", eventName);
            AdjustHelper.event(eventName);
        });
    }

    /**
     * 埋点收集
     */
    private static synchronized void collectEvent(String eventName, Map<String, Object> map) {
        if (IxtafenCore.isDebug()) {
            // Each recorded event rewrites the whole serialized record in shared preferences, so
            // its cost grows with the number of events stored.
            collectEventInfo.addEvent(eventName, map);
            SharedPreferencesHelper.setValue("ixtafen_event_collect", GsonCache.get().toJson(collectEventInfo));

            // Checks the event against the check list and logs an error when checkEvent returns
            // false; the event has already been sent at this point.
            if (!CheckListUtil.checkEvent(eventName, map)) {
                IxtafenLog.e("【埋点】该埋点存在错误，请检查【" + eventName + "】");
            }
        }
    }

    /**
     * 初始化埋点收集
     */
    private static synchronized void initEventCollect() {
        if (IxtafenCore.isDebug()) {
            SdkThreadPool.run(() -> {
                // Locks on the class, the same monitor the static synchronized methods use, so
                // recording waits while the stored copy is loaded and swapped in.
                synchronized (IxtafenEvent.class) {
                    String jsonStr = SharedPreferencesHelper.getValue("ixtafen_event_collect", null);
                    if (jsonStr != null && !jsonStr.isEmpty()) {
                        CollectEventInfo storedInfo = GsonCache.get().fromJson(jsonStr, CollectEventInfo.class);
                        // The stored record is kept only when its version equals the current
                        // version name; otherwise the in-memory record stays and replaces it.
                        if (storedInfo != null && IxtafenCore.getAppInfo().getNowVerName().equals(storedInfo.version)) {
                            collectEventInfo = storedInfo;
                        }
                    }
                    // Stamps the current version and saves straight away, so the next launch of
                    // the same version restores this record.
                    collectEventInfo.version = IxtafenCore.getAppInfo().getNowVerName();
                    SharedPreferencesHelper.setValue("ixtafen_event_collect", GsonCache.get().toJson(collectEventInfo));
                }
            });
        }
    }

    private static void runOnThread(Runnable r) {
        // All deferred backend calls go through runSingle on the SDK pool.
        SdkThreadPool.runSingle(r);
    }

    private static class EventService implements ServiceImp {
        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus status = new ServiceStatus();
            status.setName("深度埋点");
            SdkLocalConfig localConfig = IxtafenCore.getSdkLocalConfig();
            String mode;
            // The mode text only reports auto versus manual; the state below decides how the
            // console shows it.
            if (localConfig.isAutoEvent()) {
                mode = "(自动)";
            } else {
                mode = "(非自动)";
            }
            status.setContent((SdkManager.canYFEvent() ? "一帆埋点" : "无") + mode);

            // State 1 when auto events are on and the YF library is present, 2 with a tip when
            // auto is on but the library is missing, and 0 when auto events are off.
            if (localConfig.isAutoEvent()) {
                if (SdkManager.canYFEvent()) {
                    status.setState(1);
                } else {
                    status.setTip("没有导入一帆埋点库");
                    status.setState(2);
                }
            } else {
                status.setState(0);
            }
            return status;
        }
    }

    private static class AnalysisService implements ServiceImp {
        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus serviceStatus = new ServiceStatus();
            serviceStatus.setName("分析服务");
            StringBuilder analysis = new StringBuilder();
            int count = 0;
            if (SdkManager.canUmengAnalytics()) {
                analysis.append("友盟 | ");
                count++;
            }
            if (SdkManager.canFirebaseAnalytics()) {
                analysis.append("Firebase | ");
                count++;
            }
            if (SdkManager.canAdjust()) {
                analysis.append("Adjust | ");
                count++;
            }
            // The trailing separator is trimmed when at least one backend was appended; otherwise
            // a fixed label says none is connected.
            if (analysis.length() > 2)
                serviceStatus.setContent(analysis.substring(0, analysis.length() - 2));
            else serviceStatus.setContent("未接入分析组件");

            // With no backend the state is 2 and with all three it is 1. Example: Umeng and
            // Firebase only inside China gives state 1, while the same pair outside China gives
            // state 4 with a tip.
            if (count == 0) {
                serviceStatus.setState(2);
                serviceStatus.setTip("不能不接入分析组件");
            } else if (count == 3) {
                serviceStatus.setState(1);
            } else {
                if (IxtafenCore.getSdkLocalConfig().isInChina()) {
                    if (count == 2) {
                        serviceStatus.setState(1);
                    } else {
                        serviceStatus.setState(4);
                        serviceStatus.setTip("分析组件不全，请根据实际情况判断");
                    }
                } else {
                    serviceStatus.setState(4);
                    serviceStatus.setTip("分析组件不全，请根据实际情况判断");
                }
            }
            return serviceStatus;
        }
    }

    private static class EventCheckImp implements CheckImp {
        @Override
        public List<CheckStatus> onGetStatus() {
            // The console reads its check rows straight from CheckListUtil, the same list
            // collectEvent checks against.
            return CheckListUtil.getCheckStatus();
        }
    }

    private static class EventLauncherCallback implements LauncherCallback {
        @Override
        public void onCreate(Activity activity) {
            // Loads the event check config from the launcher activity so later checks have rules
            // to compare events against.
            EventCheckUtil.initCheckedConfig(activity);
        }
    }
}
