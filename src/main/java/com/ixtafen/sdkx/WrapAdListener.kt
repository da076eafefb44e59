/*
 * Forwards each of the nine callbacks to the wrapped listener unchanged. A subclass overrides only
 * the callbacks it extends. An override that doesn't call super keeps the wrapped listener from
 * hearing that callback.
 */
package com.ixtafen.sdkx

/**
 * Hands every callback on to [adListener]; subclasses add to what a callback does.
 */
open class WrapAdListener(private val adListener: AdListener) : AdListener {
  override fun onAdRequest(ad: Ad) = adListener.onAdRequest(ad)
  override fun onAdLoaded(ad: Ad) = adListener.onAdLoaded(ad)
  override fun onAdFailedToLoad(ad: Ad, e: Exception) = adListener.onAdFailedToLoad(ad, e)
  override fun onAdShown(ad: Ad) = adListener.onAdShown(ad)
  override fun onAdFailedToShow(ad: Ad, e: Exception) = adListener.onAdFailedToShow(ad, e)
  override fun onAdClicked(ad: Ad) = adListener.onAdClicked(ad)
  override fun onAdRewarded(ad: Ad) = adListener.onAdRewarded(ad)
  override fun onAdClosed(ad: Ad) = adListener.onAdClosed(ad)
  override fun onAdRevenue(ad: Ad) = adListener.onAdRevenue(ad)
}
