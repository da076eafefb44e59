package com.ixtafen.ads

import android.app.Application
import android.content.Context
import com.ixtafen.sdkx.injectAdsComponent
import com.ixtafen.sdkx.injectSdkXComponent

/**
 * Sets up SdkX and Ads on AppLovin MAX: makes them the components the game reaches through
 * com.ixtafen.sdkx, then starts SdkX.
 */
object SdkXInitializer {
    @JvmStatic
    fun init(context: Context) {
        injectSdkXComponent(SdkX)
        injectAdsComponent(Ads)
        SdkX.init(context.applicationContext as Application)
    }
}
