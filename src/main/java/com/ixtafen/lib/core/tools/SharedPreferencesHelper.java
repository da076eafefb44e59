/*
 * Wraps SharedPreferences files with a per-instance write-through cache. Each set stores the value
 * in memory at once and commits it to the file later through SdkThreadPool.runSingle, so reads on
 * any thread see the new value before it reaches disk, and commits happen in call order. Reads
 * fill the cache from the file on a miss. Static accessors act on one default helper for the file
 * ixtafen-sdk, built by init, while getShared hands out one cached helper per file name.
 */
package com.ixtafen.lib.core.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtafen.lib.core.IxtafenCore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SharedPreferencesHelper {
    /**
     * Null until init runs, and every static setValue, getValue and contains call goes through it.
     */
    private static SharedPreferencesHelper defHelper;
    /**
     * Compared by identity only, it marks a key whose value is null or whose removal is still
     * pending.
     */
    private static Object nullObj = new Object();
    /**
     * Keyed by the full file name, so getIxtafenShared(context, "ads") and getShared(context,
     * "ixtafen-ads") return the same helper.
     */
    private static final Map<String, SharedPreferencesHelper> helperMap = new HashMap<>();
    private final Map<String, Object> cacheMap = new ConcurrentHashMap<>();
    private final SharedPreferences shared;

    public SharedPreferencesHelper(SharedPreferences shared) {
        this.shared = shared;
    }

    public static SharedPreferencesHelper getIxtafenShared(Context context, String name) {
        return getShared(context, "ixtafen-" + name);
    }

    public static SharedPreferencesHelper getVersionShared(Context context) {
        // The file name follows the current app version name, so each version gets its own store.
        return getShared(context, "ixtafen-" + IxtafenCore.getAppInfo().getNowVerName());
    }

    public static SharedPreferencesHelper getShared(Context context, String name) {
        if (helperMap.containsKey(name)) {
            return helperMap.get(name);
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferencesHelper helper = new SharedPreferencesHelper(sharedPreferences);
        helperMap.put(name, helper);
        return helper;
    }

    public static void removeSharedCache(String name){
        // Only forgets the helper and leaves the file untouched. The next getShared for this name
        // builds a new helper with an empty cache.
        helperMap.remove(name);
    }

    public static void init(Context context) {
        // Once the default helper exists, later calls are ignored, even with another context.
        if (defHelper == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "ixtafen-sdk",
                    Context.MODE_PRIVATE);
            defHelper = new SharedPreferencesHelper(sharedPreferences);
        }
    }

    public static void setValue(String key, String value) {
        defHelper.set(key, value);
    }

    public static void setValue(String key, float value) {
        defHelper.set(key, value);
    }

    public static void setValue(String key, long value) {
        defHelper.set(key, value);
    }

    public static void setValue(String key, boolean value) {
        defHelper.set(key, value);
    }

    public static void setValue(String key, int value) {
        defHelper.set(key, value);
    }

    public static String getValue(String key, String defValue) {
        return defHelper.get(key, defValue);
    }

    public static boolean getValue(String key, boolean defValue) {
        return defHelper.get(key, defValue);
    }

    public static float getValue(String key, float defValue) {
        return defHelper.get(key, defValue);
    }

    public static int getValue(String key, int defValue) {
        return defHelper.get(key, defValue);
    }

    public static long getValue(String key, long defValue) {
        return defHelper.get(key, defValue);
    }

    public static boolean contains(String key) {
        return defHelper.containsKey(key);
    }

    // Null values are cached as nullObj so a cached null can be told apart from a missing entry
    private void setCacheValue(String key, Object value) {
        if (value != null) {
            cacheMap.put(key, value);
        } else {
            cacheMap.put(key, nullObj);
        }
    }

    private static void runOnThread(Runnable runnable) {
        SdkThreadPool.runSingle(runnable);
    }

    private Object getCacheValue(String key) {
        // A null result means a cache miss, since stored nulls come back as nullObj.
        if (!cacheMap.containsKey(key)) return null;
        return cacheMap.get(key);
    }

    public SharedPreferences getShared(){
        return shared;
    }

    /**
     * A null value caches the null marker at once. Once the removal is committed, the marker is
     * dropped unless a newer value has replaced it.
     */
    public void set(String key, String value) {
        setCacheValue(key, value);
        // When called from a thread whose name starts with IxtafenSdk, this commit runs
        // synchronously on that thread. Otherwise it waits behind earlier queued writes.
        runOnThread(() -> {
            SharedPreferences.Editor editor = shared.edit();
            if (value == null) {
                editor.remove(key);
                editor.commit();
                cacheMap.remove(key, nullObj);
            } else {
                editor.putString(key, value);
                editor.commit();
            }
        });
    }

    public void set(String key, float value) {
        setCacheValue(key, value);
        runOnThread(() -> {
            SharedPreferences.Editor editor = shared.edit();
            editor.putFloat(key, value);
            editor.commit();
        });
    }

    public void set(String key, long value) {
        setCacheValue(key, value);
        runOnThread(() -> {
            SharedPreferences.Editor editor = shared.edit();
            editor.putLong(key, value);
            editor.commit();
        });
    }

    public void set(String key, boolean value) {
        setCacheValue(key, value);
        runOnThread(() -> {
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean(key, value);
            editor.commit();
        });
    }

    public void set(String key, int value) {
        setCacheValue(key, value);
        runOnThread(() -> {
            SharedPreferences.Editor editor = shared.edit();
            editor.putInt(key, value);
            editor.commit();
        });
    }

    public String get(String key, String defValue) {
        Object value = getCacheValue(key);
        // On a miss, the file value, or defValue if the key is absent, is cached, so a later read
        // with another default still gets the first one. For example, get("k", "a") on an absent
        // key caches "a", and get("k", "b") then returns "a". The primitive getters cache the same
        // way.
        if (value == null) {
            value = shared.getString(key, defValue);
            setCacheValue(key, value);
        }
        if (value != null) {
            // Unlike the primitive getters, a cached null marker here yields null rather than
            // defValue.
            if (value == nullObj) {
                return null;
            }
            return (String) value;
        }
        return null;
    }

    public boolean get(String key, boolean defValue) {
        Object value = getCacheValue(key);
        // The null marker means a removal not yet committed, so the key reads as gone.
        if (value == nullObj) return defValue;
        if (value == null) {
            value = shared.getBoolean(key, defValue);
            setCacheValue(key, value);
        }
        // The cast fails with ClassCastException if the key was last cached with another type, so
        // each key must be read with the type it is written with.
        return (boolean) value;
    }

    public float get(String key, float defValue) {
        Object value = getCacheValue(key);
        if (value == nullObj) return defValue;
        if (value == null) {
            value = shared.getFloat(key, defValue);
            setCacheValue(key, value);
        }
        return (float) value;
    }

    public int get(String key, int defValue) {
        Object value = getCacheValue(key);
        if (value == nullObj) return defValue;
        if (value == null) {
            value = shared.getInt(key, defValue);
            setCacheValue(key, value);
        }
        return (int) value;
    }

    public long get(String key, long defValue) {
        Object value = getCacheValue(key);
        if (value == nullObj) return defValue;
        if (value == null) {
            value = shared.getLong(key, defValue);
            setCacheValue(key, value);
        }
        return (long) value;
    }

    public boolean containsKey(String key) {
        // Asks the file directly, so a value set but not yet committed is not seen, and a key
        // whose removal is pending still counts as present.
        return shared.contains(key);
    }

    /**
     * Reads return no value between this call and the commit. The commit then drops the marker
     * unless a newer value has replaced it.
     */
    public void remove(String key) {
        cacheMap.put(key,nullObj);
        runOnThread(() -> {
            shared.edit().remove(key).commit();
            cacheMap.remove(key, nullObj);
        });
    }

    /**
     * The cache is cleared at once and again once the file is cleared on the SDK thread, after the
     * writes queued before it.
     */
    public void clean() {
        cacheMap.clear();
        runOnThread(() -> {
            shared.edit().clear().commit();
            cacheMap.clear();
        });
    }
}
