package com.ixtafen.sdkx

/**
 * Where [SdkXComponent.trackEvent] and [SdkXComponent.setUserProperty] send.
 */
enum class EventEndPoint {
  FIREBASE, ADJUST, UMENG, TIKTOK, YF, AXON
}
