/*
 * Loading happens lazily on the first checkEvent or getCheckStatus call and merges saved results
 * with fresh entries built from the asset. A saved entry keeps precedence over a fresh one with
 * the same title. checkEvent matches an event name against the configs, applies each key's rule to
 * the sent params and records the outcome on that title's entry. It saves the whole map after
 * every call. getCheckStatus then reports each config as not seen, passing or failing.
 */
package com.ixtafen.lib.event.utils;

import android.content.Context;

import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.tools.GsonCache;
import com.ixtafen.lib.core.tools.SharedPreferencesHelper;
import com.ixtafen.lib.event.info.CheckListConfig;
import com.ixtafen.lib.event.info.CheckListInfo;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Checks tracked events against rules from the asset ixtafen_event_check_list.json. Per-title
 * results are kept in version-scoped preferences under "console_check_list".
 */
public class CheckListUtil {

    private static final AtomicBoolean isInit = new AtomicBoolean(false);
    /**
     * Configs are kept in asset order. Several may share an eventName and are tried in that order.
     */
    private static final List<CheckListConfig> mCheckListConfigList = new ArrayList<>();
    /**
     * Keyed by title, so configs with duplicate titles share one entry.
     */
    private static final Map<String, CheckListInfo> mCheckListInfoMap = new HashMap<>();
    /**
     * Assigned during loading; checkEvent writes through it after every call.
     */
    private static SharedPreferencesHelper sharedPreferencesHelper;

