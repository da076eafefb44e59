/*
 * Schedules local notifications through WorkManager and posts them on a default-importance channel
 * whose launch intent is marked as coming from a notification. Constructing a Notifications stores
 * it in the companion's instance, so every companion helper needs one constructed first.
 * scheduleNotification enqueues a one-time NotifyWorker request carrying title, body, a random id
 * and the foreground flag in its input Data, tagged with TAG and any caller tag so cancel and
 * cancelAll can reach it. sendNotification is the internal path that builds and posts the
 * notification and then logs a "show" event. Construction also registers ActivityCallbacks with
 * the launcher activity's class name.
 */
package com.ixtafen.notification

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.Random
import java.util.concurrent.TimeUnit

/**
 * Holds the notification manager, user preferences and topic manager behind the companion's static
 * API.
 */
class Notifications(context: Context) {
    companion object {
        const val KEY_NOTIFICATION_ID = "KEY_NOTIFICATION_ID"
        const val KEY_NOTIFICATION_BODY = "KEY_NOTIFICATION_BODY"
        const val KEY_NOTIFICATION_TITLE = "KEY_NOTIFICATION_TITLE"
        const val KEY_SHOW_IN_FOREGROUND = "KEY_SHOW_IN_FOREGROUND"

        const val KEY_FROM_NOTIFICATION = "KEY_FROM_NOTIFICATION"
        const val KEY_TRACK_NOTIFICATION_ID = "KEY_TRACK_NOTIFICATION_ID"

        private const val TAG = "ew_notification"

        private const val PENDING_INTENT_REQUEST_CODE = 0x1e241

        /**
         * Assigned by the first init block; touching it before any Notifications is constructed
         * throws UninitializedPropertyAccessException.
         */
        internal lateinit var instance: Notifications

        @JvmStatic
        fun setIcon(resId: Int) {
            instance.userPrefs.setIcon(resId)
        }

        @JvmStatic
        fun setChannelName(name: String) {
            instance.userPrefs.channelName = name
        }

        internal val inActiveDays: Int
            get() = instance.userPrefs.inActiveDays

        @JvmStatic
        fun areNotificationsEnabled(): Boolean {
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier versions
            // count it as granted; the result is true only when both the permission and the
            // manager's app-level switch allow posting.
            val hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                instance.context.checkCallingOrSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            } else true
            val areNotificationsEnabled = instance.notificationManager.areNotificationsEnabled()
            return hasPermission && areNotificationsEnabled
        }

