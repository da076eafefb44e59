/*
 * Wraps an AppLovin MAX rewarded ad, maps its callbacks onto the shared AdListener and retries
 * failed loads with capped exponential backoff. A show reports REWARD, COMPLETE or FAIL, depending
 * on whether onUserRewarded fired before the ad closed or the display failed. The first successful
 * load also records an eCPM in preferences and as a user property, unless that preference key
 * already exists.
 */
package com.ixtafen.ads

import android.app.Activity
import androidx.core.content.edit
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.EventEndPoint
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class RewardedAd constructor(private val activity: Activity, adUnitId: String, private val listener: AdListener, ecpmLayers: List<Pair<Double, String>> = emptyList()) :
    BaseAd(activity, adUnitId, listener, ecpmLayers) {

    /**
     * Builds a new instance for another unit or layer list that shares this activity and listener.
     */
    fun clone(adUnitId: String = this.adUnitId, ecpmLayers: List<Pair<Double, String>> = this.ecpmLayers) = RewardedAd(activity, adUnitId, listener, ecpmLayers)

    private val ad: Ad = Ad(AdType.VIDEO, "applovinMax", adUnitId)
    private val impl: MaxRewardedAd
    private var hasSaveEcpm = prefs(activity).contains("sdkx_ecpm_1")

    init {
        impl = MaxRewardedAd.getInstance(adUnitId, activity).apply {
            setRevenueListener {
                listener.onAdRevenue(it.toAd().copy(revenue = AdRevenue(it.revenue, "USD")))
            }
            setRequestListener {
                listener.onAdRequest(ad.copy(adUnitId = it))
            }
            setListener(object : MaxRewardedAdListener {
                // Set by onUserRewarded and cleared after each close, so one rewarded view does
                // not carry over to the next.
                var reward: Boolean = false
                var retryAttempt: Int = initRetryCount

                override fun onAdClicked(maxAd: MaxAd) {
                    listener.onAdClicked(maxAd.toAd())
                }

                override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                    reload(error)
                    listener.onAdFailedToShow(ad, Exception("errCode:${error.code} msg:${error.message}"))
                    sendResult(AdResult.FAIL)
                }

                override fun onAdDisplayed(maxAd: MaxAd) {
                    listener.onAdShown(maxAd.toAd())
                }

                override fun onAdHidden(maxAd: MaxAd) {
                    // Posted, so the reload runs after the close is reported; here loadAd()
                    // resolves to MaxRewardedAd's own loadAd, not this class's executor-based one.
                    handler.post { loadAd() }
                    listener.onAdClosed(maxAd.toAd())
                    sendResult(if (reward) AdResult.REWARD else AdResult.COMPLETE)
                    reward = false
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    reload(error)
                    listener.onAdFailedToLoad(ad, Exception("errCode:${error.code} msg:${error.message}"))
                }

                override fun onAdLoaded(maxAd: MaxAd) {
                    // A successful load resets the backoff to its starting exponent.
                    retryAttempt = initRetryCount
                    listener.onAdLoaded(maxAd.toAd())
                    if (!hasSaveEcpm) {
                        hasSaveEcpm = true
                        // Revenue is per impression, so multiplying by 1000 gives eCPM: for
                        // example, 0.0025 becomes 2.5.
                        val ecpm = maxAd.revenue.toFloat() * 1000
                        prefs(this@apply.activity).edit {
                            putFloat("sdkx_ecpm_1", ecpm)
                        }
                        SdkX.setUserProperty(EventEndPoint.YF, "ecpm_1", ecpm)
                    }
                }

                override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
                    listener.onAdRewarded(maxAd.toAd())
                    reward = true
                }

                // Exponential backoff scaled by the error type, plus up to 2s of jitter
                fun reload(error: MaxError) {
                    // retryAttempt is read and then incremented, and the exponent is capped at
                    // maxRetryCount; for example, exponent 3 gives 8 s, which is 8000 ms, times
                    // delayFactor, plus 0 to 1999 ms.
                    val delay = TimeUnit.SECONDS.toMillis(
                        2.0.pow(min(maxRetryCount, retryAttempt++).toDouble()).toLong()
                    ) * delayFactor(error) + (2000 * Math.random()).toLong()
                    handler.postDelayed({ loadAd() }, delay)

                }
            })
        }
    }

    override fun isLoaded(): Boolean {
        return impl.isReady
    }

    override fun loadAd() {
        networkExecutor.execute { impl.loadAd() }
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
        if (isLoaded()) {
            // The callback is registered before showing so that onAdHidden or onAdDisplayFailed
            // can report the outcome through sendResult; when the ad is not ready, FAIL is
            // returned at once and no load is started.
            setOneshotCallback(callback)
            impl.showAd()
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }
}
