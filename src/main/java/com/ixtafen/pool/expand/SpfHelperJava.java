/*
 * Static wrapper that forwards every read, write and binding on SharedPreferences to SpfHelper,
 * with one overload that names the preferences file and shorter ones that use the default file.
 * The default name is fetched from SpfHelper on each call, not cached here, so after
 * setDefaultSpfName the later default-file calls go to the new file.
 */
package com.ixtafen.pool.expand;

import android.content.SharedPreferences;

import com.ixtafen.pool.StateValue;
import com.ixtafen.pool.handler.SpfValueHandler;

/**
 * SharedPreferences 简易静态方法，快速获取 [String]、[Int]、[Float]、[Boolean]、[Long]
 */
public class SpfHelperJava {
    /**
     * Binds the handler to the key in whichever file is the default at the moment of this call.
     */
    public static void bindSpfValue(String key, SpfValueHandler handler) {
        bindSpfValue(key, handler, getDefaultSpfName());
    }

    public static void bindSpfValue(String key, SpfValueHandler handler, String name) {
        SpfHelper.bindSpfValue(key, handler, name);
    }

    /**
     * Calls SpfHelper's two-argument get rather than the defValue overload, so the result for a
     * missing key is whatever that overload returns.
     */
    public static Object get(String key) {
        return SpfHelper.get(key, getDefaultSpfName());
    }

    public static Object get(String key, Object defValue) {
        return get(key, defValue, getDefaultSpfName());
    }

    public static Object get(String key, Object defValue, String name) {
        return SpfHelper.get(key, defValue, name);
    }

    /**
     * A missing key reads as false here; getFloat, getInt and getLong below likewise fall back to
     * 0.
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean(key, defValue, getDefaultSpfName());
    }

    public static boolean getBoolean(String key, boolean defValue, String name) {
        return SpfHelper.getBoolean(key, defValue, name);
    }

    /**
     * Read through SpfHelper.INSTANCE each time, so a change made with setDefaultSpfName shows up
     * on the next call.
     */
    public static String getDefaultSpfName() {
        return SpfHelper.INSTANCE.getDefaultSpfName();
    }

    public static float getFloat(String key) {
        return getFloat(key, 0);
    }

    public static float getFloat(String key, float defValue) {
        return getFloat(key, defValue, getDefaultSpfName());
    }

    public static float getFloat(String key, float defValue, String name) {
        return SpfHelper.getFloat(key, defValue, name);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return getInt(key, defValue, getDefaultSpfName());
    }

    public static int getInt(String key, int defValue, String name) {
        return SpfHelper.getInt(key, defValue, name);
    }

    public static long getLong(String key) {
        return getLong(key, 0);
    }

    public static long getLong(String key, long defValue) {
        return getLong(key, defValue, getDefaultSpfName());
    }

    public static long getLong(String key, long defValue, String name) {
        return SpfHelper.getLong(key, defValue, name);
    }

    public static SharedPreferences getSpf() {
        return getSpf(getDefaultSpfName());
    }

    public static SharedPreferences getSpf(String name) {
        return SpfHelper.getSpf(name);
    }

    /**
     * Like get(key), this goes to a two-argument SpfHelper overload instead of passing a default
     * string.
     */
    public static String getString(String key) {
        return SpfHelper.getString(key, getDefaultSpfName());
    }

    public static String getString(String key, String defValue) {
        return getString(key, defValue, getDefaultSpfName());
    }

    public static String getString(String key, String defValue, String name) {
        return SpfHelper.getString(key, defValue, name);
    }

    /**
     * Passes null as the default value, so no fallback is supplied for a missing key.
     */
    public static StateValue<String, Object> getValue(String key) {
        return getValue(key, null);
    }

    public static StateValue<String, Object> getValue(String key, Object defValue) {
        return getValue(key, defValue, getDefaultSpfName());
    }

    public static StateValue<String, Object> getValue(String key, Object defValue, String name) {
        return SpfHelper.getValue(key, defValue, name);
    }

    /**
     * Writes to the file that is the default at call time.
     */
    public static void set(String key, Object value) {
        set(key, value, getDefaultSpfName());
    }

    public static void set(String key, Object value, String name) {
        SpfHelper.set(key, value, name);
    }

    /**
     * Only calls made later without a file name are affected; calls that pass a name keep using
     * it.
     */
    public static void setDefaultSpfName(String defName) {
        SpfHelper.INSTANCE.setDefaultName(defName);
    }
}
