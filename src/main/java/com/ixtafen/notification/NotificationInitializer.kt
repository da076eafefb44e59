/*
 * Lets App Startup build the Notifications object from a Context, but only after WorkManager, its
 * declared dependency, has been initialized.
 */
package com.ixtafen.notification

import android.content.Context
import androidx.startup.Initializer
import androidx.work.WorkManagerInitializer

class NotificationInitializer : Initializer<Notifications> {

	override fun create(context: Context): Notifications {
		return Notifications(context)
	}

	override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
		WorkManagerInitializer::class.java
	)
}
