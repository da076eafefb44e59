/*
 * Wraps one MAX ad view and places it over the activity's content. It forwards each MAX callback
 * to the AdListener, converting the ad through BaseAd. show(gravity) remembers where the view goes
 * and hide forgets it. recreate destroys the view, builds and loads a new one and, when a gravity
 * is remembered, shows it again there. All view changes run on the UI thread.
 */
package com.ixtafen.ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType

/**
 * MAX banner (or, with the MREC format, a 300x250 view) laid over the activity's content at the top or bottom, Ads.bannerHeight high. The
 * Amazon banner ids are kept for the MAX Amazon adapter; recreate swaps in a new view after the
 * height changes.
 */
internal open class BannerAd(
    private val activity: Activity,
    adUnitId: String,
    private val amazonBannerId: String?,
    private val useAmazonBannerId2: Boolean,
    private val listener: AdListener,
    private val format: MaxAdFormat = MaxAdFormat.BANNER
) : BaseAd(activity, adUnitId, listener) {
    /**
     * Reported only with load and display failures, when MAX hands over no MaxAd. Formats other
     * than BANNER, such as MREC and native, count as NATIVE.
     */
    private val ad = Ad(if (format == MaxAdFormat.BANNER) AdType.BANNER else AdType.NATIVE, "applovinMax", adUnitId)
    private var impl = create()
    /**
     * Set by the first load and cleared only by recreate.
     */
    private var loaded = false
    /**
     * null while hidden, so recreate puts the new view back on screen only if it was showing.
     */
    private var gravity: Int? = null

    private fun create() = MaxAdView(adUnitId, format, activity).apply {
        // The view stays hidden until show makes it visible.
        visibility = View.GONE
        setRevenueListener { listener.onAdRevenue(it.toAd().copy(revenue = AdRevenue(it.revenue, "USD"))) }
        setListener(object : MaxAdViewAdListener {
            override fun onAdLoaded(maxAd: MaxAd) {
                loaded = true
                listener.onAdLoaded(maxAd.toAd())
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) =
                listener.onAdFailedToLoad(ad, Exception("errCode:${error.code} msg:${error.message}"))

            override fun onAdDisplayed(maxAd: MaxAd) = listener.onAdShown(maxAd.toAd())
            override fun onAdHidden(maxAd: MaxAd) = listener.onAdClosed(maxAd.toAd())
            override fun onAdClicked(maxAd: MaxAd) = listener.onAdClicked(maxAd.toAd())
            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) =
                listener.onAdFailedToShow(ad, Exception("errCode:${error.code} msg:${error.message}"))

            override fun onAdExpanded(maxAd: MaxAd) {}
            override fun onAdCollapsed(maxAd: MaxAd) {}
        })
    }

    override fun loadAd() = impl.loadAd()

    override fun isLoaded() = loaded

    /** Shows at the bottom, the place a banner takes when no gravity is given. */
    override fun show(callback: ((AdResult) -> Unit)?) {
        show(android.view.Gravity.BOTTOM)
        // The callback runs at once: COMPLETE if an ad has loaded, else FAIL, while the view is
        // added either way.
        callback?.invoke(if (loaded) AdResult.COMPLETE else AdResult.FAIL)
    }

    fun show(gravity: Int) {
        this.gravity = gravity
        activity.runOnUiThread {
            (impl.parent as? ViewGroup)?.removeView(impl)
            val density = activity.resources.displayMetrics.density
            // A banner spans the width (-1 is MATCH_PARENT) at Ads.bannerHeight. Other formats
            // turn their dp size into pixels: an MREC at density 2.0 is 600x500.
            val params = if (format == MaxAdFormat.BANNER) FrameLayout.LayoutParams(-1, Ads.bannerHeight, gravity)
            else FrameLayout.LayoutParams((format.size.width * density).toInt(), (format.size.height * density).toInt(), gravity)
            activity.addContentView(impl, params)
            impl.visibility = View.VISIBLE
        }
    }

    fun hide() {
        gravity = null
        activity.runOnUiThread { impl.visibility = View.GONE }
    }

    fun recreate() {
        activity.runOnUiThread {
            (impl.parent as? ViewGroup)?.removeView(impl)
            // The old view is destroyed, and loaded is cleared, before its replacement is created
            // and loaded.
            impl.destroy()
            loaded = false
            impl = create()
            loadAd()
            gravity?.let { show(it) }
        }
    }
}
