/*
 * Shows a card-style native ad. It fetches a config URL through the service config, then downloads
 * and parses that JSON config, falling back to a bundled asset file. It opens a NativeAdCardDialog
 * when the parsed config allows it. The parsed ConfigInfo, its raw JSON and the language tag it
 * was localized for live in static fields guarded by CONFIG_LOCK. When the device locale changes,
 * they are re-parsed from the cached JSON. Show requests go through getAvailableConfig, which
 * answers at once after a config has been accepted, and otherwise reads the asset on a worker
 * thread and replies on the main thread. Ad calls, shows, clicks and cancels are reported as
 * events that carry the global variables.
 */
package com.ixtafen.ad.card;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.ixtafen.ad.card.dialog.NativeAdCardDialog;
import com.ixtafen.ad.card.info.AdInfo;
import com.ixtafen.ad.card.info.ConfigInfo;
import com.ixtafen.ad.card.listener.OnNativeAdCardListener;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.tools.GsonCache;
import com.ixtafen.lib.core.tools.SdkThreadPool;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.lib.message.IxtafenMessage;
import com.ixtafen.lib.message.Message;
import com.ixtafen.service.core.IxtafenServiceConfig;
import com.ixtafen.service.core.FileDownloader;
import com.ixtafen.service.core.FileUtil;
import com.ixtafen.service.core.LogUtil;
import com.ixtafen.service.core.TranslateUtil;
import com.ixtafen.sdkx.extension.YFEventHelper;
import com.ixtafen.service.core.info.ValueInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卡片类广告对外类
 */
public class IxtafenAdCard {
    private static final String TAG = "IxtafenAdCard";
    private static final String AD_ID_CARD = "ew_card";
    /**
     * Shared downloader used only to pre-cache the media of the top-weighted ads after each
     * successful parse.
     */
    private static final FileDownloader mFileDownloader = new FileDownloader();
    /**
     * Guards mConfigInfo, mConfigJson and mConfigLanguage so the three always change together and
     * readers never see a config paired with another config's JSON or language.
     */
    private static final Object CONFIG_LOCK = new Object();
    /**
     * Extra parameters copied into every reported event; guarded by synchronizing on the map
     * itself.
     */
    private static final Map<String, Object> globalVariableMap = new HashMap<>();
    private static ConfigInfo mConfigInfo;
    /**
     * Raw text of the last JSON that parsed successfully, kept so the config can be re-localized
     * without downloading or reading the asset again.
     */
    private static String mConfigJson;
    /**
     * Language tag (from getLanguageKey) that mConfigInfo was localized for; compared with the
     * current locale to decide whether to re-parse.
     */
    private static String mConfigLanguage;
    /**
     * A/B test name from the remote parameter, or null when the parameter is not in a test; added
     * to events as "abtest" when non-empty.
     */
    private static String abTest;
    /**
     * 解析成功
     */
    public static boolean isConfigSuccess = false;
    /**
     * 上次显示时间
     */
    private static long lastShowTime = 0;
    /**
     * 第几次触发显示
     */
    private static int allShowNum = -1;
    /**
     * 显示次数
     */
    private static int showNum = 0;
    /**
     * Ensures the one-time SDK setup in init runs once, while the config fetch below may be
     * retried on later calls.
     */
    private static final AtomicBoolean isInit = new AtomicBoolean(false);
    /**
     * Main-thread handler used to deliver availability callbacks after the asset config was read
     * on a worker thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 初始化
     *
     * @param context    Context
     * @param ixtafenAppId 不能为空
     * @param channel    不能为空
     */
    public static void init(Context context, String ixtafenAppId, String channel) {
        // Stores the ids in the core local config before delegating, so the check in init(Context)
        // sees them.
        IxtafenCore.getSdkLocalConfig()
                .setIxtafenAppId(ixtafenAppId)
                .setChannel(channel);
        init(context);
    }