        @JvmStatic
        fun openAppNotificationSettings(context: Context) {
            val intent = Intent()
            // From O the public settings action and package extra are used; older versions get the
            // raw action string plus package and uid extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            } else {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)
            }
            // Needed because the caller's context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        internal fun sendNotification(
            id: Int,
            title: String?,
            body: String,
            extras: Bundle? = null
        ) {
            // Returns without posting or logging a show event.
            if (!areNotificationsEnabled()) {
                return
            }

            // Runs on every send; creating a channel with an id that already exists does not reset
            // settings the user has changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    instance.userPrefs.channelId,
                    instance.userPrefs.channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                instance.notificationManager.createNotificationChannel(channel)
            }

            val context = instance.context
            // From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is used there
            // and FLAG_UPDATE_CURRENT only on older versions.
            val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }

            // The notification id is also the PendingIntent request code, so different ids give
            // separate PendingIntents; the launch intent is asserted non-null and throws if the
            // package has no launcher activity.
            val notification =
                NotificationCompat.Builder(context, instance.userPrefs.channelId)
                    .setContentText(body)
                    .setContentTitle(title)
                    .setContentIntent(
                        PendingIntent.getActivity(
                            context,
                            id,
                            context.packageManager.getLaunchIntentForPackage(context.packageName)!!.also {
                                // Caller extras are copied first, so the KEY_FROM_NOTIFICATION
                                // flag written next wins over a same-named extra.
                                extras?.let { bundle ->
                                    it.putExtras(bundle)
                                }
                                it.putExtra(KEY_FROM_NOTIFICATION, true)
                            },
                            flag
                        )
                    )
                    .setNumber(1)
                    .setAutoCancel(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(instance.userPrefs.getIcon())
                    .build()
            // Posting again with the same id replaces the earlier notification.
            instance.notificationManager.notify(id, notification)
            // The tracking id is read only when extras carry it; otherwise the show event is
            // logged with null.
            val trackNotificationId = if (extras?.containsKey(KEY_TRACK_NOTIFICATION_ID) == true) {
                extras.getString(KEY_TRACK_NOTIFICATION_ID)
            } else null
            instance.trackEvent(trackNotificationId, "show")
        }

        @JvmStatic
        fun scheduleNotification(
            body: String,
            title: String?,
            expectShowAfterSeconds: Long,
            cancelPrevious: Boolean = true,
            tag: String? = null,
            canShowWhenAppInForeground: Boolean = false
        ): Int {
            return scheduleNotification(
                body,
                title,
                expectShowAfterSeconds,
                cancelPrevious,
                tag,
                canShowWhenAppInForeground,
                null
            )
        }

        fun scheduleNotification(
            body: String,
            title: String?,
            expectShowAfterSeconds: Long,
            cancelPrevious: Boolean = true,
            tag: String? = null,
            canShowWhenAppInForeground: Boolean = false,
            extras: Map<String, Any>? = null
        ): Int {
            val workManager = WorkManager.getInstance(instance.context)
            // With no tag, every request made here is cancelled, since each one carries TAG; with
            // a tag, only requests tagged with it go.
            if (cancelPrevious) {
                if (tag.isNullOrEmpty()) {
                    workManager.cancelAllWorkByTag(TAG)
                } else {
                    workManager.cancelAllWorkByTag(tag)
                }
            }

            // Any Int, negative included; it is returned to the caller and passed to the worker as
            // KEY_NOTIFICATION_ID.
            val notificationId = Random().nextInt()
            val work = OneTimeWorkRequest.Builder(NotifyWorker::class.java)
                .setInitialDelay(expectShowAfterSeconds, TimeUnit.SECONDS)
                .addTag(TAG)
                .setInputData(
                    Data.Builder().apply {
                        // Extras go in first, so the four fixed keys written after them overwrite
                        // same-named extras; Data.Builder rejects value types it cannot store.
                        extras?.let { putAll(it) }
                    }
                        .putBoolean(KEY_SHOW_IN_FOREGROUND, canShowWhenAppInForeground)
                        .putString(KEY_NOTIFICATION_TITLE, title)
                        .putString(KEY_NOTIFICATION_BODY, body)
                        .putInt(KEY_NOTIFICATION_ID, notificationId)
                        .build()
                )
                .apply {
                    // The caller's tag is added as a second tag, so the request can be cancelled
                    // by either tag or by cancelAll.
                    if (!tag.isNullOrEmpty()) {
                        addTag(tag)
                    }
                }
                .build()
            workManager.enqueue(work)
            return notificationId
        }

        /**
         * Cancels only pending work; notifications already shown stay.
         */
        @JvmStatic
        fun cancel(tag: String) {
            WorkManager.getInstance(instance.context).cancelAllWorkByTag(tag)
        }

        @JvmStatic
        fun cancelAll() {
            // Cancels every pending request from scheduleNotification, because each carries TAG.
            WorkManager.getInstance(instance.context).cancelAllWorkByTag(TAG)
        }

        /**
         * Subscribes to the paid topic only once Firebase is available.
         */
        @JvmStatic
        fun setIsPaidUser() {
            instance.topicManager.setIsPaidUser()
        }
    }

    /**
     * The application context is kept, not the caller's context.
     */
    private val context: Context = context.applicationContext

    /**
     * Initializers run in declaration order, so instance is set before the properties and the
     * second init block below.
     */
    init {
        instance = this
    }

    /**
     * In these initializers, context means the constructor parameter, not the stored
     * applicationContext.
     */
    internal var userPrefs = UserPrefs(context)
    internal var topicManager =  TopicManager(context)
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        val app = context.applicationContext as Application
        // The launcher activity name is resolved once here and asserted non-null.
        val mainActivityName: String = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            .resolveActivity(context.packageManager).className
        app.registerActivityLifecycleCallbacks(ActivityCallbacks(mainActivityName, this))
    }

    /**
     * Only writes a log line such as "notification show: null" when no id is given.
     */
    internal fun trackEvent(id: String?, flag: String) {
        safeRun {
            "notification $flag: $id".log()
        }
    }
}
