/*
 * Reports ad impressions and clicks as Adjust events. Each shown or clicked callback first reaches
 * the wrapped listener through the parent class. It then builds an event under the given event id
 * with the ad unit, lowercased type, network, an event code and a Unix time in seconds, optionally
 * logs those values, and tracks the event.
 */
package com.ixtafen.ads

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

open class AdLtvWrapAdListener constructor(private val eventId: String, adListener: AdListener) : WrapAdListener(adListener) {

    override fun onAdShown(ad: Ad) {
        super.onAdShown(ad)
        // Event code "1" marks a shown ad and "2" below marks a click.
        adLtv(ad, "1")
    }

    override fun onAdClicked(ad: Ad) {
        super.onAdClicked(ad)
        adLtv(ad, "2")
    }

    private fun adLtv(ad: Ad, event: String) {
        AdjustEvent(eventId).let {
            it.addCallbackParameter("ad_pid", ad.adUnitId)
            it.addCallbackParameter("ad_adtype", ad.type.toString().lowercase())
            it.addCallbackParameter("ad_adnet", ad.networkName)
            it.addCallbackParameter("ad_event", event)
            it.addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toInt().toString())
            if (isLoggable()) {

                // The logged time is read from the clock a second time, so it can differ by one
                // second from the ad_date that is sent.
                log("adLtv ${
                    mapOf(
                        "ad_pid" to ad.adUnitId,
                        "ad_adtype" to ad.type.toString().lowercase(),
                        "ad_adnet" to ad.networkName,
                        "ad_event" to event,
                        "ad_date" to (System.currentTimeMillis() / 1000).toInt().toString(),
                    ).entries.joinToString("") { entry ->
                        entry.key + ":" + entry.value + " "
                    }
                }")
            }
            Adjust.trackEvent(it)
        }
    }
}
