package com.ixtafen.ads

import android.app.Activity
import android.view.Gravity
import com.applovin.mediation.MaxAdFormat
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.NativeAdParams

/** MAX MREC, shown centred at the bottom when showNative asks for layout 0. */
internal class MrecAd(activity: Activity, adUnitId: String, listener: AdListener) :
    BannerAd(activity, adUnitId, null, false, listener, MaxAdFormat.MREC) {
    fun show(params: NativeAdParams) = show(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
}
