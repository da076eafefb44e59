/*
 * Lifecycle hooks and readers that Utils registers and calls: activity callbacks with empty
 * defaults, the Adjust and Umeng session observers, the process observer of commonInit, the
 * reader of the sdkX_* string resources and the remote switches Ads reads.
 */
package com.ixtafen.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.adjust.sdk.Adjust
import com.umeng.analytics.MobclickAgent

open class ActivityLifecycleCallbacksAdapter : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

/** Opens and closes Adjust's session with each activity. */
class AdjustLifecycleEventObserver : ActivityLifecycleCallbacksAdapter() {
    override fun onActivityResumed(activity: Activity) = Adjust.onResume()
    override fun onActivityPaused(activity: Activity) = Adjust.onPause()
}

/** Opens and closes Umeng's session with each activity. */
class UMLifecycleEventObserver : ActivityLifecycleCallbacksAdapter() {
    override fun onActivityResumed(activity: Activity) = MobclickAgent.onResume(activity)
    override fun onActivityPaused(activity: Activity) = MobclickAgent.onPause(activity)
}

/** Logs when the whole app comes to the foreground or goes to the background. */
class LifecycleObserver : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> log("app foreground")
            Lifecycle.Event.ON_STOP -> log("app background")
            else -> {}
        }
    }
}

/** Reads the app's string resources by name; a name the app doesn't define reads as "". */
class StringResourceValueReader(private val context: Context) {
    fun getString(name: String): String {
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) "" else context.getString(id)
    }
}

/** An online switch as a Boolean, or null while it is unset or not "true"/"false". */
internal fun getRemoteBoolean(key: String): Boolean? = SdkX.getOnlineParamInternal(key).toBooleanStrictOrNull()

/**
 * The ad unit ids MAX initialises with: sdkX_initAdUnitIds split at commas, or null when it is
 * unset.
 */
internal fun resolveAdIds(context: Context): List<String>? =
    getSdkXString("sdkX_initAdUnitIds").takeIf { it.isValid() }
        ?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }

/** Hands the rate dialog's stars to the game's onRate. */
internal class RateDialogListener(private val onRate: ((Int) -> Unit)?) :
    com.ixtafen.dialog.rate.IxtafenRateDialog.OnRateDialogListener {
    override fun onRate(star: Int) {
        onRate?.invoke(star)
    }
}
