/*
 * Common part of every ad wrapper: the main-thread handler and retry settings the wrappers'
 * backoff reads, the one-shot show callback, the eCPM the wrappers are ranked by, and the
 * conversion of a MAX ad into the Ad the listeners see.
 */
package com.ixtafen.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType

abstract class BaseAd(
    activity: Activity,
    val adUnitId: String,
    listener: AdListener,
    val ecpmLayers: List<Pair<Double, String>> = emptyList()
) : Comparable<BaseAd> {
    protected val handler = Handler(Looper.getMainLooper())
    protected val initRetryCount = 0
    protected val maxRetryCount = 6

    /** Callback of the current showing; sendResult hands it the result once. */
    @JvmField
    internal var oneshotCallback: ((AdResult) -> Unit)? = null

    /** Set when an interstitial stands in for a rewarded video, so its close earns the reward. */
    private var triggerRewardWhenClose = false

    /** eCPM (revenue per thousand) of the last MAX ad this wrapper saw. */
    var ecpm = 0.0
        private set

    abstract fun loadAd()
    abstract fun isLoaded(): Boolean
    abstract fun show(callback: ((AdResult) -> Unit)? = null)

    fun setOneshotCallback(callback: ((AdResult) -> Unit)?) {
        oneshotCallback = callback
    }

    fun setTriggerRewardWhenClose(trigger: Boolean) {
        triggerRewardWhenClose = trigger
    }

    protected fun sendResult(result: AdResult) {
        val callback = oneshotCallback
        oneshotCallback = null
        val reward = triggerRewardWhenClose && result == AdResult.COMPLETE
        triggerRewardWhenClose = false
        callback?.invoke(if (reward) AdResult.REWARD else result)
    }

    /** A no-fill waits twice as long before the next try as any other error. */
    protected fun delayFactor(error: MaxError): Long = if (error.code == MaxError.NO_FILL) 2 else 1

    protected fun MaxAd.toAd(): Ad {
        ecpm = revenue * 1000
        val type = when (format) {
            MaxAdFormat.REWARDED -> AdType.VIDEO
            MaxAdFormat.INTERSTITIAL -> AdType.INTERSTITIAL
            MaxAdFormat.APP_OPEN -> AdType.SPLASH
            MaxAdFormat.BANNER -> AdType.BANNER
            else -> AdType.NATIVE
        }
        return Ad(type, networkName, adUnitId)
    }

    override fun compareTo(other: BaseAd): Int = ecpm.compareTo(other.ecpm)

    companion object {
        /** The loaded one of the two with the higher eCPM, else the first that exists. */
        fun <T : BaseAd> maxEcpmAd(first: T?, second: T?): T? {
            val loaded = listOfNotNull(first, second).filter { it.isLoaded() }
            return loaded.maxOrNull() ?: first ?: second
        }
    }
}
