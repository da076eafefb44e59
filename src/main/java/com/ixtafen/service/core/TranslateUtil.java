/*
 * Picks one localized value from translations keyed by language code, held in a string map or a
 * JSON object, for a given locale or the device default when none is given. Chinese locales are
 * resolved through getChineseLanguageKey to one of two fixed keys, other languages are matched
 * against each key's language part, and "en" is the fallback when nothing matches. The JSON
 * helpers all go through translateToObj and differ only in how they convert its result.
 */
package com.ixtafen.service.core;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslateUtil {

    /**
     * 系统语言无法匹配时 的默认语言
     */
    private static final String DEF_LANG = "en";


    public static String translate(Map<String, String> data) {
        return translate(data, Locale.getDefault());
    }

    public static String translate(Map<String, String> data, Locale locale) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        locale = getTargetLocale(locale);
        String lang = locale.getLanguage();
        if ("zh".equalsIgnoreCase(lang)) {
            String langKey = getChineseLanguageKey(locale);
            String translation = data.get(langKey);
            // For Locale("zh", "TW") the key is "zh-Hant"; if that entry is absent or maps to
            // null, the "en" value is returned, and that value may itself be null.
            return translation == null ? data.get(DEF_LANG) : translation;
        }

        Iterator<String> keys = data.keySet().iterator();
        while (keys.hasNext()) {
            String curLangKey = keys.next();
            // Keys are read as bare language codes: "fr" matches any French locale, but "pt-BR"
            // becomes "pt-br" and never equals "pt". The first match in the map's iteration order
            // wins.
            String curLang = new Locale(curLangKey).getLanguage();
            if (lang.equals(curLang)) {
                String translation = data.get(curLangKey);
                return translation == null ? data.get(DEF_LANG) : translation;
            }
        }

        return data.get(DEF_LANG);
    }

    public static Object translateToObj(JSONObject json) {
        return translateToObj(json, Locale.getDefault());
    }

    public static Object translateToObj(JSONObject json, Locale locale) {
        if (json == null || json.length() == 0) {
            return null;
        }

        locale = getTargetLocale(locale);
        String lang = locale.getLanguage();
        if ("zh".equalsIgnoreCase(lang)) {
            String langKey = getChineseLanguageKey(locale);
            try {
                if (json.has(langKey)) {
                    return json.get(langKey);
                }

                // If both the Chinese key and "en" are missing, get throws and the loop below
                // runs; e.g. zh-TW with only "zh" and "fr" keys ends up returning the "zh" value.
                return json.get(DEF_LANG);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String curLangKey = keys.next();
            if (curLangKey.equals(DEF_LANG)) {
                continue;
            }

            Locale curLocale = new Locale(curLangKey);
            String curLang = curLocale.getLanguage();

            if (lang.equals(curLang)) {
                try {
                    if (json.has(curLangKey)) {
                        return json.get(curLangKey);
                    }

                    return json.get(DEF_LANG);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // No matching key and no "en" key yields null after the exception is printed.
            return json.get(DEF_LANG);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null when "en" is missing or is not a JSON object.
     */
    public static JSONObject getDefObj(JSONObject json) {
        try {
            return json.getJSONObject(DEF_LANG);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String translateToString(JSONObject json) {
        Object o = translateToObj(json);
        if (o == null) {
            return null;
        }

        return String.valueOf(o);
    }

    public static String translateToString(JSONObject json, Locale locale) {
        Object o = translateToObj(json, locale);
        if (o == null) {
            return null;
        }

        return String.valueOf(o);
    }

    public static JSONObject translateToJsonObj(JSONObject json) {
        Object o = translateToObj(json);
        if (o == null) {
            return null;
        }

        // Throws ClassCastException if the chosen translation is not a JSON object.
        return (JSONObject) o;
    }

    public static JSONObject translateToJsonObj(JSONObject json, Locale locale) {
        Object o = translateToObj(json, locale);
        if (o == null) {
            return null;
        }

        return (JSONObject) o;
    }

    private static Locale getTargetLocale(Locale locale) {
        return locale == null ? Locale.getDefault() : locale;
    }

    /**
     * A Chinese locale with no country also maps to "zh-Hant".
     */
    private static String getChineseLanguageKey(Locale locale) {
        // 返回示例：
        // Locale("zh", "CN") -> "zh"
        // Locale("zh", "TW")//Locale("zh", "HK") -> "zh-Hant"
        return "CN".equalsIgnoreCase(locale.getCountry()) ? "zh" : "zh-Hant";
    }

}