    /**
     * 初始化
     *
     * @param context Context
     */
    public static void init(Context context) {
        // getAndSet makes the setup atomic, so concurrent first calls cannot both enable YF events
        // and start the service config.
        if (!isInit.getAndSet(true)) {
            String appId = IxtafenCore.getIxtafenAppId();
            String channel = IxtafenCore.getChannel();
            // Only logs; initialization still continues with missing ids.
            if (appId == null || appId.isEmpty()
                    || channel == null || channel.isEmpty()) {
                IxtafenLog.e("【警告】ixtafenAppId或channel不能为空！！！");
            }
            //使用YF上报
            IxtafenCore.getSdkLocalConfig()
                    .getPluginConfig()
                    .setYFEvent(true);

            //初始化服务
            IxtafenServiceConfig.init(context);
        }

        //若初始化未完成
        if (!isConfigSuccess) {
            // Runs on every init call until a config is accepted, because readLocalConfig never
            // sets isConfigSuccess and so a later call retries the remote config.
            IxtafenServiceConfig.getParam("ad_card_url", new IxtafenServiceConfig.Callback() {
                @Override
                public void onCallback(ValueInfo info) {
                    if (info != null) {
                        String url = info.getString();
                        // An empty URL means no remote card config: the state is marked done and
                        // cleared, so hasAd and show report no ad and the bundled asset is not
                        // read.
                        if (url == null || url.isEmpty()) {
                            isConfigSuccess = true;
                            synchronized (CONFIG_LOCK) {
                                mConfigInfo = null;
                                mConfigJson = null;
                                mConfigLanguage = null;
                            }
                            return;
                        }
                        abTest = info.isABTest ? info.abTestName : null;

                        //下载配置
                        FileDownloader fileDownloader = new FileDownloader();
                        // A cached config file counts as stale once its last-modified time is
                        // older than this limit, which forces a fresh download.
                        fileDownloader.setCacheFactory(new FileDownloader.CacheFactory() {
                            @Override
                            public boolean onInvalid(String url, File file) {
                                //默认广告配置缓存上限时间，过期时间后将重新下载配置
                                return System.currentTimeMillis() - file.lastModified() > 460800000;
                            }
                        });
                        fileDownloader.download(url, new FileDownloader.OnDownloadCallback() {
                            @Override
                            public void onDownload(FileDownloader.FileInfo fileInfo, FileDownloader.Result result) {
                                // Only states 2 and -1 are acted on; any other state leaves the
                                // config untouched, and a later init retries.
                                if (result.state == FileDownloader.Result.STATE_SUCCESS) {
                                    //下载成功并且文件存在，解析配置
                                    String json = FileUtil.Reader.readToText(fileInfo.path);
                                    // The file is deleted so the next download does not reuse an
                                    // unreadable cache; initConfig then gets null, returns false,
                                    // and the asset fallback runs.
                                    if (json == null) {
                                        //打开错误，删除文件
                                        FileUtil.delFileIfExists(fileInfo.path);
                                    }
                                    if (initConfig(context, json)) {
                                        //解析配置成功
                                        isConfigSuccess = true;
                                    } else {
                                        //读取本地配置
                                        readLocalConfig(context);
                                    }
                                } else if (result.state == FileDownloader.Result.STATE_FAILED) {
                                    //下载失败，读取本地配置
                                    readLocalConfig(context);
                                }
                            }
                        });
                    } else {
                        //读取本地配置
                        readLocalConfig(context);
                    }
                }
            });
        }
    }

    /**
     * 设置上报事件附带的全局参数，值为null时移除
     */
    public static synchronized void setGlobalVariable(String key, Object value) {
        // The method-level lock alone would not suffice, because eventAd reads the map under the
        // map's own lock only.
        synchronized (globalVariableMap) {
            if (value == null) {
                globalVariableMap.remove(key);
            } else {
                globalVariableMap.put(key, value);
            }
        }
    }

    /**
     * 读取本地广告配置文件，初始化配置
     *
     * @param context Context
     */
    private static void readLocalConfig(Context context) {
        // Uses the first configured locale so the asset config is localized for the current UI
        // language.
        readLocalConfig(context, getCurrentLocale(context));
    }

    private static void readLocalConfig(Context context, Locale currentLocale) {
        try {
            String json;
            synchronized (CONFIG_LOCK) {
                // JSON is read under the lock, but the asset is opened outside it so file I/O does
                // not block other config readers.
                json = mConfigJson;
            }
            // A config is already loaded, possibly from the download; only its localization is
            // refreshed, so the asset never replaces a downloaded config.
            if (json != null) {
                ensureConfigLocale(context, currentLocale);
                return;
            }
            try (InputStream in = context.getAssets().open("ixtafen_ad_card_config.json")) {
                json = FileUtil.Reader.readToText(in);
            }
            // Re-checks under the lock because a download may have finished while the asset was
            // being read.
            synchronized (CONFIG_LOCK) {
                if (mConfigJson == null) {
                    initConfig(context, json, currentLocale);
                } else {
                    ensureConfigLocale(context, currentLocale);
                }
            }
        } catch (IOException e) {
            // Asset I/O failures are only printed; the config stays as it was, and availability
            // checks then see null.
            e.printStackTrace();
        }
    }

