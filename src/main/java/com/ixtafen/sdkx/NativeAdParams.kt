package com.ixtafen.sdkx

/**
 * What [AdsComponent.showNative] shows: a layoutId of 0 asks for the MREC view, any other the
 * native ad laid out with that layout.
 */
data class NativeAdParams(val layoutId: Int = 0)
