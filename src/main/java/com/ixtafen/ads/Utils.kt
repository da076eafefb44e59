/*
 * Holds the shared plumbing for the ads and analytics layer: configuration strings loaded from
 * resources, a cached network flag with listeners, and setup for Adjust, Umeng and YFDataAgent.
 * readSdkxStrings fills the string map first; every later step reads it through getSdkXString, and
 * an empty or "dummy" value makes that step skip its SDK. Network state flows from
 * registerNetworkCallback into isNetworkConnected, the listener list and networkExecutor's queue.
 * Adjust attribution that arrives before YF finishes init waits in adjustAttribution until
 * onInitSuccess sets isEventTrackerInited and reports it. The same ".ads" preferences hold
 * persisted IDs, one-time flags and the personalised-ads choice.
 */
package com.ixtafen.ads

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.text.TextUtils
import android.text.style.URLSpan
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustThirdPartySharing
import com.adjust.sdk.LogLevel
import com.adjust.sdk.imei.AdjustImei
import com.adjust.sdk.oaid.AdjustOaid
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.EwPolicySDK.PolicyAccount
import com.ixtafen.policy.dialog.PrivatePolicyDialog
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.R
import com.ixtafen.sdkx.sdkX
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack
import com.umeng.analytics.MobclickAgent
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.commonsdk.UMConfigure

import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

import kotlin.concurrent.thread

/**
 * Preference keys in the ".ads" file; setupUniqueId checks whether each is present, so each value
 * is generated once and then reused on every later launch.
 */
private const val UNIQUE_ID_KEY = "sdkx_uniqueId"
private const val UUID_KEY = "sdkx_uuid"

/**
 * Adds each observer in turn to the activity's lifecycle; an observer added after the activity has
 * moved on still receives the events up to the current state.
 */
internal fun addLifeCycleObservers(
    activity: AppCompatActivity,
    vararg observers: androidx.lifecycle.LifecycleObserver
) {
    val lifeCycle = activity.lifecycle
    observers.forEach { lifeCycle.addObserver(it) }
}

/**
 * Listeners are invoked by registerNetworkCallback's system callback with true on onAvailable and
 * false on onLost; the copy-on-write list lets a listener be added or removed while a dispatch is
 * iterating.
 */
internal fun addNetworkCallback(callback: (Boolean) -> Unit) {
    networkCallbacks.add(callback)
}

/**
 * Returns the cached flag rather than querying the system; when offline it also shows the policy
 * SDK's network dialog on the UI thread and still returns false, so the caller can stop its own
 * work.
 */
internal fun checkNetwork(activity: Activity): Boolean {
    if (!isNetworkConnected) {
        activity.runOnUiThread { EwPolicySDK.networkDialogBuilder(activity).show() }
    }
    return isNetworkConnected
}

/**
 * Each call adds a new LifecycleObserver instance to the process lifecycle, so every
 * readSdkxStrings call without skipExtraInit registers one more.
 */
private fun commonInit(context: Context) {
    ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleObserver())
}

internal fun String.isNotValid(): Boolean = !isValid()

/**
 * Case-sensitive check: "" and "dummy" are invalid, "Dummy" or "abc" are valid; since
 * getSdkXString returns "" for unknown names, an unconfigured key always counts as invalid.
 */
internal fun String.isValid(): Boolean = isNotEmpty() && this != "dummy"

/**
 * Compares case-insensitively with Locale.ROOT, so "1", "TRUE" and "On" all count as on; a failed
 * or unset property reads as "" and counts as off.
 */
private fun isOn(key: String): Boolean {
    return listOf("1", "true", "on").contains(getSystemProperty(key).lowercase(Locale.ROOT))
}

internal fun isXiaomiDevice(): Boolean {
    return Build.MANUFACTURER.lowercase() == "xiaomi"
}

internal fun log(msg: String, force: Boolean = false) {
    if (isLoggable || force) {
        Log.i("SdkX", msg)
    }
}

/**
 * Runs the action on a single editor, then either commits synchronously (the returned Boolean is
 * discarded) or applies asynchronously, which is the default.
 */
