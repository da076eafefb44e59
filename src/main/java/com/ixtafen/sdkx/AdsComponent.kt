/*
 * Ad interface whose methods all have do-nothing defaults: no ads are reported and banner height
 * is zero, while showBanner ignores gravity and passes BANNER to showAd without a callback.
 */
package com.ixtafen.sdkx

import android.app.Activity

/**
 * 广告类型见 [AdType]
 */
interface AdsComponent {

  fun setAdListener(adListener: AdListener) {}

  /**
   * 显示广告
   */
  fun showAd(type: AdType, callback: ((AdResult) -> Unit)? = null) {}

  /**
   * See [showAd]
   */
  fun showBanner(gravity: Int) = showAd(AdType.BANNER)

  fun hideBanner() {}
  fun getBannerHeight(): Int = 0

  fun showNative(params: NativeAdParams) {}
  fun hideNative() {}

  fun skipSplashAdOnce() {}
  fun hasAd(type: AdType): Boolean = false

  fun disableAd(type: AdType?) {}

  fun showDebugger(activity: Activity) {}
}
