/*
 * Runs messages on a Looper, by default the main one, and stops dispatching any message once
 * onDestroy has been called. The shared mainHandler backs the static helpers, and post runs its
 * callback inline when it is already called on the main thread.
 */
package com.ixtafen.event.util

import android.os.Handler
import android.os.Looper
import android.os.Message

class AnalyticsMemoryHandler : Handler {

	var stopHandler = false;

	constructor() : this(Looper.getMainLooper())
	constructor(callback: Callback) : this(Looper.getMainLooper(), callback)
	constructor(looper: Looper, callBack: Callback? = null) : super(looper, callBack)

	override fun dispatchMessage(msg: Message) {
		// Messages already queued stay in the queue but are skipped here.
		if (stopHandler) {
			return
		}

		super.dispatchMessage(msg)
	}

	override fun handleMessage(msg: Message) {
		super.handleMessage(msg)

	}

	fun onDestroy() {
		stopHandler = true;
	}

	companion object {
		@JvmStatic
		val mainHandler = AnalyticsMemoryHandler();

		@JvmStatic
		fun post(callback: () -> Unit) {
			if (Looper.getMainLooper() == Looper.myLooper()) {
				callback();
				return;
			}

			mainHandler.post {
				callback();
			}
		}

		@JvmStatic
		fun postDelay(runnable: Runnable) {
			mainHandler.post(runnable)
		}

		@JvmStatic
		fun postDelayed(runnable: Runnable, delayed: Long) {
			mainHandler.postDelayed(runnable, delayed)
		}
	}
}