internal fun SharedPreferences.edit(
    commit: Boolean = false,
    action: SharedPreferences.Editor.() -> Unit
) {
    val editor = edit()
    action(editor)
    if (commit) {
        editor.commit()
    } else {
        editor.apply()
    }
}

internal fun loge(msg: String, force: Boolean = false) {
    if (isLoggable || force) {
        Log.e("SdkX", msg)
    }
}

/**
 * All SDK-owned flags live in this private ".ads" file, which is separate from the default shared
 * preferences read by trackGoogleDMA.
 */
internal fun prefs(context: Context): SharedPreferences =
    context.getSharedPreferences(".ads", Context.MODE_PRIVATE)

/**
 * Copies each listed resource string into sdkxStrings in list order; a name listed twice is simply
 * read twice, with the second read overwriting the first.
 */
internal fun readSdkxStrings(context: Context, skipExtraInit: Boolean = false) {
    val names =
        "sdkX_videoId,sdkX_interstitialId,sdkX_bannerId,sdkX_splashId,sdkX_nativeId,sdkX_appId,sdkX_appKey,sdkX_appSecret,sdkX_adLtvKey,sdkX_mediaId,sdkX_admobId,sdkX_facebookId,sdkX_umengId,sdkX_umengPushSecret,sdkX_adjustId,sdkX_easId,sdkX_splashDesc,sdkX_splashTitle,sdkX_videoBizId,sdkX_interstitialBizId,sdkX_bannerBizId,sdkX_splashBizId,sdkX_amazon_appId,sdkX_amazon_bannerId,sdkX_amazon_bannerId2,sdkX_hotInterstitialId,sdkX_admob_splashId,sdkX_mintegral_appId,sdkX_mintegral_appKey,sdkX_pangle_appId,sdkX_ixtafen_app_id,sdkX_account,sdkX_custom_account,sdkX_custom_email,sdkX_single_activity,sdkX_policy_checkbox,sdkX_initAdUnitIds,sdkX_anti_addiction,sdkX_max_cmp,sdkX_policy_url,sdkX_terms_url,sdkX_ads_revenue_not_track,sdkX_adjustTracker,sdkX_check_app_update,sdkX_facebookToken,sdkX_ixtafen_app_secret,sdkX_delay_init,sdkX_videoId2,sdkX_interstitialId2,sdkX_ad_debug_key,sdkX_reward_ids,sdkX_interstitial_ids,sdkX_mrecId,sdkX_tt_appId,sdkX_tt_ak,sdkX_max_admob,sdkX_admob_videoId,sdkX_admob_interstitialId,sdkX_admob_splashId,sdkX_admob_bannerId"
            .split(",")
    val reader = StringResourceValueReader(context)
    for (name in names) {
        sdkxStrings[name] = reader.getString(name)
    }
    // When single-activity mode is not configured, it is inferred by probing for game engine
    // classes, and the result is stored as "true" or "false" so initAnalysis can read it with
    // toBoolean.
    if (!sdkxStrings["sdkX_single_activity"]!!.isValid()) {
        // Game engines run in a single activity; detect them when not configured
        var isSingleActivity = false
        for (className in listOf(
            "com.unity3d.player.UnityPlayer",
            "org.cocos2dx.lib.Cocos2dxActivity",
            "org.egret.egretnativeandroid.EgretNativeAndroid",
            "org.godotengine.godot.GodotActivity"
        )) {
            // Class.forName throws when the engine is absent; safeRun swallows that, so the flag
            // becomes true only after a successful load, and the first hit ends the loop.
            safeRun {
                Class.forName(className)
                isSingleActivity = true
            }
            if (isSingleActivity) {
                break
            }
        }
        sdkxStrings["sdkX_single_activity"] = isSingleActivity.toString()
    }
    // Passing skipExtraInit = true reloads the strings without registering another process
    // lifecycle observer.
    if (!skipExtraInit) {
        commonInit(context)
    }
}

/**
 * Seeds the flag from the current active network, then listens to every network matched by a
 * default request; the flag stays up while any of them is available.
 */
