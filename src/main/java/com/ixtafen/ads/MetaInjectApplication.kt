package com.ixtafen.ads

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import com.ixtafen.sdkx.sdkX

/** The application as YF sees it: its meta-data carries APP_STORE, set to the SdkX channel. */
internal class MetaInjectApplication(private val base: Application) : Application() {
    init {
        attachBaseContext(base)
    }

    override fun getApplicationInfo(): ApplicationInfo = ApplicationInfo(base.applicationInfo).apply {
        metaData = Bundle(base.applicationInfo.metaData ?: Bundle()).apply { putString("APP_STORE", sdkX.channel) }
    }

    override fun getApplicationContext(): Context = this
}
