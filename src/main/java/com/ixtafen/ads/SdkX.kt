/*
 * Sets up consent, ads, attribution and analytics SDKs at app start, then routes events, user
 * properties and UI requests to the right SDK. init runs from the Application. It reads config
 * strings, configures and starts AppLovin MAX (with or without its consent flow), then analytics,
 * Adjust and TikTok. It starts the ad card and purchase verifier either at once or after consent.
 * launchFlow later runs the launch actions in order; only when all pass does it finish deferred
 * init, start ads, flush cached events and report success. Events sent before an endpoint is ready
 * wait in cacheEvents until firePendingAnalyseEvents replays them.
 */
package com.ixtafen.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.core.net.toUri
import androidx.fragment.app.FragmentActivity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AndroidIdUtil
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.ixtafen.ad.card.IxtafenAdCard
import com.ixtafen.dialog.rate.IxtafenRateDialog
import com.ixtafen.feedback.Feedback
import com.ixtafen.lib.core.IxtafenCore
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.dialog.SchoolAgeDialog
import com.ixtafen.policy.interf.OnPrivatePolicyClickListener
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.LaunchAction
import com.ixtafen.sdkx.Purchase
import com.ixtafen.sdkx.SdkXComponent
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.EventName
import com.tiktok.appevents.base.TTBaseEvent
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.yifants.sdk.purchase.GIAPConfig
import com.yifants.sdk.purchase.VerifyHelper
import org.json.JSONTokener
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Process-wide singleton whose lateinit fields app and applovinSdk are assigned only in init, so
 * init must run before any UMENG or AXON tracking touches them.
 */
object SdkX : SdkXComponent {
    /**
     * Set true only inside the AppLovin initialization callback; the launch flow reads it to
     * choose between calling Ads.init now or parking it in pendingAction.
     */
    @Volatile
    var isApplovinInited = false
    /**
     * Set once Remote Config fetchAndActivate succeeds; setRemoteFetchCallback uses it to decide
     * between calling back at once and storing the callback.
     */
    @Volatile
    var isRemoteFetchSuccess = false
    @Volatile
    private var isUmengInited = false
    /**
     * Starts true, so trackEvent sends ADJUST events straight to Adjust.trackEvent instead of
     * caching them.
     */
    @Volatile
    private var isAdjustInited = true
    /**
     * Read from the sdkX_max_cmp config string. When true, consent goes through the MAX terms and
     * privacy flow instead of the EwPolicySDK dialog, and policy and terms links open as URLs.
     */
    @Volatile
    private var isUsingMaxCMP = false
    @Volatile
    private var hasUmeng = false
    @Volatile
    private var isAdCardInited = false
    /**
     * True when the MAX consent flow was still pending at init. runSequence then starts YF,
     * replays cached YF events and starts TikTok tracking only at the end of a successful launch.
     */
    @Volatile
    private var initYFWhenLaunchComplete = false
    private lateinit var app: Application
    private lateinit var applovinSdk: AppLovinSdk
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Reported to the launch callback on success; it holds the last action of the most recent
     * non-empty action list.
     */
    private var lastLaunchAction = LaunchAction.SHOW_POLICY
    /**
     * One-shot listener for the first successful Remote Config fetch; it is cleared after it runs.
     */
    private var fetchCallback: (() -> Unit)? = null
    /**
     * Set only by the EwPolicySDK branch of showPolicy, which runs deferInit itself, so
     * runSequence must not repeat the full deferInit.
     */
    private var isDeferInited: Boolean = false
    private var showSplash = true
    /**
     * Single slot run once and cleared by the AppLovin init callback; each new assignment replaces
     * the previous action.
     */
    var pendingAction: (() -> Unit)? = null
    /**
     * Default store name, replaced by the APP_STORE manifest meta-data when present.
     */
    private var channel = "Google Play"

    /**
     * Copy-on-write list, so firePendingAnalyseEvents can filter and remove entries while other
     * threads append without a ConcurrentModificationException.
     */
    private val cacheEvents = CopyOnWriteArrayList<CacheEvent>()