internal fun registerNetworkCallback(context: Context) {
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    isNetworkConnected = connectivityManager.activeNetworkInfo?.isConnected == true
    connectivityManager.registerNetworkCallback(
        NetworkRequest.Builder().build(),
        object : ConnectivityManager.NetworkCallback() {
            private val available = mutableSetOf<Network>()

            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                available.add(network)
                isNetworkConnected = true
                // Listeners run on the thread on which the system delivers the callback, so they
                // cannot assume the main thread.
                networkCallbacks.forEach { it(true) }
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                available.remove(network)
                isNetworkConnected = available.isNotEmpty()
                if (!isNetworkConnected) networkCallbacks.forEach { it(false) }
            }
        })
}

internal fun removeNetworkCallback(callback: (Boolean) -> Unit) {
    networkCallbacks.remove(callback)
}

/**
 * Catches every Throwable, including Errors, prints the stack trace, logs only when isLoggable,
 * then runs the fallback; an exception thrown by the fallback itself is not caught.
 */
internal fun safeRun(fallback: () -> Unit = {}, action: () -> Unit) {
    try {
        action()
    } catch (e: Throwable) {
        e.printStackTrace()
        log("safeRun err:${e.message}")
        fallback()
    }
}

/**
 * On the first launch, uniqueId stays "" until Adjust's asynchronous adid callback fills it (with
 * a random UUID when adid is null or empty) and persists it. On later launches the stored value is
 * read synchronously. uuid is generated and persisted independently of Adjust.
 */
private fun setupUniqueId(context: Context) {
    val prefs = prefs(context)
    if (!prefs.contains(UNIQUE_ID_KEY)) {
        // The attribution query runs only on launches where no unique ID has been stored yet, and
        // it forwards network and tracker name to YF once.
        Adjust.getAttribution { attr ->
            if (attr != null) {
                YFDataAgent.trackAttributionUserOnce(attr.network, attr.trackerName)
            }
        }
        Adjust.getAdid { adid ->
            log("adjust adid $adid")
            uniqueId = if (adid.isNullOrEmpty()) UUID.randomUUID().toString() else adid
            sdkX.setUserProperty(EventEndPoint.YF, "adjust_id", uniqueId)
            prefs.edit {
                putString(UNIQUE_ID_KEY, uniqueId)
            }
        }
    } else {
        uniqueId = prefs.getString(UNIQUE_ID_KEY, "")!!
    }
    if (!prefs.contains(UUID_KEY)) {
        uuid = UUID.randomUUID().toString()
        prefs.edit {
            putString(UUID_KEY, uuid)
        }
    } else {
        uuid = prefs.getString(UUID_KEY, "")!!
    }
}

/**
 * For "Google Play" or the extra overseas channel, every URL span is replaced. A URL containing
 * "privacy" (case-insensitive) opens the privacy page in-app, otherwise a URL containing "terms"
 * opens the terms page, so privacy wins when both appear. Other channels keep the original spans.
 * The builder is shown in every case.
 */
internal fun PrivatePolicyDialog.Builder.show2(
    activity: Activity? = null,
    channel: String? = null,
) {
    val channel = channel ?: sdkX.channel
    if (channel in listOf("Google Play", extraOverseaChannel)) {
        replaceURLSpan { span ->
            val url = span.url
            object : URLSpan(url) {
                override fun onClick(widget: View) {
                    // Policy links are shown in-app, other links keep their default handling
                    val context = activity ?: widget.context
                    when {
                        url?.contains("privacy", true) == true -> showDialog(context, true, channel)
                        url?.contains("terms", true) == true -> showDialog(context, false, channel)
                        else -> span.onClick(widget)
                    }
                }
            }
        }
    }
    show()
}

