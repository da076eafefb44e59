/*
 * Wraps an AppLovin MAX interstitial so that its load, show and revenue events reach the shared
 * AdListener as Ad values. The constructor creates the MAX ad and attaches the listeners. Loads
 * run on networkExecutor. Retries and reloads are posted to handler. A showing's result goes out
 * through sendResult, and a showing after a failed display schedules a backoff reload.
 */
package com.ixtafen.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

internal class InterstitialAd(
        private val activity: Activity,
        adUnitId: String,
        private val listener: AdListener,
        ecpmLayers: List<Pair<Double, String>> = emptyList()): BaseAd(activity, adUnitId, listener, ecpmLayers) {

    fun clone(adUnitId: String = this.adUnitId, ecpmLayers: List<Pair<Double, String>> = this.ecpmLayers) = InterstitialAd(activity, adUnitId, listener, ecpmLayers)

    private val impl: MaxInterstitialAd
    /**
     * Template Ad used when MAX gives no MaxAd, as in load or display failures; request events
     * copy it with the request id.
     */
    private val ad = Ad(AdType.INTERSTITIAL, "applovinMax", adUnitId)

    /**
     * The callback is stored only when an ad is ready; otherwise it gets FAIL at once and nothing
     * is shown.
     */
    override fun show(callback: ((AdResult) -> Unit)?) {
        if (isLoaded()) {
            oneshotCallback = callback
            impl.showAd()
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }

    override fun loadAd() {
        networkExecutor.execute {
            impl.loadAd()
        }
    }

    override fun isLoaded() = impl.isReady

    init {
        impl = MaxInterstitialAd(adUnitId, activity).apply {
            setRevenueListener { ad ->
                listener.onAdRevenue(ad.toAd().copy(revenue = AdRevenue(ad.revenue, "USD")))
            }
            setRequestListener {
                listener.onAdRequest(ad.copy(adUnitId = it))
            }
            setListener(object : MaxAdListener {
                // Per-listener counter shared by load and display failures, so repeated failures
                // of either kind lengthen the delay.
                var retryAttempt = initRetryCount

                override fun onAdLoaded(maxAd: MaxAd) {
                    // A successful load resets the counter, so the next failure starts again from
                    // the shortest delay.
                    retryAttempt = initRetryCount
                    listener.onAdLoaded(maxAd.toAd())
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    reload(error)
                    listener.onAdFailedToLoad(ad, Exception("errCode:${error.code} msg:${error.message}"))
                }

                override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                    reload(error)
                    listener.onAdFailedToShow(ad, Exception("errCode:${error.code} msg:${error.message}"))
                    sendResult(AdResult.FAIL)
                }

                override fun onAdDisplayed(maxAd: MaxAd) {
                    listener.onAdShown(maxAd.toAd())
                }

                override fun onAdClicked(maxAd: MaxAd) {
                    listener.onAdClicked(maxAd.toAd())
                }

                override fun onAdHidden(maxAd: MaxAd) {
                    // Posts a fresh load so the next showing has an ad ready.
                    handler.post { loadAd() }
                    listener.onAdClosed(maxAd.toAd())
                    sendResult(AdResult.COMPLETE)
                }

                // Exponential backoff with random jitter before retrying the load
                fun reload(error: MaxError) {
                    // Delay is 2^min(maxRetryCount, retryAttempt) seconds times
                    // delayFactor(error), plus up to 2 s of jitter; e.g. attempt 3 with a factor
                    // of 1 gives 8000 ms plus 0–2000 ms, and the counter grows after it is read.
                    val delay = TimeUnit.SECONDS.toMillis(2.0.pow(min(maxRetryCount, retryAttempt++)).toLong()) * delayFactor(error) + (2000 * Math.random()).toLong()
                    handler.postDelayed({ loadAd() }, delay)
                }
            })
        }
    }
}