    fun init(context: Application) {
        app = context

        readSdkxStrings(context)

        context.registerNetworkCallback()

        // metaData can be null, and the key may be missing; in either case the chain stops and
        // channel keeps its default.
        context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            ?.takeIf { it.containsKey("APP_STORE") }
            ?.also {
                channel = it["APP_STORE"].toString()
                setExtraOverseaChannel(channel)
            }

        // String.toBoolean is true only for "true" in any letter case; an empty or other value
        // leaves the MAX consent flow off.
        isUsingMaxCMP = "sdkX_max_cmp".sdkXString.toBoolean()
        hasUmeng = "sdkX_umengId".sdkXString.isValid()

        AppLovinSdk.getInstance(context).also { sdk ->
            applovinSdk = sdk
            sdk.settings
                .apply {
                    // The creative debugger stays on only in test builds; verbose logging is on
                    // for test or loggable builds.
                    if (!isTest()) {
                        setCreativeDebuggerEnabled(false)
                    }
                    if (isTest() || isLoggable()) {
                        setVerboseLogging(true)
                    }
                }.apply {
                    // The policy URI is always set when the MAX consent flow is on. The terms URI
                    // is set only when sdkX_terms_url is valid, so the flow can run without a
                    // terms link.
                    if (isUsingMaxCMP) {
                        termsAndPrivacyPolicyFlowSettings.isEnabled = true
                        termsAndPrivacyPolicyFlowSettings.privacyPolicyUri =
                            "sdkX_policy_url".sdkXString.toUri()
                        "sdkX_terms_url".sdkXString.takeIf { s -> s.isValid() }
                            ?.let {
                                termsAndPrivacyPolicyFlowSettings.termsOfServiceUri =
                                    it.toUri()
                            }
                        // Test builds force GDPR geography so the consent flow shows on any
                        // device.
                        if (isTest()) {
                            termsAndPrivacyPolicyFlowSettings.debugUserGeography =
                                AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR
                            // A non-blank system property wins. Otherwise the Android ID is
                            // MD5-hashed to 32 uppercase hex digits, with %032X restoring leading
                            // zeros the BigInteger drops. If every attempt throws, the raw Android
                            // ID is used unchanged.
                            getSystemProperty("debug.ixtafen.test_device_hash")
                                .trim()
                                .ifEmpty {
                                    // Hash the Android ID as the test device id, retrying up to three times
                                    var retryCount = 0
                                    var deviceId = AndroidIdUtil.getAndroidId(context)
                                    while (true) {
                                        var hashed = false
                                        safeRun {
                                            val md5 = MessageDigest.getInstance("MD5")
                                            md5.update(deviceId.toByteArray(Charsets.UTF_8))
                                            deviceId = String.format("%032X", BigInteger(1, md5.digest()))
                                            hashed = true
                                        }
                                        // With retryCount counting failures, the loop makes at
                                        // most four attempts in all: tries at retryCount 0, 1, 2
                                        // and 3, breaking on success or after the fourth failure.
                                        if (hashed || retryCount >= 3) break
                                        retryCount++
                                    }
                                    log("test device hash:$deviceId retryCount:$retryCount")
                                    deviceId
                                }
                                .takeIf { it.isNotEmpty() }
                                ?.also { deviceId ->
                                    setExtraParameter("google_test_device_hashed_id", deviceId)
                                }
                        }
                    }
                }


            // True only when MAX consent is used and isAcceptPolicy2 has not been stored yet.
            // showPolicy stores that flag after the first completed AppLovin init, so later
            // launches take the immediate path.
            val initializeCMP =
                isUsingMaxCMP && !context.prefs().getBoolean("isAcceptPolicy2", false)
            initYFWhenLaunchComplete = initializeCMP
            sdk.initialize(
                AppLovinSdkInitializationConfiguration
                    .builder("YOUR_APPLOVIN_SDK_KEY")
                    .setMediationProvider("max")
                    .setExceptionHandlerEnabled(false)
                    .apply {
                        // A null result from resolveAdIds leaves the builder's ad unit list unset;
                        // a non-empty debug property registers one test advertising id.
                        resolveAdIds(context)?.also { setAdUnitIds(it) }
                        getSystemProperty("debug.ixtafen.test_device_id")
                            .takeIf { it.isNotEmpty() }
                            ?.also { setTestDeviceAdvertisingIds(mutableListOf(it)) }
                    }
                    .build()
            ) { configuration ->
                if (initializeCMP) initRemovableComponent(context)
                // The callback fires after any consent flow, so with consent pending the ad card
                // and verifier start just before this. DMA tracking gets true only for users in
                // the GDPR geography.
                trackGoogleDMA(
                    context,
                    configuration.consentFlowUserGeography == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR
                )
                // The flag is set before pendingAction runs. A queued showPolicy action finishes
                // the launch sequence, and runSequence then sees AppLovin ready and calls Ads.init
                // directly instead of queuing again.
                isApplovinInited = true
                pendingAction?.invoke()
                pendingAction = null
                // Restricting the broadcast to this package keeps it inside the app.
                context.sendBroadcast(Intent("APPLOVIN_INITIALIZED").apply {
                    `package` = context.packageName
                })
                log("AppLovinSdk inited")
            }

            // YF is left out while consent is still pending; the initialization callback above
            // starts it once the user has passed the consent flow.
            initAnalysis(context, readOaid = false, supportMultipleActivity = true, enableYF = !initializeCMP)

            if (isLoggable() || isTest()) {
                GIAPConfig.setDebugAble(true)
            }

            initAdjust(context)

            // With no consent pending, the ad card and verifier start right away; otherwise the
            // AppLovin init callback starts them.
            if (!initializeCMP) {
                initRemovableComponent(context)
            }

            // When consent is pending, TikTok auto start is disabled, and runSequence calls
            // startTrack after the launch completes.
            initTtIfNeed(context, delay = initializeCMP)
        }
    }