    private static synchronized void initCheckConfig(Context context) {
        // One-shot guard, set before loading. A load that fails with IOException is never retried.
        // A second caller waits until the first has loaded.
        if (isInit.getAndSet(true)) {
            return;
        }
        try {
            sharedPreferencesHelper = SharedPreferencesHelper.getVersionShared(context);
            String json = sharedPreferencesHelper.get("console_check_list", null);
            if (json != null) {
                // Saved entries are restored first, so earlier results (isContains, isError,
                // isPass) survive restarts. The loop below skips titles that are already present.
                Map<String, CheckListInfo> map = GsonCache.get().fromJson(json, new TypeToken<Map<String, CheckListInfo>>() {
                }.getType());
                mCheckListInfoMap.putAll(map);
            }
            InputStream listInputStream = context.getAssets().open("ixtafen_event_check_list.json");
            String jsonListString = readToText(listInputStream);
            listInputStream.close();

            if (jsonListString != null && !jsonListString.isEmpty()) {
                List<CheckListConfig> list = GsonCache.get().fromJson(jsonListString, new TypeToken<List<CheckListConfig>>() {
                }.getType());
                if (list != null && !list.isEmpty()) {
                    mCheckListConfigList.addAll(list);
                }
            }

            // Each config gets a fresh entry, and each element of a list-valued parameter is
            // passed to add under its key. String rules are not seeded. Every config needs a
            // non-null parameter map.
            for (CheckListConfig checkListConfig : mCheckListConfigList) {
                CheckListInfo checkListInfo = new CheckListInfo();
                checkListInfo.title = checkListConfig.title;
                for (String key : checkListConfig.parameter.keySet()) {
                    Object value = checkListConfig.parameter.get(key);
                    if (value instanceof ArrayList) {
                        ArrayList list = (ArrayList<?>) value;
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            Object item = list.get(i);
                            checkListInfo.add(key, item);
                        }
                    }
                }
                if (!mCheckListInfoMap.containsKey(checkListInfo.title)) {
                    mCheckListInfoMap.put(checkListInfo.title, checkListInfo);
                }
            }
        } catch (IOException e) {
        }

    }

    /**
     * Returns true when no config applies. params must be non-null once a config with parameters
     * matches.
     */
    public static boolean checkEvent(String eventName, Map<String, Object> params) {
        initCheckConfig(IxtafenCore.getContext());
        configLoop:
        for (CheckListConfig checkListConfig : mCheckListConfigList) {
            // Only configs whose eventName equals the event name exactly are considered.
            if (checkListConfig.eventName.equals(eventName)) {
                CheckListInfo checkListInfo = mCheckListInfoMap.get(checkListConfig.title);
                // A config with no entry is skipped, and the search goes on.
                if (checkListInfo != null) {
                    boolean isPass = true;
                    Map<String, Object> sentValues = new HashMap<>();
                    // Keys are checked in the parameter map's iteration order. A rule that is
                    // neither a list nor a string imposes no check.
                    for (String key : checkListConfig.parameter.keySet()) {
                        Object rule = checkListConfig.parameter.get(key);
                        if (rule instanceof ArrayList) {
                            // A list-valued key only needs a non-null value here. The sent values
                            // are recorded in sentValues and applied through refresh after the verdict.
                            if (params.get(key) == null) {
                                isPass = false;
                            } else {
                                sentValues.put(key, params.get(key));
                            }
                        } else if (rule instanceof String) {
                            // "#nonull#" requires only that the key has a non-null value.
                            if (rule.equals("#nonull#")) {
                                if (params.get(key) == null) {
                                    isPass = false;
                                }
                            } else if (rule.equals("#null#")) {
                                // Any value, or none, passes; the result gathered so far stands.
                            } else if (rule.equals("#double#")) {
                                Object value = params.get(key);
                                // Must be a Double, so an Integer 1 fails. For ad_impression,
                                // 0.002 passes while 0 and 1.5 fail; for other events 1.5 passes.
                                // Each continue just moves on to the next key.
                                if (value instanceof Double) {
                                    double number = (double) value;
                                    if (number <= 0) {
                                        isPass = false;
                                        continue;
                                    }
                                    if (eventName.equalsIgnoreCase("ad_impression") || eventName.startsWith("Total_Ads_Revenue") || eventName.equalsIgnoreCase("ad_revenue")) {
                                        if (number >= 1) {
                                            isPass = false;
                                            continue;
                                        }
                                    }
                                } else {
                                    isPass = false;
                                }
                            } else if (rule.equals("#int#")) {
                                Object value = params.get(key);
                                // Must be an Integer above zero; a Long or a Double fails.
                                if (value instanceof Integer) {
                                    int number = (int) value;
                                    if (number <= 0) {
                                        isPass = false;
                                    }
                                } else {
                                    isPass = false;
                                }
                            } else {
                                // A fixed value that does not match means this config does not apply
                                if (!rule.equals(params.get(key))) {
                                    continue configLoop;
                                }
                            }

                        }
                    }

                    // isError is sticky. Once any matching event fails, later passing events leave
                    // isPass false, so a failure followed by a pass still shows as a failure.
                    checkListInfo.isContains = true;
                    if (!isPass) {
                        checkListInfo.isError = true;
                        checkListInfo.isPass = false;
                    } else if (!checkListInfo.isError) {
                        checkListInfo.isPass = true;
                    }

                    // Sent values are refreshed whether or not the event passed.
                    for (String key : sentValues.keySet()) {
                        Object value = sentValues.get(key);
                        if (key != null) {
                            checkListInfo.refresh(key, value);
                        }
                    }
                    // The whole map is serialized and saved on every matched call, so results
                    // persist across launches.
                    sharedPreferencesHelper.set("console_check_list", GsonCache.get().toJson(mCheckListInfoMap));
                    return isPass;
                }
            }
        }
        // Also saved when no config applied.
        sharedPreferencesHelper.set("console_check_list", GsonCache.get().toJson(mCheckListInfoMap));
        return true;
    }

    public static List<CheckStatus> getCheckStatus() {
        initCheckConfig(IxtafenCore.getContext());
        List<CheckStatus> list = new ArrayList<>();
        // One status per config, in asset order. A title shared by two configs reports the same
        // entry twice.
        for (CheckListConfig checkListConfig : mCheckListConfigList) {
            CheckStatus checkStatus = new CheckStatus();
            checkStatus.setName(checkListConfig.title);
            checkStatus.setTag(checkListConfig.eventName);
            // State 0 means the title was never matched by checkEvent. States 1 and 2 come from
            // check() on the entry, not from isPass. A title mapped to a null entry gets no state.
            if (mCheckListInfoMap.containsKey(checkListConfig.title)) {
                CheckListInfo checkListInfo = mCheckListInfoMap.get(checkListConfig.title);
                if (checkListInfo != null) {
                    if (checkListInfo.isContains) {
                        if (checkListInfo.check()) {
                            checkStatus.setState(1);
                        } else {
                            checkStatus.setState(2);
                        }
                    } else {
                        checkStatus.setState(0);
                    }
                }
            } else {
                checkStatus.setState(0);
            }
            list.add(checkStatus);
        }
        return list;
    }

    private static final int DEF_SIZE_BUFF = 4096;

    /**
     * Decodes the bytes as UTF-8 and returns null when reading fails.
     */
    private static String readToText(InputStream inputStream) {
        byte[] byteArray = readToBytes(inputStream);
        if (byteArray != null) {
            return new String(byteArray, StandardCharsets.UTF_8);
        }
        return null;
    }

    /**
     * Reads to end of stream in 4096-byte chunks and returns null on IOException. The input stream
     * is left open for the caller to close.
     */
    public static byte[] readToBytes(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[DEF_SIZE_BUFF];
        int readCount;
        try {
            while ((readCount = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readCount);
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
