/*
 * Guesses a two-letter country code for the device by trying sources in a fixed order and
 * returning the first non-empty answer: a debug system property override, the mobile network's
 * country, the default time zone mapped through TimeZoneUtils, the SIM's country, and last the
 * first locale of the app configuration. The telephony and time-zone helpers return null on
 * failure so the chain can fall through to the next source. System properties are read
 * reflectively through the SystemProperties class. Codes from the property, network, SIM and
 * locale are upper-cased here.
 */
package com.ixtafen.android.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.icu.util.TimeZone;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.ZoneId;
import java.util.Locale;
import java.util.Objects;

/**
 * Predicts the country the user's phone is located in.
 */
public final class PredictionLocation {
    /**
     * Get the country user's phone located.
     * <p/>
     * If a "debug.ixtafen.country" system property is defined, then return that property value.
     * <p/>
     * First, get from network;
     * <p/>
     * Second, get from the TimeZone by {@link TimeZoneUtils};
     * <p/>
     * Third, get from SIM;
     * <p/>
     * Otherwise, get from the locale of the app configuration.
     *
     * @param context an {@link Context} object.
     * @return prediction location country code, such as: "CN", "HK", "US", .. etc.
     * @see TimeZoneUtils
     */
    public static String getPredictionLocationCountryCode(Context context) {
        // A null context fails at once with NullPointerException rather than deep inside a
        // telephony or resource lookup.
        Objects.requireNonNull(context);
        // A missing or empty override falls through; a property value "us" is returned as "US"
        // before any other source is consulted.
        String country = getSystemProperty("debug.ixtafen.country");
        if (country != null && !country.isEmpty()) {
            return country.toUpperCase(Locale.ROOT);
        }
        String code = getCountryCodeFromNetwork(context);
        if (code != null && code.length() > 0) return code;

        // Only reached when the network gave null or empty, for example when no TelephonyManager
        // is available.
        code = getCountryCodeFromTimeZone();
        if (code != null && code.length() > 0) return code;

        code = getCountryCodeFromSIM(context);
        if (code != null && code.length() > 0) return code;

        // Last resort with no null or empty check, so the result may be an empty string.
        return getCountryCodeFromLocale(context);
    }

    /**
     * Get the country user's phone currently located
     *
     * @param context an {@link Context} object.
     * @return such as: "CN", "US". If failed, return null.
     */
    static String getCountryCodeFromNetwork(Context context) {
        // getSystemService may return null on devices without telephony, which yields null here;
        // any throwable from the query is printed and swallowed, so callers only ever see null.
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (phone == null) return null;
        try {
            String countryCode = phone.getNetworkCountryIso();
            if (!TextUtils.isEmpty(countryCode)) {
                return countryCode.toUpperCase(Locale.ROOT);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Get the country user's phone registered
     *
     * @param context an {@link Context} object.
     * @return such as: "CN", "HK", "US, .. etc. If failed, return null.
     */
    static String getCountryCodeFromSIM(Context context) {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (phone == null) return null;
        try {
            String simCountry = phone.getSimCountryIso();
            if (!TextUtils.isEmpty(simCountry)) {
                return simCountry.toUpperCase(Locale.ROOT);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Get the country from TimeZone
     *
     * @return such as: "CN", "HK", "US, .. etc. If failed, return null.
     */
    static String getCountryCodeFromTimeZone() {
        String timeZoneId = null;
        try {
            // ZoneId is used on API 26 and above, older releases read the ICU default zone, and an
            // empty id falls back to the legacy Time class.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                timeZoneId = ZoneId.systemDefault().getId();
            } else {
                timeZoneId = TimeZone.getDefault().getID();
            }
            if (TextUtils.isEmpty(timeZoneId)) {
                timeZoneId = Time.getCurrentTimezone();
            }
        } catch (Throwable e) {
            // After a failure timeZoneId keeps whatever was assigned, possibly null, and is still
            // passed to the mapper below.
            e.printStackTrace();
        }
        String code = TimeZoneUtils.zoneIdToCountryCode(timeZoneId);
        if (code != null) return code;

        // When the default zone maps to no country, the persisted system time zone property is
        // tried as a second id.
        return TimeZoneUtils.zoneIdToCountryCode(getProperties("persist.sys.timezone"));
    }


    /**
     * Get the country of the first locale in the app configuration.
     *
     * @return such as: "CN", "HK", "US", .. etc. May be empty.
     */
    static String getCountryCodeFromLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry().toUpperCase(Locale.ROOT);
    }


    /**
     * Reads a property through the two-argument SystemProperties.get with a null default; a null
     * key or any failure yields null.
     */
    static String getProperties(String key) {
        if (key == null) return null;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("get", String.class, String.class);
            return (String) getMethod.invoke(clazz, key, null);
        } catch (Throwable e) {
        }
        return null;
    }


    /**
     * Only static helpers exist; the constructor throws so no instance can be made, even
     * reflectively.
     */
    private PredictionLocation() {
        throw new AssertionError("Don't instance.");
    }


    /**
     * Get a system property's value by key.
     *
     * @param key property's key.
     * @return property's value. If not found, return null
     */
    @SuppressLint("DiscouragedPrivateApi")
    public static String getSystemProperty(String key) {
        // Uses the one-argument get. Exceptions raised inside get arrive wrapped in
        // InvocationTargetException, so they too end in a printed trace and a null result.
        try {
            Class<?> util = Class.forName("android.os.SystemProperties");
            Method method = util.getMethod("get", String.class);
            Object value = method.invoke(null, key);
            if (value != null) {
                return value.toString();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }
}