    private fun initTtIfNeed(context: Context, delay: Boolean) {
        val ttAppId = "sdkX_tt_appId".sdkXString
        val ttAk = "sdkX_tt_ak".sdkXString
        // TikTok is configured only when both the app id and the access key are valid; a missing
        // one skips initialization.
        if (ttAppId.isValid() && ttAk.isValid()) {
            TikTokBusinessSdk.TTConfig(context, ttAk)
                .setAppId(context.packageName)
                .setTTAppId(ttAppId)
                .also {
                    if (isTest()) {
                        it.openDebugMode()
                        it.setLogLevel(TikTokBusinessSdk.LogLevel.DEBUG)
                    }
                    if (delay) it.disableAutoStart()
                }.also {
                    TikTokBusinessSdk.initializeSdk(
                        it,
                        object : TikTokBusinessSdk.TTInitCallback {
                            override fun success() {
                                log("TikTokBusinessSdk.initializeSdk success")
                            }

                            override fun fail(code: Int, msg: String?) {
                                log("TikTokBusinessSdk.initializeSdk fail, code:$code msg:$msg")
                            }
                        }
                    )
                }
        }
        TikTokBusinessSdk.trackTTEvent(EventName.LOGIN)
    }

    override fun launchFlow(
        activity: FragmentActivity,
        actions: List<LaunchAction>?,
        callback: (LaunchAction, passed: Boolean) -> Unit
    ) {
        launchFlowInternal(activity, actions, callback)
    }

    override fun launchFlow(
        activity: AppCompatActivity,
        actions: List<LaunchAction>?,
        callback: (LaunchAction, passed: Boolean) -> Unit
    ) {
        // AppCompatActivity is a FragmentActivity, so both overloads share one implementation.
        launchFlowInternal(activity, actions, callback)
    }

