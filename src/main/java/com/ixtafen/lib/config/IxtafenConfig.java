/*
 * Reads online configuration values by key from the provider that the current config mode selects,
 * and converts them to typed values with caller-supplied defaults. Every typed getter goes through
 * getString and getValue, which delegate to OLParameterHelper, log the result with a readable mode
 * label and, in debug builds, record it into the shared collectConfigInfo. getStringByABTest reads
 * from IxtafenABTest once it is initialized, and feeds it the "ABTest" key on demand until it
 * reports success. init runs once: it starts the provider helpers, all reporting to one root
 * listener, then AB testing, and in debug builds registers console entries.
 */
package com.ixtafen.lib.config;

import android.content.Context;

import com.ixtafen.lib.config.helper.FirebaseConfigHelper;
import com.ixtafen.lib.config.helper.HuaweiConfigHelper;
import com.ixtafen.lib.config.helper.UmengConfigHelper;
import com.ixtafen.lib.config.info.CollectConfigInfo;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.manager.SdkManager;
import com.ixtafen.lib.core.tools.IxtafenSdkTools;
import com.ixtafen.lib.core.tools.GsonCache;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class IxtafenConfig {
    private static final String ABTEST_CONFIG_KEY = "ABTest";

    /**
     * Debug-only record of each key read and the value it resolved to; the same instance is
     * returned by getCollectConfigInfo.
     */
    private static final CollectConfigInfo collectConfigInfo = new CollectConfigInfo();
    /**
     * Replaced on each setConfigListener call, so only the latest listener is notified.
     */
    private static OnConfigListener userConfigListener;
    /**
     * Filled by setConfigDesc and returned as the same map instance by getConfigDesc, so callers
     * see later additions.
     */
    private static final Map<String, String> configDescMap = new HashMap<>();
    /**
     * Guards init so its body runs once per process; a second call, even with a different isTest,
     * does nothing.
     */
    private static final AtomicBoolean isInit = new AtomicBoolean(false);
    /**
     * Every provider helper is given this one listener. It looks up userConfigListener only when a
     * provider completes, so setConfigListener works even after init, as long as it runs before
     * completion. With several providers enabled, the user listener can be called once per
     * provider.
     */
    private static final OnConfigListener rootConfigListener = new RootOnConfigListener();

    public interface OnConfigListener {
        void onComplete(boolean canConfig);
    }

    public static class RootOnConfigListener implements OnConfigListener {
        private final long time = System.currentTimeMillis();

        @Override
        public void onComplete(boolean canConfig) {
            // With no user listener set, the completion is dropped and its result is not kept for
            // a listener set later.
            if (userConfigListener != null) {
                userConfigListener.onComplete(canConfig);
            }
        }
    }

    public static void setConfigDesc(String key, String desc) {
        configDescMap.put(key, desc);
    }

    /**
     * OLParameterHelper already substitutes defaultValue when the provider has nothing, so the
     * value logged and collected here is the one actually returned.
     */
    private static String getValue(String key, String defaultValue) {
        String value = OLParameterHelper.getString(key, defaultValue);
        if (!key.equals("IxtafenConsolePassword")) {
            IxtafenLog.logConfig(getModeStr(), key + "=====>" + value);
            collectParameter(key, defaultValue, value);
        } else {
            // the password is masked in logs and collected info, but returned as is
            String maskedValue = value == null ? null : "***********";
            IxtafenLog.logConfig(getModeStr(), key + "=====>" + maskedValue);
            collectParameter(key, defaultValue, maskedValue);
        }
        return value;
    }

    /**
     * When AB testing is initialized, makes sure its config is loaded and then reads from it;
     * otherwise uses the same provider lookup as getValue.
     */
    private static String getABTestValue(String key, String defaultValue) {
        String value;
        if (IxtafenABTest.isInit()) {
            initABTestConfig();
            value = IxtafenABTest.getString(key, defaultValue);
        } else {
            value = OLParameterHelper.getString(key, defaultValue);
        }
        if (!key.equals("IxtafenConsolePassword")) {
            IxtafenLog.logConfig(getModeStr(), key + "=====>" + value);
            collectParameter(key, defaultValue, value);
        } else {
            // the password is masked in logs and collected info, but returned as is
            String maskedValue = value == null ? null : "***********";
            IxtafenLog.logConfig(getModeStr(), key + "=====>" + maskedValue);
            collectParameter(key, defaultValue, maskedValue);
        }
        return value;
    }

    public static String getString(String key, String defaultValue) {
        return getValue(key, defaultValue);
    }

    public static String getStringByABTest(String key, String defaultValue) {
        return getABTestValue(key, defaultValue);
    }

    /**
     * The default is passed down as text, so a missing value resolves to "true" or "false" and
     * parses back to the default. Boolean.parseBoolean gives true only for "true" in any case, so
     * provider text such as "1" or "yes" gives false, not the default.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        String result = getString(key, defaultValue + "");
        if (result == null || result.isEmpty()) {
            return defaultValue;
        }
        try {
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Example: getInt("k", 5) returns 12 when the provider has "12". With "abc", parseInt throws,
     * so 5 is returned after the stack trace is printed. An empty provider value resolves to "5"
     * and parses to 5.
     */
    public static int getInt(String key, int defaultValue) {
        String result = getString(key, defaultValue + "");
        if (result == null || result.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(result);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Same flow as getInt. Text with a decimal point such as "3.0", or a number outside the long
     * range, fails to parse and returns the default.
     */
    public static long getLong(String key, long defaultValue) {
        String result = getString(key, defaultValue + "");
        if (result == null || result.isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.parseLong(result);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Same flow as getInt. Float.parseFloat also accepts exponent forms such as "1e3" and ignores
     * surrounding whitespace.
     */
    public static float getFloat(String key, float defaultValue) {
        String result = getString(key, defaultValue + "");
        if (result == null || result.isEmpty()) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(result);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * No default is used here: a missing key passes null to the parser, and this method does not
     * catch parse errors.
     */
    public static <T> T getFromJson(String key, Class<T> clazz) {
        String result = getString(key, null);
        return GsonCache.get().fromJson(result, clazz);
    }

    /**
     * Records only in debug mode; defaultValue is accepted but not stored.
     */
    private static void collectParameter(String key, String defaultValue, String value) {
        if (IxtafenCore.isDebug()) {
            collectConfigInfo.addInfo(key, value);
        }
    }

    /**
     * Passing null stops user notifications.
     */
    public static void setConfigListener(OnConfigListener onConfigListener) {
        userConfigListener = onConfigListener;
    }

    /**
     * isTest is used only by IxtafenABTest.init.
     */
    public static void init(Context context, boolean isTest) {
        if (!isInit.getAndSet(true)) {
            IxtafenCore.init(context);
            // Umeng needs the local config's canInitConfig as well as its SDK check, while
            // Firebase and Huawei depend only on their SDK checks.
            if (IxtafenCore.getSdkLocalConfig().canInitConfig()) {
                if (SdkManager.canUmengConfig()) {
                    UmengConfigHelper.init(rootConfigListener);
                }
            }
            if (SdkManager.canFirebaseConfig()) {
                FirebaseConfigHelper.init(IxtafenCore.isDebug(), rootConfigListener);
            }
            if (SdkManager.hasHuaweiConfig()) {
                HuaweiConfigHelper.init(IxtafenCore.isDebug(), rootConfigListener);
            }
            //初始化ABTest
            IxtafenABTest.init(context, isTest);
            // Console service, plugins and the log switch are registered only in debug builds.
            if (IxtafenCore.isDebug()) {
                IxtafenConsole.registerService("config", new ConfigService());
                //通过反射方式注册
                Class<?> configActivityClass = IxtafenSdkTools.classForName("com.ixtafen.lib.ui.config.IIxtafenConfigActivity");
                if (configActivityClass != null) {
                    IxtafenConsole.registerPlugin("在线配置", R.drawable.ixtafen_config_plugin_icon, configActivityClass);
                }
                //通过反射方式注册
                Class<?> testActivityClass = IxtafenSdkTools.classForName("com.ixtafen.lib.ui.config.IABTestActivity");
                if (testActivityClass != null) {
                    IxtafenConsole.registerPlugin("ABTest", 0, testActivityClass);
                }
                IxtafenConsole.registerSwitch("在线配置日志", new SwitchCallback() {
                    @Override
                    public void onChange(boolean value) {
                        // Applies the new log flag, then saves the local config.
                        IxtafenLog.setConfigLog(value);
                        IxtafenCore.getSdkLocalConfig().saveToAdmin();
                    }

                    @Override
                    public boolean onGet() {
                        return IxtafenCore.getSdkLocalConfig().getLogCatConfig().canConfigLog();
                    }
                });
            }
        }
    }

    /**
     * State 1 means the provider the mode chooses is available, and 2 with a tip means it is not.
     * In "foreach" mode the state is 1 if any of Qixun, Umeng or Firebase is available, else 0. An
     * unrecognized mode leaves content and state unset.
     */
    private static class ConfigService implements ServiceImp {
        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus result = new ServiceStatus();
            String mode = IxtafenCore.getConfigMode();
            result.setName("在线配置");
            if (Objects.equals(mode, "foreach")) {
                result.setContent("自动(奇讯|友盟|Firebase|Huawei)");
                if (SdkManager.canQixunConfig() || SdkManager.canUmengConfig() || SdkManager.canFirebaseConfig()) {
                    result.setState(1);
                } else {
                    result.setState(0);
                }
            } else if (Objects.equals(mode, "qixun")) {
                result.setContent("奇讯");
                if (SdkManager.canQixunConfig()) {
                    result.setState(1);
                } else {
                    result.setState(2);
                    result.setTip("未接入奇讯，请检查");
                }
            } else if (Objects.equals(mode, "umeng")) {
                result.setContent("友盟");
                if (SdkManager.canUmengConfig()) {
                    result.setState(1);
                } else {
                    result.setState(2);
                    result.setTip("未接入友盟在线参数，请检查");
                }
            } else if (Objects.equals(mode, "firebase")) {
                result.setContent("Firebase");
                if (SdkManager.canFirebaseConfig()) {
                    result.setState(1);
                } else {
                    result.setState(2);
                    result.setTip("未接入Firebase在线参数，请检查");
                }
            } else if (Objects.equals(mode, "huawei")) {
                result.setContent("Huawei");
                if (SdkManager.hasHuaweiConfig()) {
                    result.setState(1);
                } else {
                    result.setState(2);
                    result.setTip("未接入Huawei在线参数，请检查");
                }
            }
            return result;
        }
    }

    /**
     * Reads the "ABTest" key again on every getStringByABTest call until IxtafenABTest reports
     * success.
     */
    private static void initABTestConfig() {
        if (!IxtafenABTest.isInitConfigSuccess()) {
            String value = OLParameterHelper.getString(ABTEST_CONFIG_KEY, null);
            IxtafenABTest.initConfig(value);
            collectParameter(ABTEST_CONFIG_KEY, null, value);
        }
    }

    /**
     * Maps the config mode to the label used in config log lines; any unrecognized mode gets the
     * fallback label.
     */
    private static String getModeStr() {
        String modeStr;
        String mode = IxtafenCore.getConfigMode();
        if (Objects.equals(mode, "foreach")) {
            modeStr = "自动遍历";
        } else if (Objects.equals(mode, "firebase")) {
            modeStr = "Firebase";
        } else if (Objects.equals(mode, "umeng")) {
            modeStr = "友盟";
        } else if (mode.equals("huawei")) {
            modeStr = "华为";
        } else if (mode.equals("qixun")) {
            modeStr = "奇讯";
        } else {
            modeStr = "未知";
        }
        return modeStr;
    }

    /**
     * Every later lookup in OLParameterHelper uses this mode; values already returned are not
     * refreshed.
     */
    public static void setMode(String mode) {
        IxtafenCore.setConfigMode(mode);
    }

    public static CollectConfigInfo getCollectConfigInfo() {
        return collectConfigInfo;
    }

    public static Map<String, String> getConfigDesc() {
        return configDescMap;
    }
}
