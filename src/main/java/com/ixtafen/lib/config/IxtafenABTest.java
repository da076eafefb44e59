/*
 * Runs client-side A/B tests. Each registered test gets one plan drawn by weight, and that choice
 * and its parameter values are stored in SharedPreferences so the same user keeps them. A lookup
 * by parameter key tries, in order, debug admin overrides, the cached value, fixed values, past
 * assignments, the first plan of a test the user is not in, and finally the online parameter
 * store. init must come first: it loads three stored histories on a background thread and sets the
 * init flag only when they are loaded. Until then addTest refuses and lookups go straight to the
 * online store. parameterValueMap is the in-memory cache shared by every path, and the first value
 * written for a key wins.
 */
package com.ixtafen.lib.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixtafen.lib.config.abtest.config.ABConfig;
import com.ixtafen.lib.config.abtest.config.ABFixed;
import com.ixtafen.lib.config.abtest.config.ABPlan;
import com.ixtafen.lib.config.abtest.config.ABTestConfig;
import com.ixtafen.lib.config.abtest.info.ABValueInfo;
import com.ixtafen.lib.config.listener.OnABTestListener;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.info.AppInfo;
import com.ixtafen.lib.core.tools.GsonCache;
import com.ixtafen.lib.core.tools.SdkThreadPool;
import com.ixtafen.lib.core.tools.SharedPreferencesHelper;
import com.ixtafen.lib.event.IxtafenEvent;
import com.ixtafen.lib.log.IxtafenLog;
import com.google.gson.reflect.TypeToken;
import com.safedk.android.utils.Logger;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 内部AB测试框架
 * <p>
 * 例子：
 * 1、判断是否参与了AB
 * boolean canTest = canTest("Platinum_AB"));
 * 2、使用PlanA还是PlanB
 * if (canTest) {
 * String plan = getPlanName("Platinum_AB");//Plan A OR Plan B
 * }
 * 3、使用AB参数控制
 * String parameter = getString("key", "default")
 * if("A".equals(parameter)) {...} else if("B".equals(parameter)) {...} else {...}
 * 4、获取额外参数(不仅仅限于在当前AB中使用)
 * int interval = getInt("interval", 60);
 * 5、获取自定义数据
 * MyAdType type = getFormJson("ad_type", MyAdType.class)
 */
public class IxtafenABTest {

    /**
     * Read once when the class loads; every version check compares its first-installed version
     * code with the current one.
     */
    private static final AppInfo appInfo = IxtafenCore.getAppInfo();
    /**
     * Guarded by its own monitor in add, remove and the init callback; addTest walks it to report
     * each new assignment.
     */
    private static final List<OnABTestListener> mOnABTestListenerList = new ArrayList<>();
    /**
     * Holds the registered tests, fixed values, participation cap and listened event names, filled
     * by initConfig, fixValue and the setters.
     */
    private static final ABTestConfig abTestConfig = new ABTestConfig();
    /**
     * 是否完成配置
     */
    private static boolean isInitConfigSuccess = false;
    /**
     * Set true only by init's background task after all histories are loaded; the history and
     * cache maps are null before that, which is why callers check it first.
     */
    private static final AtomicBoolean isInit = new AtomicBoolean(false);
    /**
     * ABTest历史
     */
    private static final String KEY_AB_HISTORY = "ab_test_ab_history_v3";
    /**
     * Test name to assigned value, written back as one JSON string on every change; holds valid
     * assignments and also invalid entries created from fixed values, invalid tests and first-plan
     * defaults.
     */
    private static Map<String, ABValueInfo> abHistoryMap;
    /**
     * ABTest管理员历史
     */
    private static final String KEY_ADMIN_HISTORY = "ab_test_admin_history";
    /**
     * Created only in debug builds, so in release it stays null and every admin lookup and edit
     * returns early.
     */
    private static Map<String, ABValueInfo> adminHistoryMap;
    /**
     * 非AB测试参与微调
     */
    private static final String KEY_PARAMETER_HISTORY = "ab_test_parameter_history";
    /**
     * Keys answered by the online store with no test behind them, holding the value or the null
     * marker; a key here blocks any later test whose plans use it.
     */
    private static Map<String, String> parameterHistoryMap;
    /**
     * Rebuilt on each init from the loaded histories through refreshParameter and never stored as
     * a whole itself.
     */
    private static Map<String, String> parameterValueMap;
    /**
     * 空参数
     */
    private static final String _NULL = "*#null#*";

    /**
     * getPlan labels positions 0 to 15 with these letters and falls back to a number after that.
     */
    private static final String[] planArray = {
            "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P"};