    /**
     * 卡片是否在保存实例时正在显示
     */
    public static boolean getSaveInstanceShowing() {
        return NativeAdCardDialog.mSaveInstanceShowing;
    }

    /**
     * 解析广告配置文件
     *
     * @param context Context
     * @param json    内容
     */
    private static boolean initConfig(Context context, String json) {
        return initConfig(context, json, getCurrentLocale(context));
    }

    /**
     * Builds a complete ConfigInfo and publishes it only at the end. Any missing required key
     * makes the JSON calls throw, the whole parse returns false, and the previous config stays in
     * place.
     */
    private static boolean initConfig(Context context, String json, Locale currentLocale) {
        if (json == null) {
            IxtafenLog.logLibError(TAG, "配置为null");
            return false;
        }

        try {
            JSONObject root = new JSONObject(json);
            String title = TranslateUtil.translateToString(root.getJSONObject("title"), currentLocale);
            String button = TranslateUtil.translateToString(root.getJSONObject("button"), currentLocale);
            int cdTime = root.getInt("cdTime");
            boolean isOpen = root.getBoolean("isOpen");
            int offset = root.getInt("offset");
            int maxShow = root.getInt("maxShow");
            int loopCount = root.getInt("loopCount");
            int closeStartDelay = root.getInt("closeStartDelay");

            ConfigInfo configInfo = new ConfigInfo();
            configInfo.isOpen = isOpen;
            configInfo.title = title;
            configInfo.cdTime = cdTime;
            configInfo.offset = offset;
            configInfo.maxShow = maxShow;
            configInfo.loopCount = loopCount;
            configInfo.closeStartDelay = closeStartDelay;

            // Each entry becomes one AdInfo. Entries without a pkg, or whose locales cannot be
            // matched to the current locale, are skipped rather than failing the parse.
            JSONArray adArray = root.getJSONArray("configs");
            for (int i = 0, size = adArray.length(); i < size; i++) {
                JSONObject obj = adArray.getJSONObject(i);
                int weight = obj.getInt("weight");
                String adId = obj.getString("ad_id");

                String link = null;
                if (obj.has("link")) {
                    link = obj.getString("link");

                    //若是adjust链接，为渠道和产品的加参数
                    String nowChannel = IxtafenCore.getAppInfo().getNowChannel();
                    if (nowChannel != null && !nowChannel.isEmpty() && link.startsWith("https://app.adjust.com") && link.contains("?")) {
                        link += "&creative=" + nowChannel + "&campaign=" + IxtafenCore.getIxtafenAppId();
                    }
                }

                String pkg = null;
                if (obj.has("pkg")) {
                    pkg = obj.getString("pkg");
                }
                if (pkg == null || pkg.isEmpty()) {
                    IxtafenLog.e("pkg不应为空");
                    continue;
                }

                JSONObject locales = obj.getJSONObject("locales");
                // The default-locale entry is read before translation so its hash can be kept
                // alongside the localized hash.
                JSONObject defObj = TranslateUtil.getDefObj(locales);
                locales = TranslateUtil.translateToJsonObj(locales, currentLocale);
                if (locales == null) {
                    continue;
                }
                String caption = locales.getString("caption");
                String alternativeText = locales.getString("alternativeText");
                String mime = locales.getString("mime");
                String url = locales.getString("url");

                AdInfo adInfo = new AdInfo();
                adInfo.adId = adId;
                adInfo.url = url;
                adInfo.ad_group_id = obj.getString("adgroup_id");
                adInfo.ad_material_id = locales.optString("file_id");
                adInfo.adType = obj.getString("ad_type");
                adInfo.caption = caption;
                adInfo.desc = alternativeText;
                adInfo.pkg = pkg;
                adInfo.link = link;
                adInfo.weight = weight;
                adInfo.mime = mime;
                adInfo.hash = locales.getString("hash");
                if (defObj != null) {
                    adInfo.defHash = defObj.getString("hash");
                }
                if (obj.has("localFirst")) {
                    adInfo.localFirst = obj.getBoolean("localFirst");
                }

                // Any mime containing "image" is shown as a still image (type 1). Everything else
                // is a video (type 0) whose still image comes from previewUrl, or else thumbnail.
                if (mime.contains("image")) {
                    adInfo.img = url;
                    adInfo.type = 1;
                } else {
                    adInfo.video = url;
                    adInfo.type = 0;
                    if (locales.has("previewUrl")) {
                        adInfo.img = locales.getString("previewUrl");
                    } else if (locales.has("thumbnail")) {
                        adInfo.img = locales.getString("thumbnail");
                    }
                }
                // Per-locale button and title override the config-wide translated defaults.
                String adButton = button;
                String adTitle = title;
                if (locales.has("button")) {
                    adButton = locales.getString("button");
                }
                if (locales.has("title")) {
                    adTitle = locales.getString("title");
                }
                adInfo.button = adButton;
                adInfo.title = adTitle;

                configInfo.addAdInfo(context, adInfo);
            }

            synchronized (CONFIG_LOCK) {
                // When the same JSON is re-parsed only for a new language, weights already held in
                // memory are carried over, so a locale change keeps the current ordering state.
                if (json.equals(mConfigJson) && !getLanguageKey(currentLocale).equals(mConfigLanguage)) {
                    copyRuntimeWeights(mConfigInfo, configInfo);
                }
                // Sorts by descending weight; for example weights 5, 10, 1 become 10, 5, 1.
                Collections.sort(configInfo.adList, new Comparator<AdInfo>() {
                    @Override
                    public int compare(AdInfo o1, AdInfo o2) {
                        return Integer.compare(o2.weight, o1.weight);
                    }
                });
                mConfigJson = json;
                mConfigLanguage = getLanguageKey(currentLocale);
                mConfigInfo = configInfo;
            }

            //预缓存素材
            mFileDownloader.setCacheFactory(new FileDownloader.DefCacheFactory());
            // Pre-caches at most the first two entries, which after sorting are the two highest
            // weights; a shorter list simply downloads fewer.
            for (int i = 0; i < 2; i++) {
                if (i < configInfo.adList.size()) {
                    mFileDownloader.download(configInfo.adList.get(i).url, null);
                }
            }

            if (IxtafenCore.isDebug()) {
                LogUtil.i(TAG, "解析配置成功:" + GsonCache.get().toJson(configInfo));
            }
            return true;
        } catch (Exception e) {
            IxtafenLog.logLibError(TAG, "解析配置失败", e);
            return false;
        }
    }