internal fun showDialog(
    context: Context,
    isPrivate: Boolean,
    channel: String? = null
) {
    val channel = channel ?: sdkX.channel
    // Posts everything to the context's main executor, so the function can be called from any
    // thread and returns before the dialog exists.
    ContextCompat.getMainExecutor(context).execute {
        val view = FrameLayout(context)

        // For "zhibo", the host app's own ZhiboFullScreenDialog style is used when that resource
        // exists; getIdentifier returns 0 when it does not, which falls back to the library style.
        val dialog = if (channel == "zhibo") {
            val style = context.resources.getIdentifier(
                "ZhiboFullScreenDialog",
                "style",
                context.packageName
            ).takeIf { it != 0 } ?: R.style.SdkX_FullScreenDialog
            AppCompatDialog(context, style).apply {
                setContentView(view)
            }
        } else {
            AlertDialog.Builder(context, R.style.SdkX_FullScreenDialog).setView(view).create()
        }

        val web = WebView(context)
        // Content type 1 is requested for the privacy page and 2 for the terms page.
        val policyContent = EwPolicySDK.createPolicyContent(context)
            .setContentType(if (isPrivate) 1 else 2)

        val isOverseaAreas = channel in listOf("Google Play", extraOverseaChannel)
        // An explicit sdkX_account must exactly match a PolicyAccount constant name, because
        // valueOf throws IllegalArgumentException otherwise; it takes precedence over the custom
        // account and email pair.
        if (getSdkXString("sdkX_account").isValid()) {
            val account = PolicyAccount.valueOf(getSdkXString("sdkX_account"))
            policyContent.setPolicyAccount(account)
        } else if (getSdkXString("sdkX_custom_account").isValid()
            && getSdkXString("sdkX_custom_email").isValid()
        ) {
            policyContent.setPolicyAccount(
                if (isOverseaAreas) {
                    PolicyAccount.GP_IXTAFEN
                } else {
                    PolicyAccount.MAINLAND_CHINA
                }
            )
            if (isOverseaAreas) {
                policyContent.setCustomPolicyAccount(
                    getSdkXString("sdkX_custom_account"),
                    getSdkXString("sdkX_custom_email"),
                    false
                )
            } else {
                policyContent.setCustomPolicyAccount(
                    getSdkXString("sdkX_custom_account"),
                    getSdkXString("sdkX_custom_email"),
                    true
                )
            }
        } else {
            policyContent.setPolicyAccount(
                if (isOverseaAreas) {
                    PolicyAccount.GP_IXTAFEN
                } else {
                    PolicyAccount.MAINLAND_CHINA
                }
            )
            log("policy account not set, default value used")
        }

        // The HTML is generated locally and loaded with no base URL and no history URL.
        web.loadDataWithBaseURL(
            null,
            policyContent.create(),
            "text/html; charset=utf-8",
            "utf-8", null
        )
        // -1 is MATCH_PARENT, so the WebView fills the frame; the close button below uses -2,
        // WRAP_CONTENT, and sits above it because it is added later.
        view.addView(web, FrameLayout.LayoutParams(-1, -1))

        val closeBtn = ImageButton(context)
        closeBtn.setBackgroundResource(R.drawable.sdkx_close)
        closeBtn.setOnClickListener { dialog.dismiss() }

        val params = FrameLayout.LayoutParams(-2, -2)
        params.gravity = Gravity.RIGHT or Gravity.TOP
        // Converts 16 dp to pixels, for example 16 × 2.75 density = 44 px for both the top and
        // right margins.
        val margin = (16 * context.resources.displayMetrics.density).toInt()
        params.topMargin = margin
        params.rightMargin = margin
        view.addView(closeBtn, params)

        dialog.show()
    }
}

/**
 * A second channel name, besides "Google Play", that show2 and showDialog treat as overseas; it is
 * read at each call, so it must be set before those calls for them to see it.
 */
private var extraOverseaChannel: String = "oversea"

internal fun setExtraOverseaChannel(channel: String) {
    extraOverseaChannel = channel
}

/**
 * Adjust starts only when an app token is configured, using the sandbox environment under isTest.
 * Lifecycle callbacks are registered whether or not it starts, because registerLifeCycles checks
 * each SDK id itself.
 */
