package com.ixtafen.admob.ads

import android.content.Context
import android.util.Log

/**
 * Entry for AdMob-based ads. This build holds no AdMob ads, so SdkX and Ads keep their default
 * components.
 */
object SdkXInitializer {
    @JvmStatic
    fun init(context: Context) {
        Log.w("SdkX", "no AdMob ads in this build; ${context.packageName} keeps the default components")
    }
}
