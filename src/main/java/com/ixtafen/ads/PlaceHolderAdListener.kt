/*
 * Lets a listener be handed out before its real target exists: every callback is forwarded to
 * adListener when it is set and dropped while it is null.
 */
package com.ixtafen.ads

import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener

class PlaceHolderAdListener : AdListener {

    /**
     * Can be assigned or replaced at any time; only callbacks that arrive after assignment reach
     * the new listener.
     */
    var adListener: AdListener? = null

    override fun onAdClicked(ad: Ad) {
        adListener?.onAdClicked(ad)
    }

    override fun onAdClosed(ad: Ad) {
        adListener?.onAdClosed(ad)
    }

    override fun onAdFailedToLoad(ad: Ad, e: Exception) {
        adListener?.onAdFailedToLoad(ad, e)
    }

    override fun onAdFailedToShow(ad: Ad, e: Exception) {
        adListener?.onAdFailedToShow(ad, e)
    }

    override fun onAdLoaded(ad: Ad) {
        adListener?.onAdLoaded(ad)
    }

    override fun onAdRequest(ad: Ad) {
        adListener?.onAdRequest(ad)
    }

    override fun onAdRevenue(ad: Ad) {
        adListener?.onAdRevenue(ad)
    }

    override fun onAdRewarded(ad: Ad) {
        adListener?.onAdRewarded(ad)
    }

    override fun onAdShown(ad: Ad) {
        adListener?.onAdShown(ad)
    }
}
