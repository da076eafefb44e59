/*
 * Implements the AdsComponent facade as one singleton that creates, loads and chooses between
 * AppLovin MAX based wrappers for rewarded video, interstitial, banner, splash, native and MREC
 * ads. init reads SDK strings and remote values, can swap ad unit ids for the predicted country,
 * and then initInternal wraps the app's listener in a chain of revenue reporting listeners and
 * creates each format whose id is valid and not disabled. updateConfigInternal switches on
 * extraFeature to turn on double loading, interstitial-for-video replacement or eCPM layer units,
 * and can run again from the remote fetch callback to add second instances. hasAd and showAd share
 * replacement flags, isInitComplete gates both, and a banner request made before init is replayed
 * on the main thread once loading starts.
 */
package com.ixtafen.ads

import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.ixtafen.ads.BaseAd.Companion.maxEcpmAd
import com.ixtafen.android.telemetry.PredictionLocation
import com.ixtafen.sdkx.extension.AdjustAdEventWrapAdListener
import com.ixtafen.sdkx.extension.Extensions
import com.ixtafen.sdkx.extension.YFAdEventWrapAdListener
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.AdsComponent
import com.ixtafen.sdkx.NativeAdParams
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONArray
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

object Ads : AdsComponent {

    /**
     * Innermost listener of every chain built in initInternal; setAdListener hands the app's
     * listener to this holder instead of rebuilding the chain.
     */
    private val holderListener = PlaceHolderAdListener()
    private var bannerAd: BannerAd? = null
    /**
     * Default height in pixels is 56 density-independent units times the screen density, e.g.
     * density 2.75 gives 154; preInit replaces it with the adaptive MAX banner height.
     */
    internal var bannerHeight = (Resources.getSystem().displayMetrics.density * 56).toInt()
    /**
     * Last gravity given to showBanner, used when a banner request made before init is replayed on
     * the main thread.
     */
    @Volatile
    private var bannerGravity = Gravity.BOTTOM
    private var rewardedAd: RewardedAd? = null
    /**
     * Second rewarded instance: either a copy of the main unit carrying eCPM layers or a separate
     * double-load unit; maxEcpmAd chooses between the two when showing.
     */
    private var rewardedAd2: RewardedAd? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Second interstitial instance, built the same two ways as rewardedAd2.
     */
    private var interstitialAd2: InterstitialAd? = null
    /**
     * When this MAX splash exists, hotInterstitialAd and splashAd are never created.
     */
    private var maxSplashAd: MaxSplashAd? = null
    private var hotInterstitialAd: HotSplashAd? = null
    private var splashAd: SplashAd? = null
    private var nativeAd: NativeAd? = null
    private var mrecAd: MrecAd? = null
    /**
     * Pairs of eCPM and ad unit id parsed from online params; the same list object is handed to
     * the layered ad instances.
     */
    private val videoEcpmLayers = CopyOnWriteArrayList<Pair<Double, String>>()
    private val interstitialEcpmLayers = CopyOnWriteArrayList<Pair<Double, String>>()
    /**
     * Formats switched off through disableAd, checked before each format is created, reported or
     * shown.
     */
    private val disableAds = mutableSetOf<AdType>()

    @Volatile
    private var isDoubleLoadAd = false
    @Volatile
    private var isInitComplete = false
    @Volatile
    private var isHighValueInterstitialReplaceVideo = false
    /**
     * When true, the remote fetch callback registered in updateConfig skips reapplying the config.
     */
    internal var frozenEcpmLayerUpdate = false
    @Volatile
    private var isInterstitialReplaceNotFillVideo = false
    @Volatile
    private var showBannerWhenInit = false
    var isReplaceNotFillVideoToInterstitial = false//当前显示的视频是自动切换填补成插插
    var isLastHighValueInterstitialReplaceVideo = false//当前显示的视频是自动切换高价值插插
    private var fakeHighValueInterstitialRatio = 0f//在指定参数时，指定ratio概率触发伪高价值插插的逻辑
    private var showFakeHighValueInterstitial = false//设置在显示视频时显示伪高价值插插
    private var extraFeature: String? = null//额外实验
    /**
     * Records which view showNative used so hideNative hides the same one.
     */
    private var hasShowMrec = false
    /**
     * Cleared by showSplashIfAvailable(true); until then, calls without that flag show no splash.
     */
    internal var firstLaunch = true
    @Volatile
    private var inited = false