    /**
     * getLocales() is checked first; the deprecated locale field and then the JVM default are
     * fallbacks when the list is empty.
     */
    private static Locale getCurrentLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (!config.getLocales().isEmpty()) {
            return config.getLocales().get(0);
        }
        if (config.locale != null) {
            return config.locale;
        }
        return Locale.getDefault();
    }

    /**
     * A tag such as "zh-CN" is the key compared with mConfigLanguage; a null locale falls back to
     * the default.
     */
    private static String getLanguageKey(Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.toLanguageTag();
    }

    /**
     * Returns the config localized for the given locale, re-parsing the cached JSON when the
     * language tag differs. It returns null when that re-parse fails, and whatever is stored
     * (possibly null) when nothing is loaded. Java monitors are reentrant, so the nested lock in
     * initConfig does not deadlock.
     */
    private static ConfigInfo ensureConfigLocale(Context context, Locale currentLocale) {
        synchronized (CONFIG_LOCK) {
            if (mConfigInfo == null || mConfigJson == null) {
                return mConfigInfo;
            }
            if (getLanguageKey(currentLocale).equals(mConfigLanguage)) {
                return mConfigInfo;
            }
            if (!initConfig(context, mConfigJson, currentLocale)) {
                return null;
            }
            return mConfigInfo;
        }
    }

    /**
     * Matches ads by adId. Ads new to the config keep their parsed weight, and old ads missing
     * from the new list are dropped.
     */
    private static void copyRuntimeWeights(ConfigInfo oldConfig, ConfigInfo newConfig) {
        if (oldConfig == null || oldConfig.adList == null || oldConfig.adList.isEmpty()) {
            return;
        }
        Map<String, Integer> weights = new HashMap<>();
        for (AdInfo ad : oldConfig.adList) {
            weights.put(ad.adId, ad.weight);
        }
        for (AdInfo ad : newConfig.adList) {
            Integer weight = weights.get(ad.adId);
            if (weight != null) {
                ad.weight = weight;
            }
        }
    }

    /**
     * 是否为测试模式
     */
    public static void setDebug(boolean debug) {
        IxtafenServiceConfig.setDebug(debug);
    }

    /**
     * 是否为测试服
     */
    public static void setTest(boolean test) {
        IxtafenServiceConfig.setTest(test);
    }

    /**
     * 检查策略，展示
     *
     * @param context Context
     * @return 始终为true
     */
    public static boolean show(Context context) {
        // Forced show: the page-level, cooldown and max-show checks are skipped, and only the
        // config's own canShow decides.
        return show(context, true, -1, null);
    }

    /**
     * 发送销毁消息，移除卡片
     */
    public static void destroy() {
        // The card is removed through a broadcast message, not a direct dialog reference, so no
        // instance needs to be held here.
        IxtafenMessage.sendMessage(new Message(TAG, "destroy"));
    }

    /**
     * 检查策略，展示
     *
     * @param context  Context
     * @param listener OnNativeAdCardListener
     * @return 始终为true
     */
    public static boolean show(Context context, OnNativeAdCardListener listener) {
        return show(context, true, -1, listener);
    }

    /**
     * 按页面层级深度检查策略，展示
     *
     * @param context   Context
     * @param pageLevel 页面层级深度
     * @return 始终为true
     */
    public static boolean showOnResume(Context context, int pageLevel) {
        // Unlike show, this path also applies canShow(pageLevel, ...), so a card appears only deep
        // enough in the page stack and outside the cooldown.
        return show(context, false, pageLevel, null);
    }

    /**
     * 按页面层级深度检查策略，展示
     *
     * @param context   Context
     * @param pageLevel 页面层级深度
     * @param listener  OnNativeAdCardListener
     * @return 始终为true
     */
    public static boolean showOnResume(Context context, int pageLevel, OnNativeAdCardListener listener) {
        return show(context, false, pageLevel, listener);
    }

    /**
     * 是否有广告
     *
     * @param context Context
     * @return 是否有广告
     */
    public static boolean hasAd(Context context) {
        // Before a config is accepted this returns false and starts init; the answer may become
        // true on a later call.
        if (isConfigSuccess) {
            ConfigInfo configInfo = ensureConfigLocale(context, getCurrentLocale(context));
            return configInfo != null && configInfo.canShow(context);
        } else {
            init(context);
            return false;
        }
    }

    /**
     * Unlike the boolean overload, this waits for the asset config when no config is accepted yet,
     * and then answers on the main thread.
     */
    public static void hasAd(Context context, HasAdCallback callback) {
        getAvailableConfig(context, getCurrentLocale(context), (hasAd, configInfo) -> callback.callback(hasAd));
    }

    private static void getAvailableConfig(Context context, Locale currentLocale, ConfigCallback configCallback) {
        // After acceptance the callback runs synchronously on the caller's thread.
        if (isConfigSuccess) {
            ConfigInfo configInfo = ensureConfigLocale(context, currentLocale);
            boolean hasAd = configInfo != null && configInfo.canShow(context);
            configCallback.callback(hasAd, configInfo);
        } else {
            SdkThreadPool.run(() -> {
                // Loads the bundled config off the main thread, then evaluates and answers on the
                // main thread, and only after that retries the remote fetch through init.
                readLocalConfig(context, currentLocale);
                handler.post(() -> {
                    ConfigInfo configInfo = ensureConfigLocale(context, currentLocale);
                    boolean hasAd = configInfo != null && configInfo.canShow(context);
                    configCallback.callback(hasAd, configInfo);
                    init(context);
                });
            });
        }
    }

    /**
     * All three must hold: pageLevel at least offset, cdTime seconds elapsed since the last show
     * (for example cdTime 30 requires more than 30000 ms), and allShowNum below maxShow.
     * allShowNum starts at -1 and grows by one per show.
     */
    private static boolean canShow(int pageLevel, ConfigInfo configInfo) {
        return pageLevel >= configInfo.offset &&
                (lastShowTime == 0 || System.currentTimeMillis() - lastShowTime > configInfo.cdTime * 1000L) &&
                allShowNum < configInfo.maxShow;
    }

    /**
     * 获取广告配置
     *
     * @return 广告配置
     */
    public static ConfigInfo getConfigInfo() {
        // Read without CONFIG_LOCK; null before any successful parse or after an empty config URL
        // cleared it.
        return mConfigInfo;
    }

    private static boolean show(Context context, boolean isShow, int pageLevel, OnNativeAdCardListener listener) {
        // Always returns true at once; the real decision and the dialog creation happen in the
        // callback, which may run later on the main thread.
        getAvailableConfig(context, getCurrentLocale(context), (hasAd, configInfo) -> {
            IxtafenLog.logLibInfo(TAG, "hasAd=" + hasAd);

            if (hasAd && configInfo != null) {
                if (isShow || canShow(pageLevel, configInfo)) {
                    //触发上报
                    eventAd(context, "ad_call", true, null);

                    // The listener wrapper reports show, select, click and close events before
                    // forwarding them to the caller's listener.
                    NativeAdCardDialog nativeAdCard = new NativeAdCardDialog(context, configInfo);
                    nativeAdCard.setOnNativeAdCardListener(new EventOnNativeAdCardListener(context, listener));
                    nativeAdCard.show();
                    // Counters update only when a dialog is actually shown, on both the forced and
                    // the page-level paths.
                    lastShowTime = System.currentTimeMillis();
                    showNum++;
                    allShowNum++;
                    return;
                }
            }
            //未触发上报
            eventAd(context, "ad_call", false, null);
        });
        return true;
    }

    @Deprecated
    public static void initYFDataAgent() {

    }

    /**
     * 上报广告事件
     *
     * @param context Context
     * @param event   事件
     */
    private static void eventAd(Context context, String event, boolean hasAd, AdInfo adInfo) {
        Map<String, Object> map;
        // The globals are copied under their lock so the event map can be filled without holding
        // it, and later setGlobalVariable calls do not affect this event.
        synchronized (globalVariableMap) {
            map = new HashMap<>(globalVariableMap);
        }
        map.put("ad_type", AD_ID_CARD);
        map.put("app_id", IxtafenCore.getIxtafenAppId());
        if (abTest != null && !abTest.isEmpty()) {
            map.put("abtest", abTest);
        }
        if (event.equals("ad_call")) {
            map.put("flags", hasAd ? "has_ad" : "no_ad");
        } else if (event.equals("ad_show") || event.equals("ad_click")) {
            if (adInfo != null) {
                map.put("ad_id", adInfo.adId);
                map.put("ad_material_type", adInfo.ad_material_type);
                // A material type containing "local" reports the material id as "local" instead of
                // the config's file_id.
                if (adInfo.ad_material_type.contains("local")) {
                    map.put("ad_material_id", "local");
                } else {
                    map.put("ad_material_id", adInfo.ad_material_id);
                }
                map.put("ad_group_id", adInfo.ad_group_id);
            } else {
                // Without an AdInfo, as when onShow reports "ad_show", the ad id is reported as
                // "card" and material fields are omitted.
                map.put("ad_id", "card");
            }
        }

        YFEventHelper.trackEvent(event, map);
    }

    private static boolean containsClass(String className) {
        try {
            // Class.forName also initializes the class when found, so a true result has run its
            // static initializers.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private interface ConfigCallback {
        void callback(boolean hasAd, ConfigInfo configInfo);
    }

    public interface HasAdCallback {
        void callback(boolean hasAd);
    }

    /**
     * Wraps the caller's listener, which may be null, so the events are reported whether or not a
     * caller listener was given.
     */
    private static class EventOnNativeAdCardListener implements OnNativeAdCardListener {
        private final Context context;
        private final OnNativeAdCardListener onNativeAdCardListener;

        private EventOnNativeAdCardListener(Context context, OnNativeAdCardListener onNativeAdCardListener) {
            this.context = context;
            this.onNativeAdCardListener = onNativeAdCardListener;
        }

        @Override
        public void onShow() {
            eventAd(context, "ad_show", true, null);
            if (onNativeAdCardListener != null) {
                onNativeAdCardListener.onShow();
            }
        }

        @Override
        public void onAdClick(AdInfo adInfo) {
            eventAd(context, "ad_click", true, adInfo);
            if (onNativeAdCardListener != null) {
                onNativeAdCardListener.onAdClick(adInfo);
            }
        }

        @Override
        public void onAdSelect(AdInfo adInfo) {
            // Selecting an ad is reported as "ad_show" with that ad's ids, separate from the
            // dialog-level onShow event.
            eventAd(context, "ad_show", true, adInfo);
            if (onNativeAdCardListener != null) {
                onNativeAdCardListener.onAdSelect(adInfo);
            }
        }

        @Override
        public void onClose() {
            // "ad_cancel" falls through the event branches, so it carries only the globals, ad
            // type, app id and abtest.
            eventAd(context, "ad_cancel", true, null);
            if (onNativeAdCardListener != null) {
                onNativeAdCardListener.onClose();
            }
        }
    }
}
