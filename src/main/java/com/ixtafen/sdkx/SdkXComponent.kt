/*
 * Default bodies for common SDK features, so an implementer overrides only what it supports. Both
 * launch flows report the last requested action, or CHECK_GAME_TIME when none is given, as able to
 * continue. exit calls onExit at once, and real-name auth reports success and skippable.
 * isGameTime and checkNetworkAvailable return true, the string lookups return empty strings, and
 * the remaining calls do nothing.
 */
package com.ixtafen.sdkx

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

/**
 * SDK 通用功能的默认实现
 */
interface SdkXComponent {

  fun launchFlow(
      activity: FragmentActivity,
      actions: List<LaunchAction>? = null,
      callback: (action: LaunchAction, canContinue: Boolean) -> Unit
  ) {
    // A smart cast sends AppCompatActivity to the more specific overload, so its override applies
    // to both; other activities get the default answer here directly.
    if (activity is AppCompatActivity) {
      launchFlow(activity, actions, callback)
    } else if (actions.isNullOrEmpty()) {
      callback(LaunchAction.CHECK_GAME_TIME, true)
    } else {
      callback(actions.last(), true)
    }
  }

  /**
   * Reports one action instead of walking the list; for example, [A, B] gives a single callback of
   * (B, true).
   */
  fun launchFlow(
    activity: AppCompatActivity,
    actions: List<LaunchAction>? = null,
    callback: (action: LaunchAction, canContinue: Boolean) -> Unit
  ) {
    if (actions.isNullOrEmpty()) {
      callback(LaunchAction.CHECK_GAME_TIME, true)
    } else {
      callback(actions.last(), true)
    }
  }

  fun exit(activity: Activity, onExit: () -> Unit) {
    onExit()
  }

  fun trackEvent(endPoint: EventEndPoint, key: String, params: Map<String, Any>?) {}
  fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any) {}

  fun checkGameTime(context: Context, onExit: () -> Unit): Boolean = false

  fun showPrivatePolicy(activity: Activity) {}
  fun showTerms(activity: Activity) {}

  fun showSchoolAgeDialog(activity: Activity, age: Int, onDismiss: () -> Unit) {}

  fun showAdCard(eventParams: Map<String, Any>) {}

  /**
   * Declares NameNotFoundException for Java callers, although the default body throws nothing.
   */
  @Throws(PackageManager.NameNotFoundException::class)
  fun showFeedback() {}

  fun verifyPurchase(purchase: Purchase) {}

  fun showRateDialog(activity: Activity, isPublicRelease: Boolean) {}

  fun showRateDialog(activity: Activity, isPublicRelease: Boolean, rateThreshold: Int, onRate: ((rate: Int) -> Unit)? = null) {}

  /**
   * 是不是在可玩游戏时间范围内
   */
  fun isGameTime(): Boolean = true

  fun getUniqueId(): String = ""

  fun getExtra(key: String): String = ""

  fun hasAdCard(): Boolean = false

  fun getChannel(): String = ""

  fun getOnlineParam(key: String): String = ""

  fun checkNetworkAvailable(activity: Activity): Boolean = true

  fun showRealNameAuthDialog(activity: Activity, callback: (success: Boolean, skipAble: Boolean) -> Unit) {
    callback(true, true)
  }
}
