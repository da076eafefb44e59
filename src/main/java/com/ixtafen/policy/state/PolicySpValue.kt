package com.ixtafen.policy.state

import android.content.Context

/**
 * A Long kept in the policy preferences under spName, initValue until first written.
 */
class PolicySpValue(context: Context, private val spName: String, private val initValue: Long) {
    private val prefs = context.getSharedPreferences("ew_policy_state", Context.MODE_PRIVATE)

    var value: Long
        get() = prefs.getLong(spName, initValue)
        set(value) = prefs.edit().putLong(spName, value).apply()
}