    /**
     * 添加测试
     */
    public static boolean addTest(ABConfig config) {
        // The history lookups below read abHistoryMap, which exists only after init has finished.
        if (!isInit()) {
            logError("不参与，请先调用初始化方法");
            return false;
        }
        if (config == null) {
            logError("不参与，空的ABTest配置");
            return false;
        }
        config.init();
        if (!config.check()) {
            logError("不参与，空的ABTest配置");
            return false;
        }

        // A name already registered is rejected before the config is added, so each name is
        // registered once.
        ABConfig findConfig = abTestConfig.findTest(config.name);
        if (findConfig != null)  {
            logError("不参与，存在的测试:" + config.name);
            return false;
        }

        // Registered before the remaining checks, so a test the user does not join still stays
        // listed and its first plan can serve default values through getNotABTestByParameter.
        abTestConfig.abList.add(config);
        // A fixed value for this name takes precedence over any assignment.
        if (getFixedValue(config.name) != null) {
            logError("不参与，已经有固定值:" + config.name);
            return false;
        }

        // Any stored entry, valid or invalid, means the user is never assigned this test again.
        ABValueInfo valueInfo = getABHistory(config.name);
        if (valueInfo != null) {
            logError("不参与，之前参与过该AB了:" + config.name);
            return false;
        }

        //天花板
        int size = getValidABTestSize();
        if (size >= abTestConfig.maxABSize) {
            logError("不参与，超过最大测试参与次数限制:" + config.name + "," + size);
            return false;
        }

        //前置预判断条件
        if (!checkCtrl(config)) {
            logError("不参与，不满足当前ABTest条件:" + config.name);
            return false;
        }

        //含有单次获取的参数不再获取，但会被占用
        if (!config.ignoreGetHistory && !checkHasParameterTest(config)) {
            logError("不参与，之前已经获取过相同参数的值:" + config.name);
            return false;
        }

        // assignPlan stores the choice first; refreshParameter then adds only keys that are not
        // cached yet.
        valueInfo = assignPlan(config);
        refreshParameter(valueInfo);

        // For a normal assignment the position is 0 or more, so plan is a letter such as "B".
        String plan = getPlan(valueInfo.position);
        logInfo("参与了测试【" + config.name + "】【" + plan + "】方案\n" + valueInfo.toParameterString());
        // The value is the test name joined with its plan letter, for example "Platinum_AB_B".
        IxtafenEvent.setUserProperty("abtest", getPlanFullName(config.name));

        // Listeners are told only after the assignment is stored and cached.
        for (OnABTestListener onABTestListener : mOnABTestListenerList) {
            onABTestListener.onAbTest(valueInfo);
        }
        return true;
    }

    /**
     * Adds up all weights, draws an integer in [0, sum) and walks the plans with a running total
     * of positive weights, returning the first plan whose total passes the draw.
     */
    private static int assignByWeight(ABConfig config) {
        // With weights 1 and 3 the sum is 4; a draw of 0 picks position 0, and draws 1 to 3 pick
        // position 1.
        int sum = 0;
        for (ABPlan plan : config.getData()) {
            sum += plan.weight;
        }

        int change = (int) (Math.random() * sum), count = 0, position = 0;
        for (ABPlan plan : config.getData()) {
            // Zero and negative weights add nothing to the running total, so such a plan can only
            // be chosen when an earlier positive weight already passed the draw.
            if (plan.weight > 0) {
                count += plan.weight;
            }
            if(change < count) {
                return position;
            }
            position ++;
        }
        // Reached when no running total passes the draw, for example when every weight is zero:
        // the sum is 0, the draw is 0 and 0 < 0 fails.
        return -1;
    }

    /**
     * Builds a valid entry for the chosen position, copies only the non-empty values of that plan,
     * and stores the whole history right away.
     */
    private static ABValueInfo assignPlan(ABConfig config) {
        int position = assignByWeight(config);
        ABValueInfo valueInfo = new ABValueInfo(config.name, config.desc);
        valueInfo.position = position;
        valueInfo.isValid = true;
        Map<String, String> parameterMap = config.getData().get(position).parameter;
        for (String key : parameterMap.keySet()) {
            String value = parameterMap.get(key);
            if (value == null || value.isEmpty()) {
                continue;
            }
            valueInfo.parameterMap.put(key, value);
        }
        abHistoryMap.put(config.name, valueInfo);
        sharedPreferencesHelperSave(KEY_AB_HISTORY, GsonCache.get().toJson(abHistoryMap));
        return valueInfo;
    }

