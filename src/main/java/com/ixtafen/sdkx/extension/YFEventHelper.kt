/*
 * Builds analytics events and sends them to the YF endpoint of sdkX, always dispatched on the main
 * thread. Most events go through the public trackEvent, which merges the shared globalParams into
 * the payload; ad events first pass through tranAdEvent, which adds mediation and content fields.
 * trackAdCall records the latest interstitial and rewarded placement ids, and trackAdEvent reads
 * them back to tag ad events. Subscription placement exposures are buffered in subShowList and
 * sent as one JSON event when the buffer passes 1000 entries, when an immediate send is requested,
 * or when a subscription page show is tracked.
 */
package com.ixtafen.sdkx.extension

import android.os.Handler
import android.os.Looper
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.ads
import com.ixtafen.sdkx.sdkX
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object YFEventHelper {
    /**
     * Read by trackPurchase and trackSubShow; overwritten by each addTrackSubPlaceIfNeed and
     * setLastSubPlace call.
     */
    private var lastPlacement: String? = null
    /**
     * Defaults attached to every event routed through the public trackEvent; setters add or
     * replace keys, and subscription_status appears only after setSubStatus.
     */
    private val globalParams = mutableMapOf<String, Any>("area_id" to "", "scene_id" to "", "pos" to 0)
    private var rewardedPlacementId: String? = null
    private var interstitialPlacementId: String? = null
    private val subShowList = mutableListOf<Map<String, String>>()
    /**
     * Formats in the device's default time zone, so event_time values are local times.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    @JvmStatic
    fun addTrackSubPlaceIfNeed(placement: String, showImmediately: Boolean = false) {
        lastPlacement = placement
        // Each call appends one entry, even for a repeated placement; entries are removed only by
        // trackSubPlace.
        subShowList.add(mapOf("event_time" to dateFormat.format(Date()), "subscription_from" to placement))
        // Because the size check follows the add, an automatic flush happens on the 1001st
        // buffered entry.
        if (subShowList.size > 1000 || showImmediately) {
            trackSubPlace()
        }
    }

    internal var adMediation = "Max"
    @JvmStatic
    fun setGlobalParams(key: String, value: Any) {
        globalParams[key] = value
    }
    @JvmStatic
    fun setInterstitialPlacementId(placementId: String) {
        interstitialPlacementId = placementId
    }
    @JvmStatic
    fun setLastSubPlace(placement: String) {
        lastPlacement = placement
    }
    @JvmStatic
    fun setModule(value: String) {
        setGlobalParams("area_id", value)
    }
    @JvmStatic
    fun setPosition(pos: Int) {
        setGlobalParams("pos", pos)
    }
    @JvmStatic
    fun setRewardedPlacementId(placementId: String) {
        rewardedPlacementId = placementId
    }
    @JvmStatic
    fun setScene(value: String) {
        setGlobalParams("scene_id", value)
    }
    @JvmStatic
    fun setSubStatus(value: Int) {
        setGlobalParams("subscription_status", value)
    }
    @JvmStatic
    fun trackAdButtonShow(placementId: String) {
        val flags = if (ads.hasAd(AdType.VIDEO)) "has_ad" else "no_ad"
        tranAdEvent("ad_btnshow", mutableMapOf<String, Any>("ad_type" to "video", "flags" to flags, "ad_id" to placementId));
    }
    @JvmStatic
    fun trackAdCall(flag: String, type: String, placementId: String) {
        // AdType.valueOf needs the exact name of an enum constant and throws
        // IllegalArgumentException otherwise.
        trackAdCall(flag, AdType.valueOf(type), placementId)
    }

    @JvmStatic
    fun trackAdEvent(ev: String, ad: Ad) {
        val params = mutableMapOf<String, Any>("ad_type" to getAdType(ad.type), "ad_provider" to ad.networkName)
        when (ad.type) {
            // Uses the id last recorded by trackAdCall or a setter, or an empty string if none was
            // set.
            AdType.VIDEO -> params["ad_id"] = rewardedPlacementId ?: ""
            AdType.INTERSTITIAL -> params["ad_id"] = interstitialPlacementId ?: ""
            else -> {}
        }
        // Null or non-positive revenue leaves the revenue key out.
        val value = ad.revenue?.value ?: 0.0
        if (value > 0) {
            params["revenue"] = value
        }
        tranAdEvent(ev, params)
    }
    @JvmStatic
    fun trackButtonClick(button: String) {
        trackEvent("button_click", mapOf("button_id" to button))
    }
    @JvmStatic
    fun trackCounting(target: String) {
        // Calls the private overload directly, so globalParams are not attached.
        trackEvent(EventEndPoint.YF, "counting", mapOf("target_key" to target))
    }
    @JvmStatic
    fun trackEvent(ev: String, parameters: Map<String, Any>? = null) {
        // Keys in parameters override global ones: pos 0 globally and pos 3 here sends pos 3. With
        // null parameters the globalParams map itself is passed on.
        trackEvent(EventEndPoint.YF, ev, parameters?.let { (globalParams + it).toMutableMap() } ?: globalParams)
    }
    @JvmStatic
    fun trackPurchase(ev: String, sku: String? = null, orderId: String? = null) {
        val params = mutableMapOf<String, Any>()
        if (!sku.isNullOrEmpty()) {
            params["item_id"] = sku
        }
        if (!orderId.isNullOrEmpty()) {
            params["order_id"] = orderId
        }
        // subscription_from is attached only to pay_start and pay_ok events.
        if (!lastPlacement.isNullOrEmpty() && (ev == "pay_ok" || ev == "pay_start")) {
            params["subscription_from"] = lastPlacement ?: ""
        }
        trackEvent(ev, params)
    }
    @JvmStatic
    fun trackResourcesDec(name: String, reason: String, amount: Int) {
        trackEvent("res_use", mutableMapOf("res_id" to name, "res_evt_key" to reason, "amount" to amount))
    }
    @JvmStatic
    fun trackResourcesInc(name: String, reason: String, amount: Int) {
        trackEvent("res_get", mutableMapOf("res_id" to name, "res_evt_key" to reason, "amount" to amount))
    }
    @JvmStatic
    fun trackSubPlace() {
        if (subShowList.isEmpty()) {
            return
        }

        val jsonArray = JSONArray()
        subShowList.forEach {
            jsonArray.put(JSONObject(it))
        }
        // All buffered entries go out in one event as a JSON array string, without globalParams,
        // and the buffer is cleared afterwards.
        trackEvent(EventEndPoint.YF, "subscription_exposure_compression", mapOf("subscription_exposure_json" to jsonArray.toString()))
        subShowList.clear()
    }
    @JvmStatic
    fun trackSubShow() {
        // Until a placement has been set nothing is sent and the buffer is not flushed.
        if (!lastPlacement.isNullOrEmpty()) {
            trackEvent(EventEndPoint.YF, "subscription_page_show", mapOf("subscription_from" to lastPlacement!!))
            trackSubPlace()
        }
    }

    /**
     * Any type other than the five listed is reported as "other".
     */
    private fun getAdType(type: AdType): String {
        return when (type) {
            AdType.INTERSTITIAL -> "interstitial"
            AdType.VIDEO -> "video"
            AdType.BANNER -> "banner"
            AdType.SPLASH -> "splash"
            AdType.NATIVE -> "native"
            else -> "other"
        }
    }

    private fun tranAdEvent(ev: String, parameters: MutableMap<String, Any>) {
        // Mutates the caller's map; ad_content repeats the ad_type string, for example "video".
        parameters["ad_mediation"] = adMediation
        parameters["ad_content"] = parameters["ad_type"].toString()
        trackEvent(ev, parameters)
    }

    fun trackAdCall(flag: String, type: AdType, placementId: String) {
        val params = mutableMapOf<String, Any>("ad_type" to getAdType(type), "flags" to flag, "ad_id" to placementId)
        when (type) {
            // Records the placement so later trackAdEvent calls for this type report the same
            // ad_id.
            AdType.INTERSTITIAL -> interstitialPlacementId = placementId
            AdType.VIDEO -> rewardedPlacementId = placementId
            else -> {}
        }
        tranAdEvent("ad_call", params)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    private fun postToMain(block: () -> Unit) {
        // On the main thread the block runs at once; from other threads it is queued, so it can
        // reach sdkX after an event sent later from the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post {
                block()
            }
        }
    }

    private fun trackEvent(endPoint: EventEndPoint, key: String, params: Map<String, Any>) {
        postToMain {
            Extensions.log("trackEvent key:$key params:$params")
            sdkX.trackEvent(endPoint, key, params)
        }
    }
}
