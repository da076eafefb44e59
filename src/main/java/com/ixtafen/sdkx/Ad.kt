package com.ixtafen.sdkx

/**
 * One ad as the listeners see it: its type, the network that served it, its unit id and, for
 * revenue callbacks, what it earned.
 */
data class Ad(
    val type: AdType,
    val networkName: String,
    val adUnitId: String,
    val revenue: AdRevenue? = null
)