    /**
     * Measures the adaptive MAX banner height in pixels and keeps it current: the registered
     * callback recomputes it on a configuration change such as rotation and recreates an existing
     * banner only when the height changes.
     */
    fun preInit(activity: Activity) {
        bannerHeight =
            (MaxAdFormat.BANNER.getAdaptiveSize(activity).height * activity.resources.displayMetrics.density).toInt()
        activity.registerComponentCallbacks(object : ComponentCallbacks2 {
            override fun onConfigurationChanged(newConfig: Configuration) {
                val newBannerHeight =
                    (MaxAdFormat.BANNER.getAdaptiveSize(activity).height * activity.resources.displayMetrics.density).toInt()
                if (newBannerHeight != bannerHeight) {
                    bannerHeight = newBannerHeight
                    bannerAd?.recreate()
                }
            }

            override fun onLowMemory() {
            }

            override fun onTrimMemory(level: Int) {
            }
        })
    }

    fun init(activity: Activity) {
        safeRun {
            // Debug override read as a percentage, e.g. a property value of 25 gives a fake ratio
            // of 0.25.
            val property = getSystemProperty("debug.ixtafen.fakeratio")
            if (property.isNotEmpty()) {
                fakeHighValueInterstitialRatio = property.toInt() / 100f
            }
        }
        // When sdkX_delay_init is "true", init does nothing; initWithFeature remains a way to
        // initialize.
        val delayInit = getSdkXString("sdkX_delay_init") == "true"
        if (!inited && !delayInit) {
            inited = true
            extraFeature = activity.prefs().getString("sdkx_extra_feature", null)
            checkDoubleLoadIds(activity)
            extraFeature?.takeIf { it.isNotEmpty() }?.also { log("init extraFeature:$extraFeature") }
            // updateConfig returns false while the remote fetch has not succeeded; with an
            // experiment feature set, ads are then created one second later on the main looper,
            // otherwise immediately.
            if (!updateConfig(activity) && !TextUtils.isEmpty(extraFeature)) {
                Handler(activity.mainLooper).postDelayed({
                    initInternal(activity)
                }, 1000L)
            } else {
                initInternal(activity)
            }
        }
    }

    /**
     * Initializes with the given experiment regardless of the inited flag or delayInit, applying
     * the current config directly without registering the fetch callback.
     */
    fun initWithFeature(activity: Activity, feature: String) {
        log("initWithFeature feature:$feature")
        inited = true
        extraFeature = feature
        checkDoubleLoadIds(activity)
        updateConfigInternal(activity)
        initInternal(activity)
    }

