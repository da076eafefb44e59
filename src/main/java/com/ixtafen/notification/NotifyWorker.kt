/*
 * Shows one notification built from the worker's input data, unless the app is in the foreground
 * and the input does not ask for it to be shown there.
 */
package com.ixtafen.notification

import android.content.Context
import androidx.core.os.bundleOf
import androidx.work.Worker
import androidx.work.WorkerParameters

class NotifyWorker(appContext: Context, workerParams: WorkerParameters): Worker(appContext, workerParams) {

    override fun doWork(): Result {
        val data = inputData
        val showInForeground = data.getBoolean(Notifications.KEY_SHOW_IN_FOREGROUND, false)
        if (!isInForeground || showInForeground) {
            val id = data.getInt(Notifications.KEY_NOTIFICATION_ID, 0)
            val title = data.getString(Notifications.KEY_NOTIFICATION_TITLE)
            val body = data.getString(Notifications.KEY_NOTIFICATION_BODY)!!

            // Title, body and foreground flag are removed; the other input entries, id included,
            // become the Bundle passed to sendNotification.
            val params = data.keyValueMap.toMutableMap()
            params.remove(Notifications.KEY_SHOW_IN_FOREGROUND)
            params.remove(Notifications.KEY_NOTIFICATION_TITLE)
            params.remove(Notifications.KEY_NOTIFICATION_BODY)
            Notifications.sendNotification(
                id, title, body,
                bundleOf(*params.toList().toTypedArray())
            )
        }
        // Success is reported whether or not a notification was sent.
        return Result.success()
    }
}
