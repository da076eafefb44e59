/*
 * Wraps an AdListener, passes each revenue on, and reports an ad_revenue event through YFEventHelper whenever an ad's
 * revenue is positive; missing revenue counts as zero.
 */
package com.ixtafen.sdkx.extension

import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

/**
 * 广告收益大于 0 时上报 ad_revenue 事件
 */
class YFAdEventWrapAdListener(adListener: AdListener) : WrapAdListener(adListener) {

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        val value = ad.revenue?.value ?: 0.0
        if (value > 0.0) {
            YFEventHelper.trackAdEvent("ad_revenue", ad)
        }
    }
}
