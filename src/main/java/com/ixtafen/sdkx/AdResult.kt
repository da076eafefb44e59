package com.ixtafen.sdkx

/**
 * What [AdsComponent.showAd] reports: the ad was shown and closed, it earned its reward, or it
 * could not be shown.
 */
enum class AdResult {
  COMPLETE, REWARD, FAIL
}
