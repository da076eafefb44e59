package com.ixtafen.sdkx

/**
 * The steps of [SdkXComponent.launchFlow].
 */
enum class LaunchAction {
  SHOW_POLICY, CHECK_PERMISSIONS, LOGIN, CHECK_REAL_NAME, CHECK_GAME_TIME
}