internal fun initAdjust(
    context: Context,
    callback: ((AdjustAttribution) -> Unit)? = null,
    autoTrackYFEvent: Boolean = true,
) {
    if (getSdkXString("sdkX_adjustId").isValid()) {
        val config = AdjustConfig(
            context, getSdkXString("sdkX_adjustId"), if (isTest) {
                AdjustConfig.ENVIRONMENT_SANDBOX
            } else {
                AdjustConfig.ENVIRONMENT_PRODUCTION
            }
        )
        if (isTest || isLoggable) {
            config.setLogLevel(LogLevel.VERBOSE)
        }
        getSdkXString("sdkX_adjustTracker")
            .takeIf { it.isValid() }
            ?.let { config.setDefaultTracker(it) }
        // The caller's callback runs first. If YF is ready, a non-empty tracker name is set as a
        // user property and the listener is cleared on the config; otherwise the attribution is
        // parked for initYF. The YF attribution call runs in both cases.
        config.setOnAttributionChangedListener {
            callback?.invoke(it)
            if (isEventTrackerInited) {
                if (!TextUtils.isEmpty(it.trackerName)) {
                    if (autoTrackYFEvent) {
                        sdkX.setUserProperty(
                            EventEndPoint.YF,
                            "adjust_tracker_name",
                            it.trackerName
                        )
                    }
                    config.setOnAttributionChangedListener(null)
                }
            } else {
                adjustAttribution = it
            }
            if (autoTrackYFEvent) {
                YFDataAgent.trackAttributionUserOnce(it.network, it.trackerName)
            }
        }
        getSdkXString("sdkX_facebookId")
            .takeIf { it.isValid() }
            ?.let { config.setFbAppId(it) }
        Adjust.initSdk(config)
    }
    registerLifeCycles(context.applicationContext as Application)
    // Callbacks registered now miss a resume that has already happened, so an activity that is
    // already RESUMED gets the resume calls fired manually.
    if (context is AppCompatActivity && context.lifecycle.currentState == Lifecycle.State.RESUMED) {
        fireLifeCycles(context)
    }
}

/**
 * The latest attribution received before YF finished init; a newer one overwrites it,
 * onInitSuccess reads it, and it is never cleared.
 */
private var adjustAttribution: AdjustAttribution? = null

/**
 * Each call registers new callback objects, so repeated calls produce duplicate callbacks.
 */
private fun registerLifeCycles(application: Application) {
    if (getSdkXString("sdkX_adjustId").isValid()) {
        application.registerActivityLifecycleCallbacks(AdjustLifecycleEventObserver())
    }
    if (getSdkXString("sdkX_umengId").isValid()) {
        application.registerActivityLifecycleCallbacks(UMLifecycleEventObserver())
    }
}

/**
 * Tracks the most recently created, started or resumed activity as currentActivity, skipping
 * classes whose names start with any listed third-party prefix. For example,
 * "com.google.android.gms.ads.AdActivity" is ignored while the app's own activity is stored. The
 * match is a raw prefix, so "com.googlex.Foo" is also skipped, and destroyed activities are never
 * cleared.
 */
private fun registerLifeCyclesForMultipleActivity(application: Application) {
    application.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksAdapter() {
        val excludeActivityPrefixes = listOf(
            "com.bytedance",
            "com.mbridge",
            "com.anythink",
            "cn.com.chinatelecom",
            "cn.m4399",
            "com.kwad",
            "com.qq",
            "com.ss.android",
            "com.tencent",
            "com.huawei",
            "com.baidu",
            "com.google",
            "com.android",
            "com.applovin",
            "com.chartboost",
            "com.inmobi",
            "com.facebook",
            "com.vungle",
            "com.smaato",
            "com.adcolony",
            "com.ironsource",
            "com.fyber",
            "com.unity3d",
            "com.alxad",
            "com.amazon",
            "net.pubnative.lite",
            "sg.bigo.ads",
            "io.bidmachine",
            "com.mobilefuse",
        )

        override fun onActivityStarted(activity: Activity) {
            setActivity(activity)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            setActivity(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            setActivity(activity)
        }

        fun setActivity(activity: Activity) {
            val name = activity::class.java.name
            if (excludeActivityPrefixes.any { name.startsWith(it) }) {
                return
            }
            currentActivity = activity
        }
    })
}

/**
 * Evaluated once when this file's top-level state is first touched, so changing the system
 * property afterwards has no effect until the process restarts unless code reassigns these.
 */
