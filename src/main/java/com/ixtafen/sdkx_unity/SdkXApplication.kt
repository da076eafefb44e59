/*
 * The Application of the game: it sets SdkX going when the process starts.
 */
package com.ixtafen.sdkx_unity

import com.ixtafen.ads.SdkXInitializer
import com.ixtafen.sdkx.AppX
import com.ixtafen.sdkx.InternalApi

class SdkXApplication : AppX() {

    override fun onCreate() {
        super.onCreate()
        SdkXInitializer.init(this)
    }
}
