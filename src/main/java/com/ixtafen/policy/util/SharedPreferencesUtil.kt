package com.ixtafen.policy.util

import android.content.Context
import android.content.SharedPreferences

/** The policy library's own preferences file. */
object SharedPreferencesUtil {
    fun getSharePrefer(context: Context): SharedPreferences =
        context.getSharedPreferences("ew_policy", Context.MODE_PRIVATE)
}
