package com.ixtafen.ads

import androidx.fragment.app.FragmentActivity
import com.ixtafen.sdkx.LaunchAction

/**
 * The launch flow with its default steps, for callers that give no action list.
 */
object SdkX2 {
    fun launchFlow(activity: FragmentActivity, callback: (LaunchAction, Boolean) -> Unit) {
        SdkX.launchFlow(activity, null, callback)
    }
}
