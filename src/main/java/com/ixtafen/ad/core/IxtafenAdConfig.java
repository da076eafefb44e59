/*
 * Loads a remote ad routing JSON once per process, hands it to RuleConfig, and answers callbacks
 * for each ad type with the rule value stored under "ad_<type>_url". init runs once: it restores
 * the test and debug flags and a cached config map from shared preferences, then a pool task
 * copies bundled "ads" assets and starts the download. A state machine (WAITING, DOWNLOADING,
 * COMPLETED, FAILED) and an attempt counter capped at five decide whether getUrl answers at once,
 * waits for the download, or starts another attempt. Callbacks are kept per ad type, so a newer
 * registration for the same type replaces the older one.
 */
package com.ixtafen.ad.core;

import android.content.Context;

import com.ixtafen.ad.core.info.AdConfigCache;
import com.ixtafen.ad.core.info.ValueInfo;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.tools.SdkThreadPool;
import com.ixtafen.lib.core.tools.SharedPreferencesHelper;
import com.ixtafen.lib.log.IxtafenLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理内推广告下载缓存
 */
public class IxtafenAdConfig {
    /**
     * Keyed by ad type. It is restored from preferences at init and written back after each
     * successful parse.
     */
    private static final Map<String, AdConfigCache> adConfigCacheMap = new HashMap<>();
    private static final String SHARED_KEY_IS_TEST = "ixtafen_ad_is_test";
    private static final String SHARED_KEY_IS_DEBUG = "ixtafen_ad_is_debug";
    private static final String TAG = "IxtafenAd";
    private static final int MAX_RETRY_NUM = 5;
    private static final AtomicBoolean isInit = new AtomicBoolean(false);
    /**
     * Held in milliseconds and starts at 0, so the cache factory's age check only passes when the
     * file's modification time is the current millisecond or later.
     */
    private static long configCacheTime = 0L;
    private static ConfigState configState = ConfigState.WAITING;
    private static boolean mIsTest = false;
    /**
     * Counts download attempts and is never reset. An attempt that stops at the missing app id
     * check still counts.
     */
    private static int retryNum = 0;
    private static boolean mIsDebug = false;
    /**
     * Entries are not removed after they are answered, so every later completion or failure
     * notifies each registered type again.
     */
    private static final Map<String, Callback> callbackMap = new HashMap<>();

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void init(final Context context) {
        // getAndSet makes init idempotent across threads. Only the first caller does the setup.
        if (!isInit.getAndSet(true)) {
            IxtafenCore.init(context);
            FileDownloader.init(context);
            // Boolean.parseBoolean yields true only for "true" in any letter case. A missing key
            // leaves the default in place.
            String value = SharedPreferencesHelper.getValue(SHARED_KEY_IS_TEST, null);
            if (value != null) {
                mIsTest = Boolean.parseBoolean(value);
            }
            value = SharedPreferencesHelper.getValue(SHARED_KEY_IS_DEBUG, null);
            if (value != null) {
                mIsDebug = Boolean.parseBoolean(value);
            }
            // Runs on the calling thread, so the map is filled before the pool task can reach
            // saveAdConfigCache.
            initAdConfigCache();
            // Both steps run in order on one pool task, so assets are copied before the download
            // starts.
            SdkThreadPool.run(() -> {
                initAdResCache(context);
                downloadAdConfig();
            });
        }
    }

    /**
     * 获取地址
     *
     * @param adType   广告类型
     * @param callback 回调
     */
    public static void getUrl(String adType, Callback callback) {
        // The callback is registered before the state check, so a caller who arrives during
        // WAITING or DOWNLOADING is answered later by the download callback.
        synchronized (callbackMap) {
            callbackMap.put(adType, callback);
        }
        if (configState == ConfigState.COMPLETED) {
            ValueInfo value = RuleConfig.getValue("ad_" + adType + "_url");
            callback.onCallback(value);
        } else if (configState == ConfigState.FAILED) {
            // Once the attempts are used up no download runs, so the caller is answered at once.
            if (retryNum >= MAX_RETRY_NUM) {
                callback.onCallback(null);
            } else {
                // downloadAdConfig checks the state and the attempt count again under the class
                // lock, so concurrent retries start at most one download.
                downloadAdConfig();
            }
        }
    }

    /**
     * 设置配置文件缓存时间（秒）
     *
     * @param configCacheTime 缓存时间（s）
     */
    public static void setConfigCacheTime(int configCacheTime) {
        // Converts seconds to milliseconds using long arithmetic. For example, 3,000,000 s becomes
        // 3,000,000,000 ms, which would overflow an int.
        IxtafenAdConfig.configCacheTime = 1000L * configCacheTime;
    }