    /**
     * Reads per-country ad unit overrides, formatted as semicolon-separated entries of country
     * codes, a colon, and comma-separated ids. For a matching country the ids overwrite the
     * configured ids in order; with double load off only the first id is used. Example:
     * "us,ca:idA,idB;gb:idC" on a device predicted as CA with double load sets sdkX_videoId to idA
     * and sdkX_videoId2 to idB.
     */
    private fun checkDoubleLoadIds(context: Context) {
        if (extraFeature == "doubleLoadAd") {
            isDoubleLoadAd = getRemoteBoolean("isDoubleLoadAd") ?: false
        }
        // Override strings not longer than the configured video id, or without a colon, are
        // ignored.
        val minLength = getSdkXString("sdkX_videoId").length
        val countryCode = PredictionLocation.getPredictionLocationCountryCode(context)!!
        val lowerCaseCountryCode = countryCode.lowercase(Locale.ROOT)
        val keys = arrayOf("sdkX_reward_ids", "sdkX_interstitial_ids")
        val ids = if (isDoubleLoadAd) {
            listOf(arrayOf("sdkX_videoId", "sdkX_videoId2"),
                arrayOf("sdkX_interstitialId", "sdkX_interstitialId2"))
        } else {
            listOf(arrayOf("sdkX_videoId"), arrayOf("sdkX_interstitialId"))
        }
        for (i in 0..1) {
            getSdkXString(keys[i]).takeIf { !it.isNotValid() && it.contains(":") && it.length > minLength }?.let {
                val idArrayList = ids[i]
                for (cur in it.split(";")) {
                    val curCountryCodesAndId = cur.split(":")
                    val curLowerCaseCountryCodes = curCountryCodesAndId[0].lowercase(Locale.ROOT)
                    // Substring match on the lower-cased country list, so "us,ca" matches both US
                    // and CA; a later matching entry overwrites ids set by an earlier one.
                    if (curLowerCaseCountryCodes.contains(lowerCaseCountryCode)) {
                        val curIds = curCountryCodesAndId[1].split(",").map { curId -> curId.trim() }
                        // Overrides the configured ad unit ids with the country specific ones
                        (0 until minOf(curIds.size, idArrayList.size)).forEach { j ->
                            setSdkXString(idArrayList[j], curIds[j])
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the listener chain, creates every enabled ad wrapper, then loads them on the main
     * thread. Each wrapper takes the previous listener as its inner one, so the last added is
     * outermost and holderListener always sits innermost.
     */
    private fun initInternal(activity: Activity) {
        var listener: AdListener = LogWrapAdListener(holderListener)
        // The ad LTV event and the track_ad extension's Adjust and YF reporters sit next to the log.
        getSdkXString("sdkX_adLtvKey").takeIf { it.isValid() }?.let { listener = AdLtvWrapAdListener(it, listener) }
        if (Extensions.hasExt(Extensions.EXT_TRACK_AD)) {
            listener = AdjustAdEventWrapAdListener(activity, listener)
            listener = YFAdEventWrapAdListener(listener)
        }
        var hasFirebase = false
        // hasFirebase becomes true only if the Firebase Analytics class can be referenced.
        safeRun {
            hasFirebase =
                FirebaseAnalytics::class.java.name.isNotEmpty()
        }
        // Comma-separated names of reporters to leave out, matched in lower case, e.g.
        // "adjust,tiktok" skips those two wrappers.
        val adsRevenueNotTracks = arrayListOf<String>()
        getSdkXString("sdkX_ads_revenue_not_track").takeIf { it.isValid() }?.let {
            adsRevenueNotTracks.addAll(it.lowercase(Locale.ROOT).split(","))
        }
        // Six Taichi wrappers are stacked, one per revenue threshold from 0.01 to 0.5, each with
        // its own key and event name.
        if (hasFirebase) {
            listOf(
                Triple(
                    "total",
                    "Total_Ads_Revenue_01",
                    0.1f
                ), Triple(
                    "total001",
                    "Total_Ads_Revenue_001",
                    0.01f
                ), Triple(
                    "total005",
                    "Total_Ads_Revenue_005",
                    0.05f
                ), Triple(
                    "total02",
                    "Total_Ads_Revenue_02",
                    0.2f
                ), Triple(
                    "total03",
                    "Total_Ads_Revenue_03",
                    0.3f
                ), Triple(
                    "total05",
                    "Total_Ads_Revenue_05",
                    0.5f
                )
            ).also {
                val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
                if (!adsRevenueNotTracks.contains("taichi")) {
                    it.forEach { (key, eventName, revenue) ->
                        listener =
                            TaichiRevenueWrapAdListener(
                                listener,
                                activity,
                                firebaseAnalytics,
                                key,
                                eventName,
                                revenue
                            )
                    }
                }
                if (!adsRevenueNotTracks.contains("aro")) {
                    listener = ARORevenueWrapAdListener(listener, firebaseAnalytics)
                }
            }
        }
        // The Adjust wrapper needs an Adjust id; the TikTok wrapper below needs both app id and
        // key, and takes the country code from the AppLovin configuration.
        if (!adsRevenueNotTracks.contains("adjust") && getSdkXString("sdkX_adjustId").isValid()) {
            listener = AdjustRevenueWrapAdListener(listener)
            // The install referrer goes to Adjust once per install.
            if (!prefs(activity).getBoolean("checkedInstallReferrer", false)) {
                safeRun(action = InstallReferrerStarter(activity))
            }
        }
        if (!adsRevenueNotTracks.contains("adsurge")) {
            listener = AdSurgeWrapAdListener(listener)
        }
        if (!adsRevenueNotTracks.contains("tiktok") && getSdkXString("sdkX_tt_appId").isValid() && getSdkXString(
                "sdkX_tt_ak"
            ).isValid()
        ) {
            listener =
                TiktokRevenueWrapAdListener(
                    AppLovinSdk.getInstance(activity).configuration.countryCode,
                    listener
                )
        }

        val amazonAppId: String? =
            getSdkXString("sdkX_amazon_appId").takeIf { it.isValid() }
        var amazonBannerId: String? =
            getSdkXString("sdkX_amazon_bannerId").takeIf { it.isValid() }
        val amazonBannerId2: String? =
            getSdkXString("sdkX_amazon_bannerId2").takeIf { it.isValid() }

        // Amazon is set up only when both the app id and a banner id are valid; the first block
        // given to safeRun clears amazonBannerId so BannerAd gets none.
        val amazonInit = amazonAppId != null && amazonBannerId != null
        var useAmazonBannerId2 = false
        if (amazonInit) {
            safeRun({
                amazonBannerId = null
            }) {
                if (isTest()) {
                    AdRegistration.enableTesting(true)
                    AdRegistration.enableLogging(true)
                }
                //SDK Initialization
                AdRegistration.getInstance(amazonAppId, activity)

                AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))

                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
                // On tablets the second Amazon banner id replaces the first when set, and BannerAd
                // is told through useAmazonBannerId2.
                if (AppLovinSdkUtils.isTablet(activity) && !TextUtils.isEmpty(amazonBannerId2)) {
                    useAmazonBannerId2 = true
                    amazonBannerId = amazonBannerId2
                }
            }
        }


        //video
        val videoId = getSdkXString("sdkX_videoId")
        // With eCPM layers both rewarded instances use the same unit, the second carrying the
        // layers; without layers a second one comes only from sdkX_videoId2 under double load.
        if (videoId.isValid() && !disableAds.contains(AdType.VIDEO)) {
            rewardedAd = RewardedAd(activity, videoId, listener)
            if (videoEcpmLayers.isNotEmpty()) {
                rewardedAd2 = RewardedAd(activity, videoId, listener, videoEcpmLayers)
            }
        }
        if (videoEcpmLayers.isEmpty()) {
            getSdkXString("sdkX_videoId2").takeIf { it.isValid() }
                ?.takeIf { !disableAds.contains(AdType.VIDEO) }
                ?.takeIf { isDoubleLoadAd }?.also {
                    rewardedAd2 = RewardedAd(activity, it, listener)
                }
        }

        //interstitial
        val interstitialId = getSdkXString("sdkX_interstitialId")
        // Interstitials follow the same two paths as rewarded video.
        if (interstitialId.isValid() && !disableAds.contains(AdType.INTERSTITIAL)) {
            interstitialAd = InterstitialAd(activity, interstitialId, listener)
            if (interstitialEcpmLayers.isNotEmpty()) {
                interstitialAd2 =
                    InterstitialAd(activity, interstitialId, listener, interstitialEcpmLayers)
            }
        }
        if (interstitialEcpmLayers.isEmpty()) {
            getSdkXString("sdkX_interstitialId2").takeIf { it.isValid() }
                ?.takeIf { !disableAds.contains(AdType.INTERSTITIAL) }
                ?.takeIf { isDoubleLoadAd }?.also {
                    interstitialAd2 = InterstitialAd(activity, it, listener)
                }
        }

        //banner
        val bannerId = getSdkXString("sdkX_bannerId")
        if (bannerId.isValid() && !disableAds.contains(AdType.BANNER)) {
            bannerAd =
                BannerAd(
                    activity,
                    bannerId,
                    amazonBannerId,
                    useAmazonBannerId2,
                    listener
                )
        }

        //splash
        if (!disableAds.contains(AdType.SPLASH)) {
            // Only the splash from sdkX_admob_splashId is loaded here; the MAX splash and hot
            // interstitial are created without a load call.
            val splashId = getSdkXString("sdkX_splashId")
            if (splashId.isValid()) {
                maxSplashAd = MaxSplashAd(activity, splashId, listener)
            }
            if (maxSplashAd == null) {
                getSdkXString("sdkX_hotInterstitialId").takeIf { it.isValid() }
                    ?.also { hotInterstitialAd = HotSplashAd(activity, it, listener) }
                getSdkXString("sdkX_admob_splashId").takeIf { it.isValid() }?.also {
                    splashAd = SplashAd(activity, it, listener).apply { loadAd() }
                }
            }
        }

        //native
        val nativeId = getSdkXString("sdkX_nativeId")
        if (nativeId.isValid() && !disableAds.contains(AdType.NATIVE)) {
            nativeAd = NativeAd(activity, nativeId, listener).apply { loadAd() }
        }

        //mrec
        val mrecId = getSdkXString("sdkX_mrecId")
        // The MREC is gated by the NATIVE entry of disableAds.
        if (mrecId.isValid() && !disableAds.contains(AdType.NATIVE)) {
            mrecAd = MrecAd(activity, mrecId, listener).apply { loadAd() }
        }

        // Loads run later on the main thread, so isInitComplete may already be true before any ad
        // has started loading.
        ContextCompat.getMainExecutor(activity).execute {
            rewardedAd?.loadAd()
            rewardedAd2?.loadAd()
            interstitialAd?.loadAd()
            interstitialAd2?.loadAd()
            bannerAd?.loadAd()

            // Replays a showBanner call that arrived before init, using the stored gravity.
            if (showBannerWhenInit) {
                showBannerWhenInit = false
                bannerAd?.show(bannerGravity)
            }
        }
        isInitComplete = true
    }

    /**
     * Applies the config now; while the remote fetch has not succeeded, it registers a callback
     * that reapplies it with createAdIfNeed so second instances can be added once remote values
     * arrive.
     */
    private fun updateConfig(activity: Activity): Boolean {
        updateConfigInternal(activity)
        return if (SdkX.isRemoteFetchSuccess) {
            true
        } else {
            SdkX.setRemoteFetchCallback {
                if (!frozenEcpmLayerUpdate) {
                    updateConfigInternal(activity, true)
                }
            }
            false
        }
    }

    /**
     * Handles three experiments: doubleLoadAd, interstitialReplace and ecpmLayers. Missing remote
     * values default to false for double loading and true for both replacement flags.
     */
    private fun updateConfigInternal(activity: Activity, createAdIfNeed: Boolean = false) {
        log("updateConfigInternal")
        if (extraFeature == "doubleLoadAd") {
            isDoubleLoadAd = getRemoteBoolean("isDoubleLoadAd") ?: false
            isHighValueInterstitialReplaceVideo =
                getRemoteBoolean("isHighValueInterstitialReplaceVideo") ?: true
            isInterstitialReplaceNotFillVideo =
                getRemoteBoolean("isInterstitialReplaceNotFillVideo") ?: true
            log("updateConfig isDoubleLoadAd:$isDoubleLoadAd isHighValueInterstitialReplaceVideo:$isHighValueInterstitialReplaceVideo isInterstitialReplaceNotFillVideo${isInterstitialReplaceNotFillVideo}")

            // Second instances are clones of the primary with the second unit id, loaded at once;
            // nothing is created if the primary is null or the second already exists.
            if (createAdIfNeed && isDoubleLoadAd) {
                getSdkXString("sdkX_videoId2").takeIf { rewardedAd2 == null && it.isValid() }
                    ?.let { rewardedAd?.clone(it) }?.also { ad -> ad.loadAd() }?.also {
                        rewardedAd2 = it
                    }
                getSdkXString("sdkX_interstitialId2").takeIf { interstitialAd2 == null && it.isValid() }
                    ?.let { interstitialAd?.clone(it) }?.also { ad -> ad.loadAd() }?.also {
                        interstitialAd2 = it
                    }
            }
        } else if (extraFeature == "interstitialReplace") {
            isHighValueInterstitialReplaceVideo =
                getRemoteBoolean("isHighValueInterstitialReplaceVideo") ?: true
            isInterstitialReplaceNotFillVideo =
                getRemoteBoolean("isInterstitialReplaceNotFillVideo") ?: true
            log("updateConfig isHighValueInterstitialReplaceVideo:$isHighValueInterstitialReplaceVideo isInterstitialReplaceNotFillVideo${isInterstitialReplaceNotFillVideo}")
        } else if (extraFeature == "ecpmLayers") {
            // Each entry is "eCPM:adUnitId", e.g. "12.5:abc" becomes Pair(12.5, "abc") and adds
            // abc to the ids sent to AppLovin.
            val videoLayerStr = SdkX.getOnlineParamInternal("videoEcpmLayers")
            val disableAdUnitIds = arrayListOf<String>()
            val disableAutoRetryAdFormats = arrayListOf<MaxAdFormat>()
            if (!TextUtils.isEmpty(videoLayerStr)) {
                safeRun {
                    val array = JSONArray(videoLayerStr)
                    for (i in 0 until array.length()) {
                        val layer = array.getString(i)
                        val (key, value) = layer.split(":")
                        val pair = Pair(key.trim().toDouble(), value.trim())
                        videoEcpmLayers.addIfAbsent(pair)
                        disableAdUnitIds.add(pair.second)
                    }
                    // Once any layer exists, the main video unit is also listed and rewarded auto
                    // retry is turned off.
                    if (array.length() > 0) {
                        getSdkXString("sdkX_videoId").takeIf { it.isValid() }
                            ?.also { disableAdUnitIds.add(it) }
                        disableAutoRetryAdFormats.add(MaxAdFormat.REWARDED)
                    }
                }
            }

            val interstitialLayerStr = SdkX.getOnlineParamInternal("interstitialEcpmLayers")
            if (!TextUtils.isEmpty(interstitialLayerStr)) {
                safeRun {
                    val array = JSONArray(interstitialLayerStr)
                    for (i in 0 until array.length()) {
                        val layer = array.getString(i)
                        val (key, value) = layer.split(":")
                        val pair = Pair(key.trim().toDouble(), value.trim())
                        interstitialEcpmLayers.addIfAbsent(pair)
                        disableAdUnitIds.add(pair.second)
                    }
                    if (array.length() > 0) {
                        getSdkXString("sdkX_interstitialId").takeIf { it.isValid() }
                            ?.also { disableAdUnitIds.add(it) }
                        disableAutoRetryAdFormats.add(MaxAdFormat.INTERSTITIAL)
                    }
                }
            }

            // Both extra parameters are comma-joined, e.g. layer ids a and b plus main unit m give
            // "a,b,m"; formats use their labels.
            val settings = AppLovinSdk.getInstance(activity).settings
            if (disableAdUnitIds.isNotEmpty()) {
                settings.setExtraParameter("disable_b2b_ad_unit_ids", disableAdUnitIds.joinToString(","))
            }
            if (disableAutoRetryAdFormats.isNotEmpty()) {
                settings.setExtraParameter("disable_auto_retry_ad_formats", disableAutoRetryAdFormats.joinToString(",") { it.label })
            }

            // Layered copies are made only from an existing primary and only when no second
            // instance exists yet.
            if (createAdIfNeed) {
                if (rewardedAd2 == null) {
                    val rewarded = rewardedAd
                    if (videoEcpmLayers.isNotEmpty() && rewarded != null) {
                        rewardedAd2 = rewarded.clone(ecpmLayers = videoEcpmLayers).also { it.loadAd() }
                    }
                }
                if (interstitialAd2 == null) {
                    val interstitial = interstitialAd
                    if (interstitialEcpmLayers.isNotEmpty() && interstitial != null) {
                        interstitialAd2 =
                            interstitial.clone(ecpmLayers = interstitialEcpmLayers).also { it.loadAd() }
                    }
                }
            }
        }
    }

    /**
     * Replaces the target inside the holder, so wrappers already created keep working with the new
     * listener.
     */
    override fun setAdListener(adListener: AdListener) {
        holderListener.adListener = adListener
    }

    /**
     * For VIDEO the three replacement flags are reset and then recomputed; showAd reads
     * showFakeHighValueInterstitial from here, so the fake replacement happens only when
     * hasAd(VIDEO) ran first.
     */
    override fun hasAd(type: AdType): Boolean {
        if (!isInitComplete || disableAds.contains(type)) return false
        when (type) {
            AdType.VIDEO -> {
                isLastHighValueInterstitialReplaceVideo = false
                isReplaceNotFillVideoToInterstitial = false
                showFakeHighValueInterstitial = false
                // Either rewarded instance counts once it is loaded.
                var curVideoHasAd = maxEcpmAd(rewardedAd, rewardedAd2)?.isLoaded() ?: false
                // Not-filled replacement: with no loaded video, a loaded higher-eCPM interstitial
                // counts as available and isReplaceNotFillVideoToInterstitial records it.
                if (isInterstitialReplaceNotFillVideo && !curVideoHasAd) {
                    curVideoHasAd = maxEcpmAd(
                        interstitialAd, interstitialAd2
                    )?.isLoaded() ?: false
                    if (curVideoHasAd) {
                        isReplaceNotFillVideoToInterstitial = true
                        return true
                    }
                }
                if (isHighValueInterstitialReplaceVideo) {
                    val videoAd = maxEcpmAd(rewardedAd, rewardedAd2)
                    val interstitialAd = maxEcpmAd(interstitialAd, interstitialAd2)
                    // With ratio 0.3, about 30 percent of calls set the fake flag, letting a
                    // loaded interstitial stand in even when it ranks below the video.
                    if (fakeHighValueInterstitialRatio > 0f) {
                        showFakeHighValueInterstitial =
                            Math.random() < fakeHighValueInterstitialRatio
                    }
                    // Ranks with BaseAd's comparison operator; true is returned here even if the
                    // video itself is not loaded.
                    if (interstitialAd?.isLoaded() == true && (videoAd != null && interstitialAd > videoAd || showFakeHighValueInterstitial)) {
                        isLastHighValueInterstitialReplaceVideo = true
                        return true
                    }

                }
                return curVideoHasAd
            }
            // Either interstitial counts once it is loaded; showAd shows the higher-eCPM one
            // through maxEcpmAd.
            AdType.INTERSTITIAL -> return maxEcpmAd(interstitialAd, interstitialAd2)?.isLoaded() ?: false
            AdType.BANNER -> return bannerAd?.isLoaded() ?: false
            // The MAX splash decides alone when it exists; otherwise the other splash is checked.
            AdType.SPLASH -> return maxSplashAd?.isLoaded() ?: splashAd?.isLoaded() ?: false
            // The MREC is checked only when no native ad exists.
            AdType.NATIVE -> return nativeAd?.isLoaded() ?: mrecAd?.isLoaded() ?: false
        }
        return false
    }

    /**
     * Disabled types fail at once; before init only a banner request is remembered, and other
     * types return without invoking the callback.
     */
    override fun showAd(type: AdType, callback: ((AdResult) -> Unit)?) {
        if (disableAds.contains(type)) {
            callback?.invoke(AdResult.FAIL)
            return
        }
        if (!isInitComplete) {
            if (type == AdType.BANNER) {
                showBannerWhenInit = true
            }
            return
        }
        val ad = when (type) {
            AdType.VIDEO -> {
                extraFeature?.takeIf { it.isNotEmpty() }?.also {
                    log("showVideo showFakeHighValueInterstitial:${showFakeHighValueInterstitial} isHighValueInterstitialReplaceVideo:${isHighValueInterstitialReplaceVideo} isInterstitialReplaceNotFillVideo:${isInterstitialReplaceNotFillVideo}")
                }
                // The fake flag is cleared before use so it applies to one show; a chosen
                // interstitial is marked with setTriggerRewardWhenClose(true), like every
                // interstitial standing in for a video.
                val fakeAd = if (showFakeHighValueInterstitial) {
                    showFakeHighValueInterstitial = false
                    maxEcpmAd(interstitialAd, interstitialAd2)?.takeIf { it.isLoaded() }?.also {
                        it.setTriggerRewardWhenClose(true)
                    }
                } else {
                    null
                }
                // Falls back to the regular video logic when no fake interstitial could be used
                fakeAd ?: run {
                    // A loaded video is replaced only by a loaded interstitial ranked above it
                    // when high-value replacement is on; an unloaded video is replaced by any
                    // loaded interstitial when not-filled replacement is on, otherwise the video
                    // itself is used.
                    val videoAd = maxEcpmAd(rewardedAd, rewardedAd2)
                    if (videoAd?.isLoaded() == true) {
                        if (isHighValueInterstitialReplaceVideo) {
                            maxEcpmAd(
                                interstitialAd, interstitialAd2
                            )?.takeIf { it > videoAd && it.isLoaded() }?.also {
                                it.setTriggerRewardWhenClose(true)
                            } ?: videoAd
                        } else {
                            videoAd
                        }
                    } else {
                        if (isInterstitialReplaceNotFillVideo) {
                            maxEcpmAd(
                                interstitialAd, interstitialAd2
                            )?.takeIf { it.isLoaded() }?.also {
                                it.setTriggerRewardWhenClose(true)
                            } ?: videoAd
                        } else {
                            videoAd
                        }
                    }
                }
            }
            AdType.INTERSTITIAL -> maxEcpmAd(
                interstitialAd, interstitialAd2
            )
            AdType.BANNER -> bannerAd
            AdType.SPLASH -> maxSplashAd ?: splashAd
            AdType.NATIVE -> nativeAd
        }
        // Only a missing wrapper fails here; a present but unloaded ad is passed its show with the
        // callback.
        if (ad == null) {
            callback?.invoke(AdResult.FAIL)
        } else {
            ad.show(callback)
        }
    }

    /**
     * Stores the gravity first so a request before init is replayed with it.
     */
    override fun showBanner(gravity: Int) {
        bannerGravity = gravity
        if (isInitComplete) {
            bannerAd?.show(gravity)
        } else {
            showBannerWhenInit = true
        }
    }

    /**
     * Also cancels a banner show pending from before init.
     */
    override fun hideBanner() {
        if (isInitComplete) {
            bannerAd?.hide()
        }
        showBannerWhenInit = false
    }

    override fun getBannerHeight(): Int {
        return bannerHeight
    }

    override fun showDebugger(activity: Activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger()
    }

    /**
     * A pending skip-once consumes one call. The parameter shadows the field, hence
     * Ads.firstLaunch: the launch call clears it and may wait with showDelay(3000) for an unloaded
     * ad, while later calls show only an already loaded ad and earlier calls show nothing.
     */
    fun showSplashIfAvailable(firstLaunch: Boolean = false) {
        if (disableAds.contains(AdType.SPLASH)) {
            return
        }
        if (getSkipSplashAdOnce()) {
            setSkipSplashAdOnce(false)
            return
        }
        maxSplashAd?.also { ad ->
            if (firstLaunch) {
                Ads.firstLaunch = false
            }
            if (!Ads.firstLaunch) {
                if (ad.isLoaded()) {
                    ad.show()
                } else if (firstLaunch) {
                    ad.showDelay(3000)
                }
            }
        } ?: splashAd?.also { ad ->
            if (firstLaunch) {
                Ads.firstLaunch = false
            }
            if (!Ads.firstLaunch) {
                if (ad.isLoaded()) {
                    ad.show()
                } else if (firstLaunch) {
                    ad.showDelay(3000)
                }
            }
        }

    }

    override fun showNative(params: NativeAdParams) {
        // A layoutId of 0 selects the MREC view, any other value the native ad.
        hasShowMrec = params.layoutId == 0
        log("showNative mrec:$hasShowMrec")
        if (hasShowMrec) {
            mrecAd?.show(params)
        } else {
            nativeAd?.show(params)
        }
    }

    override fun hideNative() {
        if (hasShowMrec) {
            mrecAd?.hide()
        } else {
            nativeAd?.hide()
        }
    }

    /**
     * Null disables every type; splash teardown runs for null or SPLASH, since only splash
     * wrappers are registered on the process lifecycle here.
     */
    override fun disableAd(type: AdType?) {
        if (type == null) {
            AdType.values().forEach { disableAds.add(it) }
            disableSplash()
        } else {
            disableAds.add(type)
            if (type == AdType.SPLASH) {
                disableSplash()
            }
        }
    }

    /**
     * Removes the MAX splash and hot interstitial from the process lifecycle before dropping them;
     * splashAd stays, but showSplashIfAvailable returns early once SPLASH is disabled.
     */
    private fun disableSplash() {
        maxSplashAd?.also {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(it)
        }
        maxSplashAd = null
        hotInterstitialAd?.also {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(it)
        }
        hotInterstitialAd = null
    }

    /**
     * Sets the stored flag that the next showSplashIfAvailable call consumes instead of showing.
     */
    override fun skipSplashAdOnce() {
        setSkipSplashAdOnce(true)
    }
}
