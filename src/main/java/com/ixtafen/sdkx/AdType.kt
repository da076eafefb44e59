/*
 * The kinds of ad an Ad reports in its type.
 */
package com.ixtafen.sdkx

enum class AdType {
  BANNER, INTERSTITIAL, VIDEO, NATIVE, SPLASH
}