    /**
     * 是否为调试模式
     *
     * @param isDebug 是否为调试模式
     */
    public static void setDebug(boolean isDebug) {
        // Changes only the in-memory flag. The preference value read in init is not written here.
        IxtafenAdConfig.mIsDebug = isDebug;
    }

    /**
     * 是否为测试
     *
     * @param isTest 测试标记
     */
    public static void setTest(boolean isTest) {
        // The new value takes effect in the cache factory and in the next formRuleJson call, which
        // happens when a download completes.
        IxtafenAdConfig.mIsTest = isTest;
    }

    /**
     * 获取当前是否为测试
     *
     * @return 测试标记
     */
    public static boolean isTest() {
        return mIsTest;
    }

    /**
     * 获取是否为调试模式
     *
     * @return 调试模式标记
     */
    public static boolean isDebug() {
        return mIsDebug;
    }

    /**
     * 下载配置文件
     */
    private static synchronized void downloadAdConfig() {
        // The class lock together with this guard allows only one caller to move the state to
        // DOWNLOADING. After five increments, every later call returns here.
        if (retryNum >= MAX_RETRY_NUM || (configState != ConfigState.WAITING && configState != ConfigState.FAILED)) {
            return;
        }
        retryNum++;
        String appId = IxtafenCore.getIxtafenAppId();
        if (appId == null || appId.isEmpty()) {
            IxtafenLog.logLibError(TAG, "IxtafenAppId不能为空");
            configState = ConfigState.FAILED;
            // Iterates over a copy of the keys, so a callback that calls getUrl and changes the
            // map cannot break the loop.
            for (String adType : new HashMap<>(callbackMap).keySet()) {
                Callback callback = callbackMap.get(adType);
                if (callback != null) {
                    callback.onCallback(null);
                }
            }
            return;
        }
        String adUrl = "https://cdn.config-host.example/apps/" + appId + "/ads.json";
        if (mIsDebug) {
            IxtafenLog.logLibInfo(TAG, adUrl);
        }
        FileDownloader downloader = new FileDownloader();
        // 测试模式、调试模式或缓存超时时返回true
        downloader.setCacheFactory((url, file) -> {
            if (isTest()) {
                return true;
            }
            if (!IxtafenCore.isDebug() && url.endsWith("ads.json")
                    && System.currentTimeMillis() - file.lastModified() <= configCacheTime) {
                return false;
            }
            return true;
        });
        // Set before download is called, so a concurrent getUrl sees DOWNLOADING and does not
        // start a second attempt.
        configState = ConfigState.DOWNLOADING;
        downloader.download(adUrl, new FileDownloader.OnDownloadCallback() {
            @Override
            public void onDownload(FileDownloader.FileInfo fileInfo, FileDownloader.Result result) {
                // This code treats state 2 as success and -1 as failure. Any other value leaves
                // the state as DOWNLOADING and sends no callbacks.
                if (result.state == 2) {
                    String content = FileUtil.Reader.readToText(fileInfo.path);
                    // formRuleJson logs parse errors instead of throwing them, so the state still
                    // becomes COMPLETED. Callbacks then get whatever RuleConfig returns, which may
                    // be null.
                    formRuleJson(content, mIsTest);
                    configState = ConfigState.COMPLETED;
                    Map<String, Callback> tmpCallbackMap;
                    // The snapshot is taken under the same lock that getUrl uses, so callbacks run
                    // without holding the lock.
                    synchronized (callbackMap) {
                        tmpCallbackMap = new HashMap<>(callbackMap);
                    }
                    for (String adType : tmpCallbackMap.keySet()) {
                        ValueInfo value = RuleConfig.getValue("ad_" + adType + "_url");
                        String url = value == null ? null : value.getString();
                        Callback callback = tmpCallbackMap.get(adType);
                        if (callback != null) {
                            callback.onCallback(value);
                        }
                    }
                    IxtafenLog.logLibInfo(TAG, "解析内推广告路由成功");
                    saveAdConfigCache();

                } else if (result.state == -1) {
                    // FAILED lets the next getUrl call retry while attempts remain.
                    configState = ConfigState.FAILED;
                    for (String adType : new HashMap<>(callbackMap).keySet()) {
                        Callback callback = callbackMap.get(adType);
                        if (callback != null) {
                            callback.onCallback(null);
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化广告资源
     *
     * @param context 上下文
     */
    private static void initAdResCache(Context context) {
        try {
            // Only files missing from the downloader home path are copied, so copies already on
            // disk are kept. The file name is appended to the home path with no separator added.
            String[] list = context.getAssets().list("ads");
            if (list != null) {
                for (String fileName : list) {
                    String filePath = FileDownloader.getHomePath() + fileName;
                    if (!FileUtil.exists(filePath)) {
                        InputStream inputStream = context.getAssets().open("ads/" + fileName);
                        if (inputStream != null) {
                            FileUtil.copyFile(inputStream, filePath);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An IOException ends the loop. Files copied before it stay in place.
            e.printStackTrace();
        }
    }

    private static void initAdConfigCache() {
        // Loads only when the map is empty, so it never overwrites entries already in memory.
        if (adConfigCacheMap.isEmpty()) {
            String content = SharedPreferencesHelper.getValue("ixtafen_ad_config_cache", null);
            if (content != null && !content.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String adType = iterator.next();
                        // getJSONObject throws when a value is not an object. That aborts the
                        // remaining keys, but entries already added are kept.
                        JSONObject object = jsonObject.getJSONObject(adType);
                        String url = getString(object, "url");
                        String urlTest = getString(object, "urlTest");
                        long time = getLong(object, "time");
                        long timeTest = getLong(object, "timeTest");
                        AdConfigCache adConfigCache = new AdConfigCache(adType);
                        adConfigCache.url = url;
                        adConfigCache.urlTest = urlTest;
                        adConfigCache.time = time;
                        adConfigCache.timeTest = timeTest;
                        adConfigCacheMap.put(adType, adConfigCache);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the key is missing or cannot be read as a string. The numeric and boolean
     * helpers below fall back to 0 or false in the same way.
     */
    private static String getString(JSONObject jsonObject, String name) {
        if (jsonObject.has(name)) {
            try {
                return jsonObject.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static long getLong(JSONObject jsonObject, String name) {
        if (jsonObject.has(name)) {
            try {
                return jsonObject.getLong(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private static int getInt(JSONObject jsonObject, String name) {
        if (jsonObject.has(name)) {
            try {
                return jsonObject.getInt(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private static boolean getBoolean(JSONObject jsonObject, String name) {
        if (jsonObject.has(name)) {
            try {
                return jsonObject.getBoolean(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Uses the same class lock as downloadAdConfig. With org.json, putting a null url omits that
     * key, and getString reads the missing key back as null, so the round trip stays consistent.
     */
    private synchronized static void saveAdConfigCache() {
        JSONObject jsonObject = new JSONObject();
        for (String adPosition : adConfigCacheMap.keySet()) {
            AdConfigCache adConfigCache = adConfigCacheMap.get(adPosition);
            if (adConfigCache != null) {
                JSONObject jsonObject1 = new JSONObject();
                try {
                    jsonObject1.put("url", adConfigCache.url);
                    jsonObject1.put("urlTest", adConfigCache.urlTest);
                    jsonObject1.put("time", adConfigCache.time);
                    jsonObject1.put("timeTest", adConfigCache.timeTest);
                    jsonObject.put(adPosition, jsonObject1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        SharedPreferencesHelper.setValue("ixtafen_ad_config_cache", jsonObject.toString());
    }

    /**
     * On null input, RuleConfig is not initialized. Any exception from parsing or from
     * RuleConfig.init is logged and not rethrown.
     */
    private static void formRuleJson(String json, boolean isTest) {
        if (json == null) {
            IxtafenLog.logLibError(TAG, "空的内推广告规则配置");
            return;
        }
        try {
            RuleConfig.init(new JSONObject(json), isTest);
        } catch (Exception e) {
            IxtafenLog.logLibError(TAG, "解析内推广告规则配置失败", e);
        }
    }

    /**
     * Maps known ad position keys to display labels. Unknown keys are returned unchanged, so
     * "native" gives "native".
     */
    private static String getAdTypeName(String adPosition) {
        switch (adPosition) {
            case "card":
                return "卡片";
            case "list_block":
                return "列表方块";
            case "list_banner":
                return "列表横幅";
            case "banner":
                return "banner";
            case "interstitial":
                return "插屏";
            case "video":
                return "激励";
            case "icon":
                return "图标";
            default:
                return adPosition;
        }
    }

    /**
     * WAITING moves to DOWNLOADING, which moves to COMPLETED or FAILED. FAILED can return to
     * DOWNLOADING on a retry, and no code path leaves COMPLETED.
     */
    private enum ConfigState {
        WAITING,
        DOWNLOADING,
        COMPLETED,
        FAILED
    }


    /**
     * Receives null after a failure or once attempts are used up. Otherwise it receives the
     * RuleConfig value, which can also be null when no rule matches.
     */
    public interface Callback {
        void onCallback(ValueInfo url);
    }
}