    /**
     * A null action list means only the policy step. An empty list runs no steps and goes straight
     * to completion, reporting the previous lastLaunchAction. Only SHOW_POLICY does work; every
     * other mapped action passes at once.
     */
    private fun launchFlowInternal(
        activity: FragmentActivity,
        actions: List<LaunchAction>?,
        callback: (LaunchAction, passed: Boolean) -> Unit
    ) {
        setCurrentActivity(activity)
        val launchActions = actions ?: listOf(LaunchAction.SHOW_POLICY)
        val launchActionMap = mapOf(
            LaunchAction.CHECK_PERMISSIONS to this::skipAction,
            LaunchAction.SHOW_POLICY to this::showPolicy,
            LaunchAction.LOGIN to this::skipAction,
            LaunchAction.CHECK_REAL_NAME to this::skipAction,
            LaunchAction.CHECK_GAME_TIME to this::skipAction
        )
        if (launchActions.isNotEmpty()) lastLaunchAction = launchActions.last()

        // Firebase Analytics is created only when the google_app_id resource is valid. Otherwise
        // firebaseAnalytics stays null, Remote Config reads return "" and FIREBASE events are
        // dropped.
        safeRun {
            val appId = StringResourceValueReader(activity).getString("google_app_id")
            if (appId.isValid()) firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        }
        Ads.preInit(activity)
        // The actions are paired with their LaunchAction so that a failing step can be reported by
        // name.
        runSequence(launchActions.map { launchActionMap[it]!! to it }, 0, activity, callback)
    }

    override fun getChannel(): String {
        return channel
    }

    /**
     * Keys with the sdkXInternal_ prefix are answered by getExtra. An empty remote value for
     * either eCPM layer key freezes eCPM layer updates in Ads.
     */
    override fun getOnlineParam(key: String): String {
        return if (key.startsWith("sdkXInternal_")) {
            getExtra(key)
        } else {
            getOnlineParamInternal(key).also {
                if ((key == "videoEcpmLayers" || key == "interstitialEcpmLayers") && it.isEmpty())
                    Ads.frozenEcpmLayerUpdate = true
            }
        }
    }

    /**
     * Returns "" whenever Firebase was not set up in the launch flow, without touching Remote
     * Config.
     */
    internal fun getOnlineParamInternal(key: String): String {
        return if (firebaseAnalytics == null) "" else FirebaseRemoteConfig.getInstance().getString(key)
    }

    /**
     * For the initWithFeature prefix, the feature name is the text after the last underscore, e.g.
     * "sdkXInternal_initWithFeature_banner" gives "banner". The work is posted to the UI thread,
     * and "" is returned at once.
     */
    override fun getExtra(key: String): String {
        if (key == "sdkXInternal_isReplaceNotFillVideoToInterstitial") {
            return Ads.isReplaceNotFillVideoToInterstitial.toString()
        } else if (key == "sdkXInternal_isHighValueInterstitialReplaceVideo") {
            return Ads.isLastHighValueInterstitialReplaceVideo.toString()
        } else if (key.startsWith("sdkXInternal_initWithFeature")) {
            getCurrentActivity().runOnUiThread {
                Ads.initWithFeature(getCurrentActivity(), key.split("_").last())
            }
        }
        return ""
    }

    /**
     * Chains the steps through their callbacks rather than a loop, so an asynchronous step such as
     * a dialog or a queued pendingAction resumes the chain later. A failing step ends the chain
     * and reports that step with false.
     */
    private fun runSequence(
        actions: List<Pair<(FragmentActivity, (Boolean) -> Unit) -> Unit, LaunchAction>>,
        idx: Int,
        activity: FragmentActivity,
        callback: (action: LaunchAction, passed: Boolean) -> Unit
    ) {
        if (idx < actions.size) {
            actions[idx].first(activity) { passed ->
                if (passed) {
                    runSequence(actions, idx + 1, activity, callback)
                } else {
                    callback(actions[idx].second, false)
                }
            }
        } else {
            // After the EwPolicySDK path has already deferred init, only Ads.init remains, and
            // only if AppLovin is ready.
            if (isDeferInited) {
                if (isApplovinInited) {
                    Ads.init(activity)
                }
            } else {
                deferInit(activity, initFirstPart = true, initAll = true)
            }
            // Example: on a launch where the policy was accepted but AppLovin is still starting,
            // Ads.init is queued here and runs in the AppLovin callback.
            if (!isApplovinInited) {
                pendingAction = { Ads.init(activity) }
            }
            Ads.firstLaunch = false
            // Consent was pending at init, so YF, its cached events and TikTok tracking start only
            // now that the user has passed every launch step.
            if (initYFWhenLaunchComplete) {
                initYF(activity)
                firePendingAnalyseEvents(EventEndPoint.YF)
                if ("sdkX_tt_appId".sdkXString.isValid() && "sdkX_tt_ak".sdkXString.isValid()) {
                    TikTokBusinessSdk.startTrack()
                }
            }
            trackAutoEventIfNeed(activity)
            callback(lastLaunchAction, true)
        }
    }

