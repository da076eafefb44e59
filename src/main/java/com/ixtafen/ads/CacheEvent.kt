package com.ixtafen.ads

import com.ixtafen.sdkx.EventEndPoint

/**
 * An event (isEvent) or a user property (value) sent before its endpoint was ready; SdkX replays
 * it once the endpoint reports ready.
 */
internal data class CacheEvent(
    val isEvent: Boolean,
    val endPoint: EventEndPoint,
    val key: String,
    val params: Map<String, Any>? = null,
    val value: Any? = null
)
