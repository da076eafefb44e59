package com.ixtafen.sdkx

/**
 * Revenue of one ad impression in [currency].
 */
data class AdRevenue(val value: Double, val currency: String)