    /**
     * Has two halves. The first starts the Remote Config fetch, which needs Firebase. The second
     * initializes Umeng, replays Umeng events and starts ads if AppLovin is ready. (true, false)
     * runs the first, (false, false) the second, and initAll runs both.
     */
    private fun deferInit(
        activity: FragmentActivity,
        initFirstPart: Boolean,
        initAll: Boolean = false
    ) {
        if (firebaseAnalytics != null && (initAll || initFirstPart)) {
            // Remote Config refetches at most once per 3600 seconds, which is one hour.
            FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(
                FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600L)
                    .build()
            )
            FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnSuccessListener {
                isRemoteFetchSuccess = true
                fetchCallback?.invoke()
                fetchCallback = null
            }
        }
        if (initAll || !initFirstPart) {
            initUmeng(activity)
            firePendingAnalyseEvents(EventEndPoint.UMENG)
            if (isApplovinInited) Ads.init(activity)
        }
    }

    /**
     * Holds one callback only: a second call before the fetch succeeds replaces the first one.
     */
    fun setRemoteFetchCallback(callback: () -> Unit) {
        if (isRemoteFetchSuccess) {
            callback()
        } else {
            fetchCallback = callback
        }
    }

    /**
     * In the MAX branch the step passes at once if AppLovin is ready (consent is then stored) or
     * consent was stored.
     * Otherwise it waits in pendingAction until AppLovin init, which follows the consent flow,
     * then stores isAcceptPolicy2 and passes. This branch never fails. The EwPolicySDK branch can
     * fail when the user exits.
     */
    internal fun showPolicy(activity: FragmentActivity, callback: (Boolean) -> Unit) {
        if (isUsingMaxCMP) {
            val isAcceptPrivatePolicy = activity.prefs().getBoolean("isAcceptPolicy2", false)
            if (isApplovinInited || isAcceptPrivatePolicy) {
                if (!isAcceptPrivatePolicy) activity.prefs().edit { putBoolean("isAcceptPolicy2", true) }
                callback(true)
            } else {
                pendingAction = {
                    activity.prefs().edit { putBoolean("isAcceptPolicy2", true) }
                    callback(true)
                }
            }
        } else {
            // Set on both paths below, since each runs deferInit itself.
            isDeferInited = true
            val isAcceptPrivatePolicy =
                EwPolicySDK.isAcceptedPrivatePolicy(activity) || activity.prefs()
                    .getBoolean("isAcceptPolicy", false)
            if (!isAcceptPrivatePolicy) {
                showSplash = false
                // Remote Config is fetched before the dialog; Umeng and ads start only after the
                // user accepts.
                deferInit(activity, initFirstPart = true, initAll = false)
                EwPolicySDK
                    .createPrivatePolicyDialog(activity)
                    .setPublishArea(2)
                    .setOnPrivatePolicyClickListener(object : OnPrivatePolicyClickListener {
                        override fun onAccept() {
                            activity.prefs().edit { putBoolean("isAcceptPolicy", true) }
                            deferInit(activity, initFirstPart = false, initAll = false)
                            callback(true)
                        }

                        // Exiting tells Umeng the policy was not granted, and the launch fails.
                        override fun onExit() {
                            UMConfigure.submitPolicyGrantResult(activity, false)
                            callback(false)
                        }
                    })
                    .show2(activity)
            } else {
                deferInit(activity, initFirstPart = true, initAll = true)
                callback(true)
            }
        }
    }

    internal fun skipAction(activity: FragmentActivity, callback: (Boolean) -> Unit) {
        callback(true)
    }

    /**
     * Endpoints that are not ready cache the call in cacheEvents, except FIREBASE, AXON and
     * TIKTOK, which send at once or drop.
     */
    override fun trackEvent(endPoint: EventEndPoint, key: String, params: Map<String, Any>?) {
        when (endPoint) {
            EventEndPoint.YF -> {
                if (isEventTrackerInited()) {
                    YFDataAgent.trackEvents(key, params)
                } else {
                    cacheEvents += CacheEvent(true, endPoint, key, params)
                }
            }

            EventEndPoint.ADJUST -> {
                if (isAdjustInited) {
                    val adjustEvent = AdjustEvent(key)
                    if (params != null) {
                        // Revenue is parsed as a Double in USD. Partner and callback values use
                        // "name@value", e.g. "level@5" adds parameter level=5; any pieces after a
                        // second @ are ignored.
                        if (params.containsKey("revenue")) adjustEvent.setRevenue(
                            params["revenue"].toString().toDouble(),
                            "USD"
                        )
                        if (params.containsKey("partner")) params["partner"].toString().split("@")
                            .let { adjustEvent.addPartnerParameter(it[0], it[1]) }
                        if (params.containsKey("callback")) params["callback"].toString()
                            .split("@")
                            .let { adjustEvent.addCallbackParameter(it[0], it[1]) }
                    }
                    Adjust.trackEvent(adjustEvent)
                } else {
                    cacheEvents += CacheEvent(true, endPoint, key, params)
                }
            }

            EventEndPoint.FIREBASE -> {
                firebaseAnalytics?.logEvent(
                    key,
                    if (params == null) Bundle() else bundleOf(*params.toList().toTypedArray())
                )
            }

            EventEndPoint.UMENG -> {
                // Without a configured Umeng id, UMENG events are neither sent nor cached.
                if (hasUmeng) {
                    if (isUmengInited) {
                        if (params.isNullOrEmpty()) {
                            MobclickAgent.onEvent(app, key)
                        } else {
                            MobclickAgent.onEventObject(app, key, params)
                        }
                    } else {
                        cacheEvents += CacheEvent(true, endPoint, key, params)
                    }
                }
            }

            // Uses applovinSdk, so this branch needs init to have run.
            EventEndPoint.AXON -> {
                if (params.isNullOrEmpty()) {
                    applovinSdk.eventService.trackEvent(key)
                } else {
                    applovinSdk.eventService.trackEvent(key, params)
                }
            }

            EventEndPoint.TIKTOK -> {
                // Without params, a key matching a standard EventName's text is sent as that
                // standard event; any other key is sent as a custom event.
                if (params.isNullOrEmpty()) {
                    EventName.entries
                        .find { it.toString() == key }
                        ?.also { TikTokBusinessSdk.trackTTEvent(it) }
                        ?: TikTokBusinessSdk.trackTTEvent(
                            TTBaseEvent.newBuilder(key)
                                .build()
                        )
                } else {
                    (
                            params["eventId"]
                                ?.let { TTBaseEvent.newBuilder(key, it.toString()) }
                                ?: TTBaseEvent.newBuilder(key)
                            ).also { builder ->
                            params
                                .toMutableMap()
                                .apply { remove("eventId") }
                                .onEach { (paramKey, paramValue) ->
                                    when (paramValue) {
                                        is String -> {
                                            // String values are parsed with jsonOrRaw; text that
                                            // is no JSON value goes as it is, a blank one not at all.
                                            paramValue.jsonOrRaw()?.let { v ->
                                                builder.addProperty(paramKey, v)
                                            }
                                        }

                                        else -> {
                                            builder.addProperty(paramKey, paramValue)
                                        }
                                    }
                                }
                        }.also { builder ->
                            TikTokBusinessSdk.trackTTEvent(builder.build())
                        }
                }
            }
        }
    }

    /**
     * Returns the parsed value when the whole string is a single JSON value, e.g. "42" gives a
     * number and "{\"a\":1}" a JSON object. Leftover text or a parse error gives the string itself;
     * blank input gives null.
     */
    private fun String.jsonOrRaw(): Any? {
        if (isBlank()) return null
        return try {
            val tokener = JSONTokener(this)
            val value = tokener.nextValue()
            if (tokener.nextClean() == '\u0000') value else this
        } catch (e: Exception) {
            this
        }
    }

    /**
     * YF properties are cached until the tracker is ready, and Firebase receives the value as a
     * string. Other endpoints ignore user properties.
     */
    override fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any) {
        when (endPoint) {
            EventEndPoint.YF -> {
                if (isEventTrackerInited()) {
                    yfSetUserProperty(key, value)
                } else {
                    cacheEvents += CacheEvent(false, endPoint, key, value = value)
                }
            }

            EventEndPoint.FIREBASE -> {
                firebaseAnalytics?.setUserProperty(key, value.toString())
            }

            EventEndPoint.ADJUST,
            EventEndPoint.UMENG,
            EventEndPoint.AXON,
            EventEndPoint.TIKTOK -> {
            }
        }
    }

    /**
     * With MAX consent the policy URL opens only if some activity can handle it; otherwise nothing
     * happens. Without MAX consent, the policy dialog is shown.
     */
    override fun showPrivatePolicy(activity: Activity) {
        if (isUsingMaxCMP) {
            Intent(Intent.ACTION_VIEW, "sdkX_policy_url".sdkXString.toUri()).run {
                (if (resolveActivity(activity.packageManager) == null) null else this)
                    ?.also { activity.startActivity(it) }
            }
        } else {
            showDialog(activity, true)
        }
    }

    override fun showTerms(activity: Activity) {
        // With MAX consent but no valid terms URL, this falls back to the terms dialog.
        if (isUsingMaxCMP && "sdkX_terms_url".sdkXString.isValid()) {
            Intent(Intent.ACTION_VIEW, "sdkX_terms_url".sdkXString.toUri()).run {
                (if (resolveActivity(activity.packageManager) == null) null else this)
                    ?.also { activity.startActivity(it) }
            }
        } else {
            showDialog(activity, false)
        }
    }

    /** The age-rating dialog of the policy library; onDismiss runs when it closes. */
    override fun showSchoolAgeDialog(activity: Activity, age: Int, onDismiss: () -> Unit) {
        val fragmentActivity = activity as? FragmentActivity ?: run {
            loge("activity is not FragmentActivity")
            return
        }
        SchoolAgeDialog.Builder(fragmentActivity).setAge(age)
            .setOnDismissListener { onDismiss() }
            .show()
    }

    override fun checkNetworkAvailable(activity: Activity): Boolean {
        return checkNetwork(activity)
    }

    /**
     * The ad card starts only when a valid ixtafen app id exists. isAdCardInited is set only after
     * IxtafenAdCard.init returns, so a throw leaves hasAdCard false and showAdCard inactive.
     */
    private fun initRemovableComponent(context: Context) {
        "sdkX_ixtafen_app_id".sdkXString.takeIf { it.isValid() }?.also { appId ->
            safeRun {
                if (isLoggable() || isTest()) {
                    IxtafenCore.setDebug(true)
                    IxtafenAdCard.setDebug(true)
                }
                IxtafenAdCard.init(context, appId, getChannel())
                isAdCardInited = true
                log("IxtafenAdCard inited")
            }
        }

        safeRun {
            VerifyHelper.getInstance().init(context)
        }
    }

    override fun hasAdCard(): Boolean {
        return isAdCardInited && IxtafenAdCard.hasAd(getCurrentActivity())
    }

    /**
     * Each parameter is copied into the ad card's global variables on the UI thread before show;
     * nothing happens before the card is initialized.
     */
    override fun showAdCard(eventParams: Map<String, Any>) {
        if (isAdCardInited) getCurrentActivity().runOnUiThread {
            eventParams.forEach { (key, value) ->
                IxtafenAdCard.setGlobalVariable(key, value)
            }
            IxtafenAdCard.show(getCurrentActivity())
        }
    }

    /**
     * Needs a FragmentActivity as the current activity plus both the ixtafen app id and secret;
     * otherwise it logs an error and returns. A null versionName is passed as "".
     */
    override fun showFeedback() {
        val activity = (getCurrentActivity() as? FragmentActivity) ?: run {
            loge("currentActivity is not FragmentActivity")
            return
        }
        val appId = "sdkX_ixtafen_app_id".sdkXString
        val appSecret = "sdkX_ixtafen_app_secret".sdkXString
        if (!appId.isValid() || !appSecret.isValid()) {
            loge("miss ixtafen_app_id or ixtafen_app_secret")
            return
        }
        val appVersion = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
        activity.runOnUiThread { Feedback.show(activity, appVersion, appId, appSecret) }
    }

    /**
     * Locale.ROOT keeps the lowercased type name the same on every device locale.
     */
    override fun verifyPurchase(purchase: Purchase) {
        VerifyHelper.getInstance().verifyPurchase(
            purchase.type.toString().lowercase(Locale.ROOT),
            purchase.skuId,
            purchase.price,
            purchase.priceMicros,
            purchase.currencyCode,
            purchase.orderId,
            purchase.purchaseToken,
            purchase.purchaseTime,
            null,
            null
        )
    }

    override fun showRateDialog(activity: Activity, isPublicRelease: Boolean, rateThreshold: Int, onRate: ((Int) -> Unit)?) {
        val fragmentActivity = activity as? FragmentActivity ?: run {
            loge("activity is not FragmentActivity")
            return
        }
        val appId = "sdkX_ixtafen_app_id".sdkXString
        val appSecret = "sdkX_ixtafen_app_secret".sdkXString
        if (!appId.isValid() || !appSecret.isValid()) {
            loge("miss ixtafen_app_id or ixtafen_app_secret")
            return
        }
        // The popup event goes to YF first and is cached if the tracker is not ready yet.
        trackEvent(EventEndPoint.YF, "popup_window", mapOf("popup_id" to "rate"))
        fragmentActivity.runOnUiThread {
            IxtafenRateDialog.Builder().also { builder ->
                if (rateThreshold >= 0) builder.setCustomProgress(rateThreshold)
            }.build(fragmentActivity, appId, appSecret, isPublicRelease)
                .setListener(RateDialogListener(onRate))
                .show()
        }
    }

    override fun showRateDialog(activity: Activity, isPublicRelease: Boolean) {
        showRateDialog(activity, isPublicRelease, -1)
    }

    /**
     * The package-qualified name calls the top-level function in com.ixtafen.ads, not this
     * override, which would recurse.
     */
    override fun getUniqueId(): String {
        return com.ixtafen.ads.getUniqueId()
    }

    /**
     * Marks the endpoint ready first so the replayed trackEvent and setUserProperty calls send
     * rather than cache again. The filtered snapshot is then removed, leaving entries for other
     * endpoints in place. Cached property entries always carry a value, which the !! relies on.
     */
    private fun firePendingAnalyseEvents(endPoint: EventEndPoint) {
        when (endPoint) {
            EventEndPoint.UMENG -> isUmengInited = true
            EventEndPoint.ADJUST -> isAdjustInited = true
            else -> {}
        }
        if (cacheEvents.isNotEmpty()) {
            cacheEvents
                .filter { it.endPoint == endPoint }
                .onEach {
                    if (it.isEvent) {
                        trackEvent(endPoint, it.key, it.params)
                    } else {
                        setUserProperty(endPoint, it.key, it.value!!)
                    }
                }
                .also { cacheEvents.removeAll(it.toSet()) }
        }
    }
}