var isTest = isOn("debug.sdkx.test") || isOn("debug.ixtafen.test")
var isLoggable = isOn("debug.sdkx.log") || isOn("debug.ixtafen.log")
/**
 * Defaults to true, so before registerNetworkCallback runs every check behaves as online.
 */
var isNetworkConnected = true
private val networkCallbacks = CopyOnWriteArrayList<(Boolean) -> Unit>()

// Runs tasks immediately when online, otherwise queues them until the network is back
val networkExecutor: Executor = object : Executor {

    // Commands deferred while offline, kept in insertion order.
    private val tasks = CopyOnWriteArrayList<Runnable>()

    init {
        // Registered when the executor is created; on a true event it takes the queued commands
        // off the queue one by one and runs them synchronously on the callback's thread.
        addNetworkCallback {
            while (it && tasks.isNotEmpty()) {
                tasks.removeAt(0).run()
            }
        }
    }

    // While online, the command runs immediately on the caller's thread rather than on a separate
    // thread.
    override fun execute(command: Runnable) {
        if (isNetworkConnected) {
            command.run()
        } else {
            tasks.add(command)
        }
    }
}
/**
 * Keyed by resource name and filled by readSdkxStrings and setSdkXString; there is no locking
 * around it.
 */
private val sdkxStrings = linkedMapOf<String, String>()

/**
 * Missing names read as "", which isValid treats as not configured.
 */
internal fun getSdkXString(name: String): String {
    return sdkxStrings[name] ?: ""
}

/**
 * Calls the hidden SystemProperties.get(key) through reflection; an unset key gives "", and any
 * reflection failure is logged and also gives "".
 */
internal fun getSystemProperty(key: String): String {
    return try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, key)
            .toString()
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * Set to true only in YF's onInitSuccess; initAdjust uses it to choose between reporting
 * attribution at once and parking it in adjustAttribution.
 */
var isEventTrackerInited = false

internal fun setSdkXString(key: String, value: String) {
    sdkxStrings[key] = value
}

/**
 * Reading this before an activity has been assigned, for example by the multi-activity callbacks,
 * throws UninitializedPropertyAccessException.
 */
lateinit var currentActivity: Activity
var skipSplashAdOnce: Boolean = false

/**
 * Stays "" until setupUniqueId loads it, and on a first launch it stays "" until Adjust's adid
 * callback fires.
 */
var uniqueId: String = ""

var uuid: String = ""

/**
 * Requires readSdkxStrings to have run first. It sets up the IDs, then optionally reads IMEI and
 * OAID and enables Umeng remote config auto-update, pre-inits Umeng, enables activity tracking
 * unless the single-activity flag is "true", and finally initializes YF.
 */
internal fun initAnalysis(
    application: Application,
    readOaid: Boolean = true,
    supportMultipleActivity: Boolean = false,
    enableYF: Boolean = true,
) {
    setupUniqueId(application)
    if (readOaid) {
        AdjustImei.readImei()
        AdjustOaid.readOaid()
        UMRemoteConfig.getInstance().setConfigSettings(
            RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(true).build()
        )
    }
    if (getSdkXString("sdkX_umengId").isValid()) {
        UMConfigure.preInit(application, getSdkXString("sdkX_umengId"), sdkX.channel)
    }
    // toBoolean is true only for "true" in any letter case, so "1" or "dummy" still enables
    // multi-activity tracking when it is requested.
    if (supportMultipleActivity && !getSdkXString("sdkX_single_activity").toBoolean()) {
        registerLifeCyclesForMultipleActivity(application)
    }
    if (enableYF) {
        // When isChannelChangeable finds no APP_STORE meta-data, YF receives the application
        // wrapped in MetaInjectApplication instead of the plain application.
        initYF(if (application.isChannelChangeable()) MetaInjectApplication(application) else application)
    }
}

/**
 * Reads false until trackGoogleDMA first stores the consent-derived value.
 */
internal fun isAdPersonal(context: Context): Boolean {
    return prefs(context).getBoolean("sdkx_ad_personal", false)
}

