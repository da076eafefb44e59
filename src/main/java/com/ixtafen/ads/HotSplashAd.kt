/*
 * Keeps one MAX interstitial for foreground returns. The init block wires the listener, starts the
 * first load and observes the process lifecycle. A close or a display failure loads again at once,
 * and a load failure retries after a delay, so an ad is usually ready by the next return.
 * onStateChanged decides when to show, and show runs the interstitial only if MAX reports it
 * ready.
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
import com.applovin.mediation.ads.MaxInterstitialAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType

/**
 * Interstitial shown when the whole process comes back to the foreground, as the splash stand-in
 * where no MAX app-open unit is set; it loads itself and reloads after each showing.
 */
internal class HotSplashAd(private val activity: Activity, adUnitId: String, private val listener: AdListener) :
    BaseAd(activity, adUnitId, listener), LifecycleEventObserver {
    /**
     * Reported with failures, when MAX hands over no MaxAd.
     */
    private val ad = Ad(AdType.SPLASH, "applovinMax", adUnitId)
    private val impl = MaxInterstitialAd(adUnitId, activity)
    private var shouldShow = false

    init {
        impl.setRevenueListener { listener.onAdRevenue(it.toAd().copy(revenue = AdRevenue(it.revenue, "USD"))) }
        impl.setListener(object : MaxAdListener {
            override fun onAdLoaded(maxAd: MaxAd) = listener.onAdLoaded(maxAd.toAd())
            override fun onAdDisplayed(maxAd: MaxAd) = listener.onAdShown(maxAd.toAd())
            override fun onAdClicked(maxAd: MaxAd) = listener.onAdClicked(maxAd.toAd())
            override fun onAdHidden(maxAd: MaxAd) {
                listener.onAdClosed(maxAd.toAd())
                // Loading right after the close gets the next ad ready for the next return to the
                // foreground.
                loadAd()
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                listener.onAdFailedToLoad(ad, Exception("errCode:${error.code} msg:${error.message}"))
                // A failure retries after 30 seconds, or 60 seconds on a no-fill, through
                // delayFactor.
                handler.postDelayed({ loadAd() }, 30_000L * delayFactor(error))
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                listener.onAdFailedToShow(ad, Exception("errCode:${error.code} msg:${error.message}"))
                loadAd()
            }
        })
        loadAd()
        // Observing only after the first load is started gives that load a head start before the
        // first background and foreground cycle.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun loadAd() = networkExecutor.execute { impl.loadAd() }

    override fun isLoaded() = impl.isReady

    override fun show(callback: ((AdResult) -> Unit)?) {
        if (isLoaded()) {
            // COMPLETE is reported before showAd runs, so it means a show was started, not that it
            // finished.
            callback?.invoke(AdResult.COMPLETE)
            activity.runOnUiThread { impl.showAd() }
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }

    /** ON_STOP arms a show for the next ON_START; skipSplashAdOnce cancels one. */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                // shouldShow is false until a first ON_STOP, so the process's first start shows
                // nothing.
                if (shouldShow) {
                    if (skipSplashAdOnce) skipSplashAdOnce = false else show()
                }
                // Cleared on every start, whether it showed, skipped or did nothing, so each
                // background trip arms at most one show.
                shouldShow = false
            }
            Lifecycle.Event.ON_STOP -> shouldShow = true
            else -> {}
        }
    }
}