    /**
     * 是否参与了有效的ABTest
     */
    public static boolean canTest(String abName) {
        // Only a valid entry counts, so fixed values, invalid tests and first-plan defaults all
        // return false.
        ABValueInfo valueInfo = getABHistory(abName);
        return valueInfo != null && valueInfo.isValid();
    }

    /**
     * Returns false for missing plan data or a failing control check, then applies version gating.
     * isOnlyNew demands that the user never upgraded (first version equals current).
     * isOnlyEqualVer demands an exact match with appVer instead of at least appVer.
     */
    private static boolean checkCtrl(ABConfig config) {
        List<ABPlan> data = config.getData();
        if (data == null) {
            return false;
        }
        if (config.ctrl != null) {
            if (!config.ctrl.check()) {
                return false;
            }
        }
        if (config.isOnlyNew) {
            if (config.isOnlyEqualVer) {
                return appInfo.getFirstVerCode() == appInfo.getNowVerCode() &&
                    appInfo.getFirstVerCode() == config.appVer;
            } else {
                return appInfo.getFirstVerCode() == appInfo.getNowVerCode() &&
                    appInfo.getFirstVerCode() >= config.appVer;
            }
        } else {
            // Example: first version 10, current 12, appVer 10. With isOnlyNew this is false
            // because 10 != 12; without it and without exact matching it is true because 12 >= 10.
            if (config.isOnlyEqualVer) {
                return appInfo.getNowVerCode() == config.appVer;
            } else {
                return appInfo.getNowVerCode() >= config.appVer;
            }
        }
    }

    /**
     * Returns true only when no key of any plan is taken yet; null plan data counts as taken.
     */
    private static boolean checkHasParameterTest(ABConfig config) {
        List<ABPlan> data = config.getData();
        if (data == null) {
            return false;
        }

        boolean isContains = false;
        for (ABPlan plan : config.getData()) {
            for (String key : plan.parameter.keySet()) {
                // Checks every key in every plan, not just the first match, but the result is the
                // same once any key is taken.
                if (getFixedValueByParameter(key) != null ||
                        getABHistoryByParameter(key) != null ||
                        parameterHistoryMap.containsKey(key)) {
                    isContains = true;
                }
            }
        }
        return !isContains;
    }

    private static String checkNull(String value) {
        if (_NULL.equals(value)) {
            return null;
        } else {
            return value;
        }
    }

