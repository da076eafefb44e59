package com.ixtafen.dialog.rate

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.SystemClock

/** Helpers of the rate dialog: a click guard, a class lookup and the store page. */
internal object Tools {
    private const val CLICK_INTERVAL_MS = 500L
    private var lastClickTime = 0L

    /** True for a click that follows the last accepted one within half a second. */
    fun cantOnClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < CLICK_INTERVAL_MS) return true
        lastClickTime = now
        return false
    }

    fun containsClass(name: String): Boolean = try {
        Class.forName(name)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    /** Opens the app's page in the Play Store app, else on the Play Store site. */
    fun rateGoogle(activity: Activity) {
        val pkg = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg")))
        }
    }
}
