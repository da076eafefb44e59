/*
 * The revenue reporters Ads stacks around its listener chain: each hands every callback on and
 * reports an ad's revenue to one service.
 */
package com.ixtafen.ads

import android.content.Context
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.TTBaseEvent

/**
 * Adds each revenue to a total kept under [key]; once the total reaches [threshold] it logs
 * [eventName] to Firebase with the total as its value and starts again from zero.
 */
class TaichiRevenueWrapAdListener(
    adListener: AdListener,
    context: Context,
    private val firebaseAnalytics: FirebaseAnalytics,
    private val key: String,
    private val eventName: String,
    private val threshold: Float
) : WrapAdListener(adListener) {
    private val prefs = context.getSharedPreferences(".sdkx_taichi", Context.MODE_PRIVATE)

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        val revenue = ad.revenue ?: return
        val total = prefs.getFloat(key, 0f) + revenue.value.toFloat()
        if (total >= threshold) {
            firebaseAnalytics.logEvent(eventName, Bundle().apply {
                putDouble("value", total.toDouble())
                putString("currency", "USD")
            })
            prefs.edit().putFloat(key, 0f).apply()
        } else {
            prefs.edit().putFloat(key, total).apply()
        }
    }
}

/** Logs each revenue to Firebase as an ad_impression. */
class ARORevenueWrapAdListener(adListener: AdListener, private val firebaseAnalytics: FirebaseAnalytics) :
    WrapAdListener(adListener) {
    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        val revenue = ad.revenue ?: return
        firebaseAnalytics.logEvent("ad_impression", Bundle().apply {
            putString("ad_platform", "appLovin")
            putString("ad_source", ad.networkName)
            putString("ad_format", ad.type.name)
            putString("ad_unit_name", ad.adUnitId)
            putDouble("value", revenue.value)
            putString("currency", revenue.currency)
        })
    }
}

/** Reports each revenue to Adjust as MAX ad revenue. */
class AdjustRevenueWrapAdListener(adListener: AdListener) : WrapAdListener(adListener) {
    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        val revenue = ad.revenue ?: return
        Adjust.trackAdRevenue(AdjustAdRevenue("applovin_max_sdk").apply {
            setRevenue(revenue.value, revenue.currency)
            setAdRevenueNetwork(ad.networkName)
            setAdRevenueUnit(ad.adUnitId)
            setAdRevenuePlacement(ad.type.name)
        })
    }
}

/** Logs each revenue with its ad; no AdSurge service is part of this build. */
class AdSurgeWrapAdListener(adListener: AdListener) : WrapAdListener(adListener) {
    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        log("adSurge revenue ${ad.revenue?.value} ${ad.type} ${ad.adUnitId}")
    }
}

/** Reports each revenue to TikTok with the user's country. */
class TiktokRevenueWrapAdListener(private val countryCode: String, adListener: AdListener) :
    WrapAdListener(adListener) {
    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        val revenue = ad.revenue ?: return
        TikTokBusinessSdk.trackTTEvent(
            TTBaseEvent.newBuilder("ImpressionLevelAdRevenue")
                .addProperty("value", revenue.value)
                .addProperty("currency", revenue.currency)
                .addProperty("country", countryCode)
                .addProperty("ad_format", ad.type.name)
                .addProperty("ad_unit_id", ad.adUnitId)
                .addProperty("network", ad.networkName)
                .build()
        )
    }
}