/**
 * Hashes each signing certificate with SHA-1 and Base64-encodes it; Base64.DEFAULT ends each entry
 * with a newline. Entries are sorted so signer order does not matter and joined with spaces. On
 * API 28+ an empty legacy signature array falls back to signingInfo. An exception returns whatever
 * was collected, and no signatures gives "".
 */
private fun signHash(context: Context): String {
    val hashArray = arrayListOf<String>()
    try {
        val packageInfo = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        var signatures = packageInfo.signatures
        if (signatures.isNullOrEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val signingInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNING_CERTIFICATES
            )
            signatures = signingInfo.signingInfo?.apkContentsSigners
        }
        if (signatures != null) {
            for (signature in signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                hashArray.add(Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        }
        hashArray.sort()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return hashArray.joinToString(" ")
}

private fun Context.isChannelChangeable(): Boolean {
    // True when the meta-data bundle is missing or has no APP_STORE string.
    return packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        ?.getString("APP_STORE") == null
}

/////////////////////////// adjust ///////////////////////////
internal fun fireLifeCycles(context: Context) {
    // Fires the resume call for each configured SDK; initAdjust uses it when the activity had
    // already resumed before the lifecycle callbacks were registered.
    if (getSdkXString("sdkX_adjustId").isValid()) {
        Adjust.onResume()
    }
    if (getSdkXString("sdkX_umengId").isValid()) {
        MobclickAgent.onResume(context)
    }
}

/////////////////////////// umeng ///////////////////////////
internal fun initUmeng(context: Context) {
    if (getSdkXString("sdkX_umengId").isValid()) {
        // Runs on a new background thread and reports policy consent before init, so init has not
        // finished when this function returns; the push secret is passed as null when it is not
        // valid.
        thread {
            UMConfigure.submitPolicyGrantResult(context, true)
            UMConfigure.init(
                context,
                getSdkXString("sdkX_umengId"),
                sdkX.channel,
                UMConfigure.DEVICE_TYPE_PHONE,
                getSdkXString("sdkX_umengPushSecret").takeIf { it.isValid() }
            )
        }
    }
}

/////////////////////////// YF ///////////////////////////
internal fun initYF(context: Context) {
    // In debug or test builds YF logging is switched on, and a non-blank debug.ixtafen.yfdid
    // property registers that device as a test device.
    if (isLoggable || isTest) {
        YFDataAgent.setLogSwitch(true)
        getSystemProperty("debug.ixtafen.yfdid").let {
            if (it.isNotBlank()) {
                YFDataAgent.setTestDevice(mutableListOf(it))
            }
        }
    }
    YFDataAgent.init(context, object : AcquInitCallBack {
        override fun onInitFailed(errorMsg: String) {
            loge("YFDataAgent onInitFailed $errorMsg")
        }

        override fun onInitSuccess() {
            log("YFDataAgent onInitSuccess")
            // From this point on, initAdjust reports attribution straight to YF instead of parking
            // it.
            isEventTrackerInited = true
            adjustAttribution?.also {
                if (!TextUtils.isEmpty(it.trackerName)) {
                    sdkX.setUserProperty(
                        EventEndPoint.YF,
                        "adjust_tracker_name",
                        it.trackerName
                    )
                }
            }
            // The flag is written before the channel properties are sent, so first_channel and
            // latest_channel are sent only on the first successful init per install, while
            // sign_hash is sent on every init.
            if (!prefs(context).getBoolean("hasSetChannel", false)) {
                prefs(context).edit {
                    putBoolean("hasSetChannel", true)
                }
                sdkX.channel.also {
                    sdkX.setUserProperty(
                        EventEndPoint.YF,
                        "first_channel",
                        it
                    )
                    sdkX.setUserProperty(
                        EventEndPoint.YF,
                        "latest_channel",
                        it
                    )
                }
            }
            sdkX.setUserProperty(EventEndPoint.YF, "sign_hash", signHash(context))
        }
    })
}

internal fun yfSetUserProperty(key: String, value: Any) {
    // first_channel goes through the set-once call so an existing value is kept; every other key
    // overwrites the previous value.
    if (key == "first_channel") {
        YFDataAgent.trackUserSetOnce(mapOf(key to value))
    } else {
        YFDataAgent.trackUserSet(mapOf(key to value))
    }
}

//////////////////////////////////// google //////////////////////////////////////
internal fun trackGoogleDMA(context: Context, gdpr: Boolean) {
    with(PreferenceManager.getDefaultSharedPreferences(context)) {
        // Reads the standard TCF purpose-consent string, one character per purpose. At least 7
        // characters are needed. Example: "1101011" gives ad false (index 2 is '0') and userData
        // true (indexes 0 and 6 are '1').
        val consentString = getString("IABTCF_PurposeConsents", "")!!
        var ad = true
        if (consentString.isNotEmpty() && consentString.length > 6) {
            ad = consentString[2] == '1' && consentString[3] == '1'
            val userData = consentString[0] == '1' && consentString[6] == '1'
            AdjustThirdPartySharing(null).apply {
                addGranularOption("google_dma", "eea", if (gdpr) "1" else "0")
                addGranularOption("google_dma", "ad_personalization", if (ad) "1" else "0")
                addGranularOption("google_dma", "ad_user_data", if (userData) "1" else "0")
            }.let(Adjust::trackThirdPartySharing)
        } else if (!gdpr) {
            AdjustThirdPartySharing(null).apply {
                addGranularOption("google_dma", "eea", "0")
                addGranularOption("google_dma", "ad_personalization", "1")
                addGranularOption("google_dma", "ad_user_data", "1")
            }.let(Adjust::trackThirdPartySharing)
        }
        prefs(context).apply {
            // Written only when the key is absent, so later consent changes never update
            // sdkx_ad_personal.
            if (!contains("sdkx_ad_personal")) {
                edit {
                    putBoolean("sdkx_ad_personal", ad)
                }
            }
        }
    }
}

//////////////////////////////////////// auto track /////////////////////////////////////////
internal fun trackAutoEventIfNeed(context: Context) {
    fun trackAutoEvents(context: Context) {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).apply {
            val memoryInfo = ActivityManager.MemoryInfo()
            getMemoryInfo(memoryInfo)
            // Converts total RAM to MiB and rounds down to 512 MiB steps shown as GB. Example:
            // 3900 MiB / 512 = 7.6, which becomes 7, then 3.5, giving "3.5GB".
            val totalMemSize = memoryInfo.totalMem / 1024.0 / 1024.0
            sdkX.setUserProperty(EventEndPoint.YF, "ram", "${(totalMemSize / 512).toInt() * 0.5}GB")
        }
    }

    // Runs 500 ms later on the main thread, once per install; the flag is set only after tracking,
    // so a process killed before then retries on the next launch.
    if (!prefs(context).getBoolean("hasTrackAutoEvents2", false)) {
        Handler(Looper.getMainLooper()).postDelayed({
            trackAutoEvents(context)
            prefs(context).edit {
                putBoolean("hasTrackAutoEvents2", true)
            }
        }, 500)
    }
}

// The call forms SdkX, Ads and the ad wrappers use for the helpers and state above.
internal val String.sdkXString: String @JvmName("sdkXStringOf") get() = getSdkXString(this)
@JvmName("registerNetworkCallbackOf") internal fun Context.registerNetworkCallback() = registerNetworkCallback(this)
@JvmName("prefsOf") internal fun Context.prefs() = prefs(this)
@JvmName("isTestOn") internal fun isTest() = isTest
@JvmName("isLoggableOn") internal fun isLoggable() = isLoggable
@JvmName("isEventTrackerReady") internal fun isEventTrackerInited() = isEventTrackerInited
@JvmName("readCurrentActivity") internal fun getCurrentActivity() = currentActivity
@JvmName("writeCurrentActivity") internal fun setCurrentActivity(activity: Activity) { currentActivity = activity }
@JvmName("readSkipSplashAdOnce") internal fun getSkipSplashAdOnce() = skipSplashAdOnce
@JvmName("writeSkipSplashAdOnce") internal fun setSkipSplashAdOnce(skip: Boolean) { skipSplashAdOnce = skip }
@JvmName("readUniqueId") internal fun getUniqueId() = uniqueId