    /**
     * 创建一个无效的ABTest
     * 通过固定这个值
     */
    public static ABValueInfo createInvalidABTest(String name, List<String> list) {
        // Builds a throwaway config with one plan per list entry, each of weight 1 and with the
        // test name itself as its only key, then assigns uniformly; a list of two values gives
        // each a 50% chance. An existing entry for the name is returned unchanged. The config is
        // never registered in abList.
        ABValueInfo valueInfo = getABHistory(name);
        if (valueInfo == null) {
            ABConfig config = new ABConfig();
            config.name = name;
            List<ABPlan> abList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                ABPlan plan = new ABPlan();
                Map<String, String> map = new HashMap<>();
                map.put(name, list.get(i));
                plan.weight = 1;
                plan.parameter = map;
                abList.add(plan);
            }
            config.setData(abList);

            valueInfo = assignPlan(config);
            // Marked invalid after assignPlan, so it neither counts toward the cap nor makes
            // canTest true, and the history is saved again to record the flag.
            valueInfo.isValid = false;
            sharedPreferencesHelperSave(KEY_AB_HISTORY, GsonCache.get().toJson(abHistoryMap));
            return valueInfo;
        }
        return valueInfo;
    }

    /**
     * Debug-only editor for admin overrides, since adminHistoryMap is null in release.
     */
    static void editABHistory(String abName, String key, String value) {
        if (adminHistoryMap == null) {
            return;
        }
        ABValueInfo valueInfo = getABHistory(abName);
        // With no valid entry a fresh entry holding only this key is built, so values of an
        // invalid stored entry are dropped; with a valid entry the key is added or replaced in
        // place.
        if (valueInfo == null || !valueInfo.isValid()) {
            valueInfo = new ABValueInfo(abName, "");
            // A null value is stored as the marker so getValue later returns null for this key
            // instead of falling through.
            valueInfo.parameterMap.put(key, value != null ? value : _NULL);
        } else {
            valueInfo.parameterMap.put(key, value != null ? value : _NULL);
        }
        // Written to both the admin map and the history map, replacing any entry under the same
        // name in each.
        adminHistoryMap.put(valueInfo.name, valueInfo);
        sharedPreferencesHelperSave(KEY_ADMIN_HISTORY, GsonCache.get().toJson(adminHistoryMap));

        abHistoryMap.put(valueInfo.name, valueInfo);
        sharedPreferencesHelperSave(KEY_AB_HISTORY, GsonCache.get().toJson(abHistoryMap));

        // refreshParameter leaves an already cached key alone, but getValue reads admin entries
        // before the cache, so the edit still wins.
        refreshParameter(valueInfo);
    }

    /**
     * Wraps a single event value under the key "data".
     */
    public static void event(String eventName, String eventType) {
        Map<String, Object> map = new HashMap<>();
        map.put("data", eventType);
        event(eventName, map);
    }

    public static void event(String eventName, Map<String, Object> map) {
    }

    private static void eventBase(String eventName, Map<String, Object> map) {
    }

    /**
     * For every registered test the user is validly in, each non-null value in the map gets a twin
     * key tagged with the test name and plan. For example, "data"="click" with test T on plan B
     * adds "data_AB_T"="click_B".
     */
    private static void eventInitAB(Map<String, Object> map) {
        for (ABConfig config : abTestConfig.abList) {
            if (config == null) {
                continue;
            }
            Set<String> parameterKeys = map.keySet();
            for (String key : parameterKeys) {
                Object value = map.get(key);
                if (value == null) {
                    continue;
                }
                ABValueInfo abValue = getABHistory(config.name);
                if (abValue == null || !abValue.isValid()) {
                    continue;
                }
                String plan = getPlanName(abValue.name);
                Object newValue = value + "_" + plan;
                map.put(key + "_AB_" + abValue.name, newValue);
            }
        }
    }

    /**
     * Replaces any fixed value under the same name; unlike initConfig it does not write into
     * parameterValueMap, so a key that is already cached keeps its cached value.
     */
    public static void fixValue(String abName, ABFixed data) {
        abTestConfig.fixed.put(abName, data);
    }

    /**
     * Defaults to new users only; users who upgraded skip this fixed value in key lookups.
     */
    public static void fixValue(String abName, Map<String, String> value) {
        ABFixed data = new ABFixed();
        data.isOnlyNew = true;
        data.parameterMap = value;
        abTestConfig.fixed.put(abName, data);
    }

    public static void fixValue(String abName, Map<String, String> value, boolean isOnlyNewUser) {
        ABFixed data = new ABFixed();
        data.isOnlyNew = isOnlyNewUser;
        data.parameterMap = value;
        abTestConfig.fixed.put(abName, data);
    }

    private static ABValueInfo getABHistory(String abName) {
        if (abHistoryMap.containsKey(abName)) {
            return abHistoryMap.get(abName);
        }
        return null;
    }

    /**
     * Returns the first entry whose parameters contain the key; ConcurrentHashMap gives no
     * iteration order, so if two entries share a key either may be returned.
     */
    private static ABValueInfo getABHistoryByParameter(String parameter) {
        for (String abName : abHistoryMap.keySet()) {
            ABValueInfo valueInfo = abHistoryMap.get(abName);
            if (valueInfo == null) {
                continue;
            }
            if (valueInfo.parameterMap.containsKey(parameter)) {
                return valueInfo;
            }
        }
        return null;
    }

    /**
     * Same search over admin overrides; entries with no parameters are skipped, and in release the
     * null map means no override exists.
     */
    private static ABValueInfo getAdminValueByParameter(String parameter) {
        if (adminHistoryMap == null) {
            return null;
        }
        for (String name : adminHistoryMap.keySet()) {
            ABValueInfo valueInfo = adminHistoryMap.get(name);
            if (valueInfo == null || valueInfo.parameterMap.isEmpty()) {
                continue;
            }
            if (valueInfo.parameterMap.containsKey(parameter)) {
                return valueInfo;
            }
        }
        return null;
    }

    /**
     * A copy, so callers can't change the history; it includes invalid entries.
     */
    public static List<ABValueInfo> getAllTest() {
        return new ArrayList<>(abHistoryMap.values());
    }

    public static AppInfo getAppInfo() {
        return appInfo;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        // The default goes in as text so a missing key comes back as that default; parseBoolean
        // does not throw and turns any text other than "true" (any case) into false.
        String str = getString(key, String.valueOf(defaultValue));
        if (str == null || str.isEmpty()) {
            return defaultValue;
        }
        try {
            return Boolean.parseBoolean(str);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    private static String getDate() {
        Date date = new Date();
        SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        format.applyPattern("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * An empty fixed map counts as no fixed value. For an isOnlyNew fixed value, an existing
     * stored entry under the same name is returned instead of the fixed one.
     */
    private static ABValueInfo getFixedValue(String abName) {
        ABFixed fixed = abTestConfig.getFixed(abName);
        if (fixed != null && !fixed.parameterMap.isEmpty()) {
            if (fixed.isOnlyNew) {
                ABValueInfo abValueInfo = getABHistory(abName);
                if (abValueInfo != null) {
                    return abValueInfo;
                }
            }
            // Position -1 and invalid mark this as not a real assignment; the entry shares the
            // fixed map itself instead of a copy.
            ABValueInfo abValueInfo = new ABValueInfo(abName, fixed.desc);
            abValueInfo.position = -1;
            abValueInfo.isValid = false;
            abValueInfo.parameterMap = fixed.parameterMap;
            return abValueInfo;
        } else {
            return null;
        }
    }

    /**
     * Returns the first fixed value that contains the key, skipping new-user-only values for users
     * who upgraded.
     */
    private static ABValueInfo getFixedValueByParameter(String parameter) {
        for (String abName : abTestConfig.fixed.keySet()) {
            ABFixed fixed = abTestConfig.fixed.get(abName);
            if (fixed == null || fixed.parameterMap.isEmpty()) {
                continue;
            }
            if (fixed.isOnlyNew) {
                if (!isNewUser()) {
                    continue;
                }
            }
            if (fixed.parameterMap.containsKey(parameter)) {
                ABValueInfo abValueInfo = new ABValueInfo(abName, fixed.desc);
                abValueInfo.position = -1;
                abValueInfo.isValid = false;
                abValueInfo.parameterMap = fixed.parameterMap;
                return abValueInfo;
            }
        }
        return null;
    }

    public static float getFloat(String key, float defaultValue) {
        // Non-numeric text, for example "abc", is caught and the default returned.
        String str = getString(key, String.valueOf(defaultValue));
        if (str == null || str.isEmpty()) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static <T> T getFormJson(String key, Class<T> clz) {
        // The default here is null, so a missing or empty key returns null without parsing; bad
        // JSON also returns null.
        String json = getString(key, null);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GsonCache.get().fromJson(json, clz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as the Class version but takes a full generic Type, such as one built with TypeToken
     * for a list.
     */
    public static <T> T getFormJson(String key, Type type) {
        String json = getString(key, null);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GsonCache.get().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Text that does not parse as an int, including a decimal such as "1.5", yields the default.
     */
    public static int getInt(String key, int defaultValue) {
        String str = getString(key, String.valueOf(defaultValue));
        if (str == null || str.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static long getLong(String key, long defaultValue) {
        String str = getString(key, String.valueOf(defaultValue));
        if (str == null || str.isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Searches registered tests the user is not validly in and uses their first plan's parameters
     * as defaults.
     */
    private static ABValueInfo getNotABTestByParameter(String parameter) {
        for (ABConfig config : abTestConfig.abList) {
            if (config == null || canTest(config.name) || config.getData() == null || config.getData().size() <= 0) {
                continue;
            }
            Map<String, String> parameterMap = config.getData().get(0).parameter;
            if (parameterMap.containsKey(parameter)) {
                // A value already recorded from the online store overwrites that key in the plan's
                // own map, so later reads of this config see it too.
                if (parameterHistoryMap.containsKey(parameter)) {
                    parameterMap.put(parameter, parameterHistoryMap.get(parameter));
                }
                ABValueInfo valueInfo = new ABValueInfo(config.name, config.desc);
                valueInfo.position = -1;
                valueInfo.isValid = false;
                valueInfo.parameterMap = parameterMap;
                return valueInfo;
            }
        }
        return null;
    }

    static String getPlan(int position) {
        // Any position of -1 or below reports "A", so fixed and invalid entries show as plan A;
        // position 16 reports "17".
        if (position <= -1) {
            return "A";
        } else if(position < planArray.length) {
            return planArray[position];
        } else {
            return String.valueOf(position + 1);
        }
    }

    /**
     * A user outside a valid test gets the name with "_A", for example "Platinum_AB_A".
     */
    public static String getPlanFullName(String abName) {
        ABValueInfo valueInfo = getABHistory(abName);
        if (valueInfo != null && valueInfo.isValid()) {
            return abName + "_" + getPlan(valueInfo.position);
        } else {
            return abName + "_" + getPlan(-1);
        }
    }

    public static String getPlanName(String abName) {
        ABValueInfo valueInfo = getABHistory(abName);
        if (valueInfo != null && valueInfo.isValid()) {
            return getPlan(valueInfo.position);
        } else {
            return getPlan(-1);
        }
    }

    public static String getString(String key, String defaultValue) {
        return getValue(key, defaultValue);
    }

    private static int getValidABTestSize() {
        int size = 0;
        for (ABValueInfo valueInfo : abHistoryMap.values()) {
            if (!valueInfo.isValid()) {
                continue;
            }
            size ++;
        }
        return size;
    }

    /**
     * Resolves a key in a fixed order and stops at the first source that has it.
     */
    private static String getValue(String key, String defaultValue) {
        // Admin overrides come first and work even before init; the marker becomes null.
        ABValueInfo adminValueInfo = getAdminValueByParameter(key);
        if (adminValueInfo != null) {
            return checkNull(adminValueInfo.parameterMap.get(key));
        }
        // Until init has loaded the caches and histories only the online parameter is known.
        if (!isInit()) {
            return OLParameterHelper.getString(key, defaultValue);
        }

        // A cached empty value is replaced by the caller's default (or the marker when the default
        // is null), and that default is returned.
        if (parameterValueMap.containsKey(key)) {
            String value = parameterValueMap.get(key);
            if (value == null || value.isEmpty()) {
                parameterValueMap.put(key, defaultValue != null ? defaultValue : _NULL);
                // Saves parameterHistoryMap on a worker thread; the value just cached in
                // parameterValueMap is not part of that save.
                SdkThreadPool.run(() -> sharedPreferencesHelperSave(KEY_PARAMETER_HISTORY, GsonCache.get().toJson(parameterHistoryMap)));
                return defaultValue;
            }
            return checkNull(value);
        }

        // A fixed value found by key is stored as a history entry so the user keeps it, and its
        // keys are cached.
        ABValueInfo fixedValue = getFixedValueByParameter(key);
        if (fixedValue != null) {
            abHistoryMap.put(fixedValue.name, fixedValue);
            sharedPreferencesHelperSave(KEY_AB_HISTORY, GsonCache.get().toJson(abHistoryMap));
            refreshParameter(fixedValue);
            return checkNull(fixedValue.parameterMap.get(key));
        } else {
            // A value from an earlier assignment or stored entry; caching it lets later calls stop
            // at the cache step.
            ABValueInfo abValueInfo = getABHistoryByParameter(key);
            if (abValueInfo != null) {
                refreshParameter(abValueInfo);
                return checkNull(abValueInfo.parameterMap.get(key));
            } else {
                // First-plan defaults of a test the user is not in are stored under that test's
                // name as an invalid entry.
                abValueInfo = getNotABTestByParameter(key);
                if (abValueInfo != null) {
                    abHistoryMap.put(abValueInfo.name, abValueInfo);
                    sharedPreferencesHelperSave(KEY_AB_HISTORY, GsonCache.get().toJson(abHistoryMap));
                    refreshParameter(abValueInfo);
                    return checkNull(abValueInfo.parameterMap.get(key));
                } else {
                    // Last source: the online store. Its answer is recorded, with the marker for
                    // null, so later tests that use this key are refused.
                    String value = OLParameterHelper.getString(key, defaultValue);
                    // The map's monitor keeps one put and save together when several threads get
                    // here at once.
                    synchronized (parameterHistoryMap) {
                        parameterHistoryMap.put(key, value != null ? value : _NULL);
                        sharedPreferencesHelperSave(KEY_PARAMETER_HISTORY, GsonCache.get().toJson(parameterHistoryMap));
                    }
                    // This value is not put in parameterValueMap, so later calls for the key go
                    // down this whole path again.
                    return value;
                }
            }
        }
    }

    /**
     * Loads the stored assignments; null entries are skipped and each loaded entry adds its keys
     * to the cache. If parsing fails, the map stays empty and the error is printed.
     */
    private static void initABHistory() {
        if (abHistoryMap == null) {
            abHistoryMap = new ConcurrentHashMap<>();
        }
        String historyJson = SharedPreferencesHelper.getValue(KEY_AB_HISTORY, null);
        if (historyJson != null && !historyJson.isEmpty()) {
            try {
                Map<String, ABValueInfo> historyMap = GsonCache.get().fromJson(historyJson,
                        new TypeToken<Map<String, ABValueInfo>>() {}.getType());
                //获取数据成功
                if (historyMap != null) {
                    for (String key : historyMap.keySet()) {
                        ABValueInfo valueInfo = historyMap.get(key);
                        if (valueInfo == null) {
                            continue;
                        }
                        abHistoryMap.put(key, valueInfo);
                        refreshParameter(valueInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Release builds return before creating the map, which switches off admin overrides
     * everywhere.
     */
    private static void initAdminHistory() {
        if (!IxtafenCore.isDebug()) {
            return;
        }
        if (adminHistoryMap == null) {
            adminHistoryMap = new ConcurrentHashMap<>();
        }
        String historyJson = SharedPreferencesHelper.getValue(KEY_ADMIN_HISTORY, null);
        if (historyJson != null && !historyJson.isEmpty()) {
            try {
                Map<String, ABValueInfo> historyMap = GsonCache.get().fromJson(historyJson,
                        new TypeToken<Map<String, ABValueInfo>>() {}.getType());
                //获取数据成功
                if (historyMap != null) {
                    for (String key : historyMap.keySet()) {
                        ABValueInfo adminValueInfo = historyMap.get(key);
                        if (adminValueInfo == null) {
                            continue;
                        }
                        adminHistoryMap.put(key, adminValueInfo);
                        refreshParameter(adminValueInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the cap as given, replaces listened events only with a non-empty list, copies fixed
     * values, then registers each test.
     */
    public static void initConfig(ABTestConfig config) {
        //最大参与数限制
        abTestConfig.maxABSize = config.maxABSize;
        if (config.listenEvent != null && !config.listenEvent.isEmpty()) {
            abTestConfig.listenEvent = config.listenEvent;
        }
        Set<String> fixedABSet = config.fixed.keySet();
        for (String key : fixedABSet) {
            ABFixed fixed = config.fixed.get(key);
            if (fixed == null) {
                continue;
            }
            abTestConfig.fixed.put(key, fixed);
            // Values are put straight into the cache, replacing any cached value, unlike
            // refreshParameter. This relies on parameterValueMap, which init's background task
            // creates.
            for (String parameterKey : fixed.parameterMap.keySet()) {
                String parameterValue = fixed.parameterMap.get(parameterKey);
                if (parameterValue == null) {
                    continue;
                }
                parameterValueMap.put(parameterKey, parameterValue);
            }
        }

        if (!config.abList.isEmpty()) {
            for (ABConfig abConfig : config.abList) {
                // Each test goes through addTest on its own; a refused test is logged and the rest
                // are still tried.
                addTest(abConfig);
            }
        }
        logInfo("解析ABTest在线配置成功");
        // Set even when some tests were refused; it marks that this config was applied.
        isInitConfigSuccess = true;
    }

    public static void initConfig(String jsonStr) {
        // Applies only once; after a successful apply every later string is ignored.
        if (isInitConfigSuccess) {
            return;
        }
        if (jsonStr == null || jsonStr.isEmpty()) {
            return;
        }
        try {
            ABTestConfig config = GsonCache.get().fromJson(jsonStr, ABTestConfig.class);
            if (config == null) {
                return;
            }
            initConfig(config);
        } catch (Exception e) {
            // A parse failure leaves the flag false, so a later call can try again.
            logError("解析ABTest在线配置失败", e);
        }
    }

    /**
     * Loads the online-parameter record; entries with null values are skipped, and these values do
     * not go into the cache.
     */
    private static void initParameterHistory() {
        if (parameterHistoryMap == null) {
            parameterHistoryMap = new ConcurrentHashMap<>();
        }
        String historyJson = SharedPreferencesHelper.getValue(KEY_PARAMETER_HISTORY, null);
        if (historyJson != null && !historyJson.isEmpty()) {
            try {
                Map<String, String> historyMap = GsonCache.get().fromJson(historyJson,
                        new TypeToken<Map<String, String>>() {}.getType());
                //获取数据成功
                if (historyMap != null) {
                    for (String key : historyMap.keySet()) {
                        String value = historyMap.get(key);
                        if (value == null) {
                            continue;
                        }
                        parameterHistoryMap.put(key, value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化
     */
    public static void init(Context context, boolean isDebug) {
        if (isInit.get()) {
            return;
        }
        // Done on the calling thread so the background loads below can read stored values.
        SharedPreferencesHelper.init(context);

        SdkThreadPool.run(() -> {
            // Created before the loads because each loaded entry writes its keys into this cache.
            parameterValueMap = new ConcurrentHashMap<>();
            initABHistory();
            initAdminHistory();
            initParameterHistory();

            // Debug-only dump of every stored entry with its plan and valid or invalid state.
            if (IxtafenCore.isDebug()) {
                int size = getValidABTestSize();
                if (size > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("用户ABTest参与历史:有效次数(" + size + ")");
                    int i = 1;
                    for (String name : abHistoryMap.keySet()) {
                        ABValueInfo valueInfo = abHistoryMap.get(name);
                        if (valueInfo == null) {
                            continue;
                        }
                        String plan = getPlan(valueInfo.position);
                        sb.append("\n\t");
                        sb.append("【");
                        sb.append(i);
                        sb.append("】");
                        sb.append("【");
                        sb.append(name);
                        sb.append("】");
                        sb.append("【方案");
                        sb.append(plan);
                        sb.append("】");
                        if (valueInfo.isValid()) {
                            sb.append("【有效】");
                        } else {
                            sb.append("【无效】");
                        }
                        sb.append("\n");
                        sb.append(valueInfo.toParameterString());

                        i++;
                    }
                    logInfo(sb.toString());
                }
            }

            // Set only after all three maps are ready; listeners added after this point do not get
            // onInitSuccess.
            isInit.set(true);
            synchronized (mOnABTestListenerList) {
                for (OnABTestListener onABTestListener : mOnABTestListenerList) {
                    onABTestListener.onInitSuccess();
                }
            }
        });
    }

    public static boolean isInit() {
        return isInit.get();
    }

    public static boolean isInitConfigSuccess() {
        return isInitConfigSuccess;
    }

    /**
     * 是否是新用户
     */
    public static boolean isNewUser() {
        // True when the install version still equals the current one, meaning the app was never
        // upgraded.
        return appInfo.getFirstVerCode() == appInfo.getNowVerCode();
    }

    /**
     * 日志
     */
    private static void logError(String msg) {
        IxtafenLog.e("【ABTest】" + msg);
    }

    private static void logError(String msg, Exception e) {
        IxtafenLog.e("【ABTest】" + msg, e);
    }

    private static void logInfo(String msg) {
        IxtafenLog.i("【ABTest】" + msg);
    }

    /**
     * Adds each non-null value only when its key is absent, so the first source cached for a key
     * wins; marker values are copied as they are.
     */
    private static void refreshParameter(ABValueInfo valueInfo) {
        for (String key : valueInfo.parameterMap.keySet()) {
            String value = valueInfo.parameterMap.get(key);
            if (value == null || parameterValueMap.containsKey(key)) {
                continue;
            }
            parameterValueMap.put(key, value);
        }
    }

    public static void removeOnABTestListener(OnABTestListener onABTestListener) {
        synchronized (mOnABTestListenerList) {
            mOnABTestListenerList.remove(onABTestListener);
        }
    }

    private static void sharedPreferencesHelperSave(String key, String json) {
        SharedPreferencesHelper.setValue(key, json);
    }

    public static void setChannel(String channel) {
    }

    //监听列表
    public static void setListenEvent(List<String> list) {
        // Names of events whose parameters updateEvent tags with test and plan.
        abTestConfig.listenEvent = list;
    }

    public static void setMaxABSize(int max) {
        abTestConfig.maxABSize = max;
    }

    public static void showAdminActivity(Context context) {
        // Targets an activity by class name inside the app's own package.
        ComponentName componentName = new ComponentName(context.getPackageName(),
                "com.ixtafen.abtest.activity.ABTestActivity");
        final Intent intent = new Intent();
        intent.setData(Uri.parse("ew://abtest.example/main?token=ADMIN_TOKEN_PLACEHOLDER"));
        intent.setComponent(componentName);
        // Needed because the context may not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safeStartActivity(context, intent);
    }

    private static String toMapString(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (String key : map.keySet()) {
            Object value = map.get(key);
            sb.append("\t【参数】");
            sb.append(key);
            sb.append("=");
            sb.append(value);
            sb.append("\n");
        }
        return sb.toString();
    }

    public static void updateEvent(String eventName, String eventType) {
        Map<String, Object> map = new HashMap<>();
        map.put("data", eventType);
        updateEvent(eventName, map);
    }

    public static void updateEvent(String eventName, Map<String, Object> map) {
        // Events not in the listened list are ignored; for listened ones the caller's map is
        // changed in place.
        if (abTestConfig.listenEvent == null || !abTestConfig.listenEvent.contains(eventName)) {
            return;
        }
        eventInitAB(map);
    }

    public static void addOnABTestListener(OnABTestListener listener) {
        synchronized (mOnABTestListenerList) {
            // Removing first keeps one registration per listener, moved to the end of the list.
            mOnABTestListenerList.remove(listener);
            mOnABTestListenerList.add(listener);
        }
    }

    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored after the log line; otherwise it is started with the given
        // context.
        if(intent == null)return;
        context.startActivity(intent);
    }
}
