/*
 * Adapts a Firebase Remote Config value to the InnerRemoteValue contract. Each typed getter reads
 * directly from the wrapped Firebase value, and the Firebase source constant is translated into a
 * ValueSource.
 */
package com.ixtafen.config.value

import com.ixtafen.config.EwConfigSDK.ValueSource
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

class FirebaseRemoteValue(
    private val proxy: FirebaseRemoteConfigValue
): InnerRemoteValue() {

    override fun asBooleanImp(): Boolean = proxy.asBoolean()

    override fun asDoubleImp(): Double = proxy.asDouble()

    override fun asFloatImp(): Float = proxy.asDouble().toFloat()

    /**
     * The value is read as a Long and then narrowed, so a number outside the Int range keeps only
     * its low 32 bits.
     */
    override fun asIntImp(): Int = proxy.asLong().toInt()

    override fun asLongImp(): Long = proxy.asLong()

    override fun asStringImp(): String = proxy.asString()

    override fun getSourceImp(): ValueSource = when(proxy.source) {
        FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> ValueSource.STATIC
        FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> ValueSource.REMOTE
        // Firebase's default-value source and any unrecognized source code both report
        // LOCAL_SAVED.
        FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> ValueSource.LOCAL_SAVED
        else -> ValueSource.LOCAL_SAVED
    }

}
