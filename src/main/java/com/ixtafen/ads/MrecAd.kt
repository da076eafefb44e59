package com.ixtafen.ads

import android.app.Activity
import android.view.Gravity
import com.applovin.mediation.MaxAdFormat
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.NativeAdParams

/** MAX MREC, shown centred at the bottom when showNative asks for layout 0. */
internal open class MrecAd(activity: Activity, adUnitId: String, listener: AdListener, format: MaxAdFormat = MaxAdFormat.MREC) :
    BannerAd(activity, adUnitId, null, false, listener, format) {
    fun show(params: NativeAdParams) = show(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
}

/** MAX native ad in its 300x250 template, placed like the MREC when showNative asks for a layout. */
internal class NativeAd(activity: Activity, adUnitId: String, listener: AdListener) :
    MrecAd(activity, adUnitId, listener, MaxAdFormat.NATIVE)
