/*
 * Detects, on first use, which optional remote-config libraries are on the classpath and answers
 * whether a requested remote source can be used. The init block probes each library by touching
 * its classes and catching any Throwable, then stores the results in read-only flags.
 * checkRemoteSource, defaultRemoteSource and isSupportRemoteSource only read those flags, so they
 * can be called in any order.
 */
package com.ixtafen.config.util

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.exception.EwAnalyticsException
import com.ixtafen.debugger.DebuggerDataManager
import com.ixtafen.sdkx.getSdkX
import com.fineboost.sdk.cconfig.YFRemoteConfig
import com.fineboost.sdk.cconfig.listener.ConfigStatusChangedListener
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener

object ConfigLibCheck {
    val supportFirebase: Boolean
    val supportUmeng: Boolean
    val supportYifan: Boolean
    val supportSdkX: Boolean
    val supportEvent: Boolean
    val supportDebugger: Boolean

    /**
     * Each flag is computed once, when the object is first accessed; the locals gather the probe
     * results so each val is assigned exactly once after all probes finish.
     */
    init {
        var umeng = false
        var yifan = false
        var sdkX = false
        // Debugger starts true and is cleared only if its class reference throws, the reverse of
        // the other probes.
        var debugger = true
        // Referencing the classes fails when the optional library is not on the classpath
        try {
            RemoteConfigSettings::class.java
            UMRemoteConfig::class.java
            OnConfigStatusChangedListener::class.java
            umeng = true
        } catch (_: Throwable) {
        }
        try {
            com.fineboost.sdk.cconfig.RemoteConfigSettings::class.java
            YFRemoteConfig::class.java
            ConfigStatusChangedListener::class.java
            yifan = true
        } catch (_: Throwable) {
        }
        try {
            // Calls getSdkX and takes the runtime class of its result; any Throwable from the call
            // or from class loading leaves sdkX false.
            getSdkX()::class.java
            sdkX = true
        } catch (_: Throwable) {
        }
        try {
            DebuggerDataManager::class.java
        } catch (_: Throwable) {
            debugger = false
        }
        // Firebase and event support are set to true rather than probed.
        supportFirebase = true
        this.supportUmeng = umeng
        this.supportYifan = yifan
        this.supportSdkX = sdkX
        this.supportEvent = true
        supportDebugger = debugger
    }

    /**
     * Throws EwAnalyticsException only when the chosen source is one of the three probed ones and
     * its flag is false; any other source passes silently.
     */
    fun checkRemoteSource(value: EwConfigSDK.RemoteSource) {
        when (value) {
            EwConfigSDK.RemoteSource.FIREBASE -> if (!supportFirebase) throw EwAnalyticsException("未集成com.google.firebase:firebase-config依赖库")
            EwConfigSDK.RemoteSource.UMENG -> if (!supportUmeng) throw EwAnalyticsException("未集成com.umeng.umsdk:abtest依赖库")
            EwConfigSDK.RemoteSource.YIFAN -> if (!supportYifan) throw EwAnalyticsException("未集成com.fineboost.sdk:adu-sdk依赖库")
            else -> {}
        }
    }

    /**
     * Checks the sources in the order Firebase, Umeng, Yifan; because init sets supportFirebase to
     * true, this returns FIREBASE.
     */
    val defaultRemoteSource: EwConfigSDK.RemoteSource get() {
        return if (supportFirebase) EwConfigSDK.RemoteSource.FIREBASE
        else if (supportUmeng) EwConfigSDK.RemoteSource.UMENG
        else if (supportYifan) EwConfigSDK.RemoteSource.YIFAN
        else EwConfigSDK.RemoteSource.FIREBASE
    }

    fun isSupportRemoteSource(value: EwConfigSDK.RemoteSource): Boolean {
        return when (value) {
            EwConfigSDK.RemoteSource.FIREBASE -> supportFirebase
            EwConfigSDK.RemoteSource.UMENG -> supportUmeng
            EwConfigSDK.RemoteSource.YIFAN -> supportYifan
            else -> true
        }
    }
}
