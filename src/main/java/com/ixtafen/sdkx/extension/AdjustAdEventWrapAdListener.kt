/*
 * Wraps an ad listener to send Adjust events. Interstitial impressions and rewards each map to one
 * configured event. Ad revenue is added to a running total and compared against threshold tables
 * to fire milestone events. Event names come from comma-separated string resources, and a table
 * whose name count differs from its threshold count stays disabled. Install time, running revenue,
 * the last milestone reached per window and the first-rewarded flag are kept in shared
 * preferences, so each milestone fires only once across launches.
 */
package com.ixtafen.sdkx.extension

import android.content.Context
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.WrapAdListener
import com.ixtafen.sdkx.SdkX

class AdjustAdEventWrapAdListener(context: Context, adListener: AdListener) : WrapAdListener(adListener) {

    /**
     * Filled only in init; an empty list disables its milestone group.
     */
    private val ad24Events = mutableListOf<String>()
    private val ad168Events = mutableListOf<String>()
    private val ad1stEvents = mutableListOf<String>()
    private val ad24values = arrayOf(0.01, 0.03, 0.05, 0.08, 0.1, 0.15, 0.2, 0.3, 0.35, 0.4, 0.5, 0.6, 0.7)
    private val ad168values = arrayOf(0.08, 0.15, 0.20, 0.34, 0.46, 0.60, 0.75, 0.85, 0.96, 1.2, 1.5)
    private val ad1stvalues = arrayOf(0.03, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.4)

    private val prefs = context.getSharedPreferences(".sdkx_ex_adjust", Context.MODE_PRIVATE)
    private val editor = prefs.edit()
    private val prefKeyTotalRevenue = "total_revenue"
    /**
     * Cumulative revenue across launches, stored as a Float.
     */
    private var totalRevenue = prefs.getFloat(prefKeyTotalRevenue, 0f)

    private val prefKeysAdLtv = arrayOf("ad24idx","ad168idx")
    /**
     * Highest threshold index already tracked for the 24-hour and 168-hour windows; -1 means none
     * yet.
     */
    private val lastRevenueIndex = arrayOf(-1,-1)
    /**
     * Index 0 pairs the 24-hour events with ad24values, and index 1 pairs the 168-hour events with
     * ad168values.
     */
    private val adLtvEvents = arrayOf<List<String>>(ad24Events,ad168Events)
    private val adLtvValues = arrayOf(ad24values,ad168values)

    /**
     * Zero means first run, and init then stores the current time.
     */
    private var installTime = prefs.getLong("install_time", 0)

    private var hasTrackRewardAd1st = prefs.getBoolean("has_track_1st", false)
    private var rewardEvent: String? = null
    private var intersEvent: String? = null

    init {
        if (installTime == 0L) {
            installTime = System.currentTimeMillis()
            editor.putLong("install_time", installTime)
            editor.apply()
        }

        Extensions.readStringResValue(context, "sdkX_ext_adjust_reward")?.let {
            rewardEvent = it
        }

        Extensions.readStringResValue(context, "sdkX_ext_adjust_inters")?.let {
            intersEvent = it
        }

        // A list of any other length than the thresholds is ignored, so events and values always
        // line up by index.
        Extensions.readStringResValue(context, "sdkX_ext_adjust_24ad")?.split(",")
            ?.let { list ->
                list.takeIf { it.size == ad24values.size }?.let {
                    ad24Events.addAll(it.map { s -> s.trim() })
                }
            }

        Extensions.readStringResValue(context, "sdkX_ext_adjust_168ad")?.split(",")
            ?.let { list ->
                list.takeIf { it.size == ad168values.size }?.let {
                    ad168Events.addAll(it.map { s -> s.trim() })
                }
            }

        Extensions.readStringResValue(context, "sdkX_ext_adjust_1stad")?.split(",")
            ?.let { list ->
                list.takeIf { it.size == ad1stvalues.size }?.let {
                    ad1stEvents.addAll(it.map { s -> s.trim() })
                }
            }

        lastRevenueIndex.forEachIndexed { index, _ ->
            lastRevenueIndex[index] = prefs.getInt(prefKeysAdLtv[index], -1)
        }
    }

    override fun onAdShown(ad: Ad) {
        super.onAdShown(ad)
        if (ad.type == AdType.INTERSTITIAL) {
            trackEvent(intersEvent)
        }
    }

    override fun onAdRewarded(ad: Ad) {
        super.onAdRewarded(ad)
        trackEvent(rewardEvent)
    }

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)

        // Missing or non-positive revenue is ignored.
        val value = ad.revenue?.value?.toFloat() ?: 0f
        if (value <= 0) return

        // With no milestone events configured, revenue is not even accumulated.
        if (adLtvEvents.all { it.isEmpty() } && ad1stEvents.isEmpty()) return

        totalRevenue += value

        // Only the first rewarded video revenue is checked against the 1st-ad thresholds
        if (ad.type == AdType.VIDEO && !hasTrackRewardAd1st && ad1stEvents.isNotEmpty()) {
            // For a value of 0.12, the last threshold not above it is 0.1 at index 2, so events 0
            // through 2 fire. A value below 0.03 fires nothing but still uses up the one-time
            // check.
            val index = ad1stvalues.indexOfLast { it <= value }
            if (index >= 0) {
                (0..index).forEach {
                    trackEvent(ad1stEvents[it])
                }
            }
            hasTrackRewardAd1st = true
            editor.putBoolean("has_track_1st", true)
        }

        val elapseHourSinceInstall = getElapseHourSinceInstall()
        val timePoint = arrayOf(24,168)
        for (index in timePoint.indices) {
            // A window stays open while the whole elapsed hours are at most 24 or 168.
            if (elapseHourSinceInstall > timePoint[index]) continue
            val list = adLtvEvents[index]
            if (list.isEmpty()) continue

            val values = adLtvValues[index]

            // For example, a totalRevenue of 0.06 with nothing tracked yet gives index 2 (0.05)
            // and fires events 0 to 2. A later total of 0.09 gives index 3 and fires only event 3.
            val currentRevenueIndex = values.indexOfLast { totalRevenue >= it }
            if (currentRevenueIndex > lastRevenueIndex[index]) {
                ((lastRevenueIndex[index] + 1)..currentRevenueIndex).forEach {
                    trackEvent(list[it])
                }
                lastRevenueIndex[index] = currentRevenueIndex
                editor.putInt(prefKeysAdLtv[index], currentRevenueIndex)
            }
        }
        // Every put, including the first-ad flag, is committed here in one apply.
        editor.putFloat(prefKeyTotalRevenue, totalRevenue)
        editor.apply()
    }

    private fun getElapseHourSinceInstall(): Long {
        // Integer division truncates, so 90 minutes counts as 1 hour.
        return (System.currentTimeMillis() - installTime) / 3600000L
    }

    private fun trackEvent(key: String?) {
        // A null key means the event is not configured, and nothing is sent.
        key?.let {
            SdkX.trackEvent(EventEndPoint.ADJUST, it, null)
            Extensions.log("track adjust event: $it")
        }
    }
}
