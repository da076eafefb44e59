package com.ixtafen.notification

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

/** True while one of the app's activities is started. */
internal var isInForeground = false
    private set

private var startedActivities = 0

internal fun safeRun(fallback: () -> Unit = {}, action: () -> Unit) {
    try {
        action()
    } catch (e: Exception) {
        Log.w("ew_notification", e)
        fallback()
    }
}

internal fun String.log() {
    Log.i("ew_notification", this)
}

/** The app's label, the default channel id and name. */
internal fun getApplicationName(context: android.content.Context): String =
    context.applicationInfo.loadLabel(context.packageManager).toString()

/**
 * Follows the app's activities: whether it is in the foreground, and the launcher activity's
 * start, which records the active time, subscribes the topics and tracks a start from a
 * notification as a "click".
 */
internal class ActivityCallbacks(
    private val mainActivityName: String,
    private val notifications: Notifications
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity.javaClass.name != mainActivityName) return
        notifications.userPrefs.updateActiveTime()
        notifications.topicManager.subscribeTopics()
        val intent = activity.intent
        if (intent.getBooleanExtra(Notifications.KEY_FROM_NOTIFICATION, false)) {
            notifications.trackEvent(intent.getStringExtra(Notifications.KEY_TRACK_NOTIFICATION_ID), "click")
        }
    }

    override fun onActivityStarted(activity: Activity) {
        isInForeground = ++startedActivities > 0
    }

    override fun onActivityStopped(activity: Activity) {
        isInForeground = --startedActivities > 0
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
