package com.ixtafen.config

import com.umeng.cconfig.UMRemoteConfig

/**
 * The Ew libraries' online parameters, by the service that holds them.
 */
object EwConfigSDK {
    /** Umeng's online parameters. */
    object UMENG {
        /** The parameter's value, or the default when Umeng has none for it. */
        fun getStringValue(key: String, defaultValue: String): String =
            UMRemoteConfig.getInstance().getConfigValue(key)?.takeIf { it.isNotEmpty() } ?: defaultValue
    }
}
