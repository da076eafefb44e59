/*
 * Exposes SdkX and Ads as lazily resolved globals. An implementation injected before first access
 * is used; otherwise an empty anonymous implementation stands in.
 */
package com.ixtafen.sdkx

/**
 * Resolved once, on the first read of SdkX. Injecting a component after that no longer changes it.
 */
private val sdkXDelegate = lazy {
    sdkXComponentInstance ?: object : SdkXComponent {}
}

private val adsDelegate = lazy {
    adsComponentInstance ?: object : AdsComponent {}
}

/**
 * SdkX提供的所有功能
 */
val SdkX: SdkXComponent by sdkXDelegate

/**
 * 广告相关功能
 */
val Ads: AdsComponent by adsDelegate

@InternalApi
fun injectSdkXComponent(sdkXComponent: SdkXComponent) {
    sdkXComponentInstance = sdkXComponent
}

@InternalApi
fun injectAdsComponent(adsComponent: AdsComponent) {
    adsComponentInstance = adsComponent
}

private var sdkXComponentInstance: SdkXComponent? = null
private var adsComponentInstance: AdsComponent? = null

/**
 * The SdkX and Ads components in the property forms the ads and extension code read.
 */
internal object sdkX : SdkXComponent by SdkX {
    val channel: String @JvmName("channel") get() = SdkX.getChannel()
    val uniqueId: String @JvmName("uniqueId") get() = SdkX.getUniqueId()
}

internal val ads: AdsComponent @JvmName("adsComponent") get() = Ads
