/*
 * Holds process-wide SDK helpers. It keeps a set of enabled extension names that are read once
 * from a string resource, and reads and writes a few values in a private preferences file. It also
 * forwards calls to the ad-SDK initializers, online parameters and the time fetcher, and switches
 * the app language. initExt must run before hasExt can answer true, because the set starts empty
 * and only initExt fills it.
 */
package com.ixtafen.sdkx.extension

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import com.ixtafen.ads.SdkX
import com.ixtafen.sdkx.LaunchAction
import com.ixtafen.sdkx.sdkX
import java.util.Locale

internal object Extensions {
    const val EXT_BILLING = "billing"
    const val EXT_TRACK_AD = "track_ad"
    const val EXT_TRACK_BILLING = "track_billing"
    private const val EXT_ALL = "all"
    /**
     * Entries are trimmed tokens, so duplicates collapse and unknown names are kept as they are.
     */
    private val extensions = mutableSetOf<String>()

    fun hasExt(ext: String): Boolean {
        return extensions.contains(ext)
    }
    /**
     * Splits the comma-separated resource, so "billing, track_ad" yields {billing, track_ad}. A
     * missing resource leaves the set unchanged. The token "all" adds the three known extensions
     * and stays in the set itself.
     */
    internal fun initExt(context: Context) {
        readStringResValue(context, "sdkX_extensions")?.apply {
            split(",").mapTo(extensions) { it.trim() }
        }
        if (extensions.contains(EXT_ALL)) {
            extensions.add(EXT_BILLING)
            extensions.add(EXT_TRACK_AD)
            extensions.add(EXT_TRACK_BILLING)
        }
    }

    @JvmStatic
    fun getFirstECPM(context: Context): Float {
        return prefs(context).getFloat("sdkx_ecpm_1", 0F)
    }

    @JvmStatic
    fun getAccountOpenId(context: Context): String? {
        return prefs(context).getString("sdkx_account_openid", null)
    }

    @JvmStatic
    fun setExtraFeature(context: Context, feature: String) {
        prefs(context).edit {
            putString("sdkx_extra_feature", feature)
        }
    }

    @JvmStatic
    fun setupAdsSdk(context: Context, adsSdk: String) {
        // Any value other than "max" or "admob" initializes nothing.
        when (adsSdk) {
            "max" -> {
                com.ixtafen.ads.SdkXInitializer.init(context)
            }
            "admob" -> {
                com.ixtafen.admob.ads.SdkXInitializer.init(context)
            }
        }
    }

    @JvmStatic
    fun launchFlow2(activity: FragmentActivity, callback: (LaunchAction, Boolean) -> Unit) {
        SdkX.launchFlow(activity, null, callback)
    }

    @JvmStatic
    fun isReplaceNotFillVideoToInterstitial(): Boolean {
        return sdkX.getOnlineParam("sdkXInternal_isReplaceNotFillVideoToInterstitial").toBoolean()
    }

    @JvmStatic
    fun isHighValueInterstitialReplaceVideo(): Boolean {
        return sdkX.getOnlineParam("sdkXInternal_isHighValueInterstitialReplaceVideo").toBoolean()
    }

    @JvmStatic
    fun setExtraFeature(feature: String) {
        sdkX.getOnlineParam("sdkXInternal_initWithFeature_${feature}")
    }

    @JvmStatic
    fun getPickAdSdk(context: Context): String {
        // Because the default is an empty string, the non-null assertion holds when the key has
        // never been stored.
        return prefs(context).getString("saved_ad_network", "")!!
    }

    @JvmStatic
    fun isServerTimeFetched(): Boolean {
        return TimeFetcher.isServerTimeFetched()
    }

    @JvmStatic
    fun currentTimeMillis(): Long {
        return TimeFetcher.currentTimeMillis()
    }

    @JvmStatic
    fun changeLanguage(activity: Activity, languageCode: String) {
        // Splits on underscore first and then on hyphen, so "pt_BR" and "pt-BR" both give language
        // pt and country BR. A plain "fr" gives a language-only locale, and any parts beyond the
        // second are ignored.
        var shortLance = languageCode.split("_")
        if (shortLance.size == 1) {
            shortLance = languageCode.split("-")
        }
        val locale = if (shortLance.size > 1) {
            Locale(shortLance[0], shortLance[1])
        } else {
            Locale(languageCode)
        }
        Locale.setDefault(locale)
        //获取res资源
        val res = activity.resources
        val config = res.configuration
        config.setLocale(locale)
        activity.createConfigurationContext(config)
        // Updates the activity's existing Resources in place, so later lookups through it use the
        // new locale.
        res.updateConfiguration(config, res.displayMetrics)
    }

    internal fun log(msg: String) {
        Log.i("Extensions", msg)
    }

    private fun prefs(context: Context): SharedPreferences {
        // Every stored value shares this one private file.
        return context.getSharedPreferences(".ads", Context.MODE_PRIVATE)
    }

    fun readStringResValue(context: Context, name: String): String? {
        // getIdentifier returns 0 when no string resource has that name, and that case maps to
        // null.
        val resId = context.resources.getIdentifier(name, "string", context.packageName)
        if(resId != 0) {
            return context.resources.getString(resId)
        }
        return null
    }

}
