/*
 * Wraps an AppLovin MAX app-open ad that starts loading when it is created, loads again after each
 * close or failed load, and can show again when the whole app comes back to the foreground. Every
 * MAX callback is mapped onto the shared AdListener, including the revenue and request callbacks.
 * The isLoading flag starts true because init starts the first load, and loadAd() only sends a new
 * request while the flag is false.
 */
package com.ixtafen.ads

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType

open class MaxSplashAd constructor(private val activity: Activity, adUnitId: String, private val listener: AdListener): BaseAd(activity, adUnitId, listener), LifecycleEventObserver {

    /**
     * True while a request counts as in flight; cleared when a load finishes or a display fails.
     */
    private var isLoading: Boolean = true
    private val ad: Ad = Ad(AdType.SPLASH, "applovinMax", adUnitId)
    private val impl: MaxAppOpenAd

    init {
        impl = MaxAppOpenAd(adUnitId, activity.applicationContext).apply {
            setRevenueListener {
                listener.onAdRevenue(it.toAd().copy(revenue = AdRevenue(it.revenue, "USD")))
            }
            setRequestListener {
                listener.onAdRequest(ad.copy(adUnitId = it))
            }
            setListener(object : MaxAdListener {
                override fun onAdLoaded(maxAd: MaxAd) {
                    isLoading = false
                    listener.onAdLoaded(maxAd.toAd())
                }

                override fun onAdDisplayed(maxAd: MaxAd) {
                    listener.onAdShown(maxAd.toAd())
                }

                override fun onAdHidden(maxAd: MaxAd) {
                    listener.onAdClosed(maxAd.toAd())
                    isLoading = true
                    // Inside this listener, loadAd() resolves to the MaxAppOpenAd receiver of
                    // apply, so it bypasses this class's isLoading guard; the flag is set just
                    // before the call to match.
                    loadAd()
                }

                override fun onAdClicked(maxAd: MaxAd) {
                    listener.onAdClicked(maxAd.toAd())
                }

                override fun onAdLoadFailed(msg: String, error: MaxError) {
                    listener.onAdFailedToLoad(ad, Exception("errCode:${error.code} msg:${error.message}"))
                    isLoading = true
                    // Retries after 30 seconds times the factor that delayFactor gives for this
                    // error; for example, a factor of 2 waits 60,000 ms.
                    handler.postDelayed({ loadAd() }, 30_000L * delayFactor(error))
                }

                override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                    listener.onAdFailedToShow(ad, Exception("errCode:${error.code} msg:${error.message}"))
                    isLoading = false
                }
            })
            loadAd()
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun isLoaded(): Boolean {
        return impl.isReady
    }

    override fun loadAd() {
        if (isLoading) return
        impl.loadAd()
        isLoading = true
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
        if (!isLoaded()) {
            callback?.invoke(AdResult.FAIL)
            loadAd()
            return
        }
        // COMPLETE is reported as soon as the ad is ready, before it appears, and the show itself
        // is posted to the UI thread.
        callback?.invoke(AdResult.COMPLETE)
        activity.runOnUiThread { impl.showAd() }
    }

    fun showDelay(delay: Long) {
        handler.postDelayed({
            // Readiness is checked again when the delay ends; if the ad is not ready, nothing is
            // shown and no load is started.
            if (isLoaded()) {
                show()
            }
        }, delay)
    }

    private var shouldShowSplashAd: Boolean = false
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                if (shouldShowSplashAd) {
                    // Only an ON_START that follows an ON_STOP shows the ad. skipSplashAdOnce
                    // suppresses one such show and is then cleared, and shouldShowSplashAd resets
                    // in either case.
                    if (skipSplashAdOnce) {
                        skipSplashAdOnce = false
                    } else {
                        show()
                    }
                }
                shouldShowSplashAd = false
            }
            Lifecycle.Event.ON_STOP -> {
                shouldShowSplashAd = true
            }
            else -> return
        }
    }
}

/**
 * Splash for the sdkX_admob_splashId unit. This build holds no AdMob SDK, so the unit is served as
 * an app-open ad through the MAX stand-in.
 */
class SplashAd(activity: Activity, adUnitId: String, listener: AdListener) : MaxSplashAd(activity, adUnitId, listener)
