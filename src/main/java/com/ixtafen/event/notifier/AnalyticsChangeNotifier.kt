package com.ixtafen.event.notifier

open class AnalyticsChangeNotifier<CALL> : AnalyticsListenable<CALL> {

	/**
	 * Backed by a HashSet, so adding the same listener twice registers it once, and notification
	 * order is not defined.
	 */
	val listeners = HashSet<CALL>()

	override fun addListener(listener: CALL) {
		listeners.add(listener)
	}

	fun hasListeners(): Boolean = listeners.isNotEmpty()

	fun notifyListeners(call: CALL.() -> Unit) {
		if (listeners.isEmpty()) return
		// Iterate over a copy so listeners may add or remove listeners while being notified;
		// each one is checked to still be registered at the time it is called.
		val notifyListeners = HashSet<CALL>()
		notifyListeners.addAll(listeners)
		for (listener in notifyListeners) {
			if (listeners.contains(listener)) {
				call(listener)
			}
		}
	}

	override fun removeListener(listener: CALL) {
		listeners.remove(listener)
	}
}
