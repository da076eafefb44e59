/*
 * Adds logging to an ad listener. Every callback is first passed to the wrapped listener through
 * the parent class, and then a line naming the lowercased ad type and the callback is logged.
 */
package com.ixtafen.ads

import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

open class LogWrapAdListener(adListener: AdListener) : WrapAdListener(adListener) {

    override fun onAdClicked(ad: Ad) {
        super.onAdClicked(ad)
        // Logging comes after forwarding, so an exception thrown by the wrapped listener skips the
        // log line.
        log("${ad.type.toString().lowercase()} onAdClicked")
    }

    override fun onAdClosed(ad: Ad) {
        super.onAdClosed(ad)
        log("${ad.type.toString().lowercase()} onAdClosed")
    }

    /**
     * Failures go through loge rather than log and carry the exception message, which prints as
     * "null" when the exception has no message.
     */
    override fun onAdFailedToLoad(ad: Ad, e: Exception) {
        super.onAdFailedToLoad(ad, e)
        loge("${ad.type.toString().lowercase()} onAdFailedToLoad msg:${e.message}")
    }

    override fun onAdFailedToShow(ad: Ad, e: Exception) {
        super.onAdFailedToShow(ad, e)
        loge("${ad.type.toString().lowercase()} onAdFailedToShow msg:${e.message}")
    }

    override fun onAdLoaded(ad: Ad) {
        super.onAdLoaded(ad)
        log("${ad.type.toString().lowercase()} onAdLoaded")
    }

    override fun onAdRequest(ad: Ad) {
        super.onAdRequest(ad)
        log("${ad.type.toString().lowercase()} onAdRequest")
    }

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        log("${ad.type.toString().lowercase()} onAdRevenue")
    }

    override fun onAdRewarded(ad: Ad) {
        super.onAdRewarded(ad)
        log("${ad.type.toString().lowercase()} onAdRewarded")
    }

    override fun onAdShown(ad: Ad) {
        super.onAdShown(ad)
        log("${ad.type.toString().lowercase()} onAdShown")
    }
}
