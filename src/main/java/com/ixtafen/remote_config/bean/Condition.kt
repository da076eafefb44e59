/*
 * Decides whether a condition applies: an optional time bound must hold, and each listed property
 * must equal its current SDK value.
 */
package com.ixtafen.remote_config.bean

import com.ixtafen.remote_config.EwAnalyticsSDK

data class Condition(val version: Int,
                     val limitEndTime: Boolean? = null,
                     val time: Long = 0,
                     val properties: Map<String, String>? = null) {

    fun isMatch(): Boolean {
        // True treats time as a deadline and false as a start time; null skips the time check.
        if (limitEndTime == true && System.currentTimeMillis() > time
                || limitEndTime == false && System.currentTimeMillis() <= time) {
            return false
        }
        properties?.forEach {
            if (it.value != EwAnalyticsSDK.propertyValue(it.key)) {
                return false
            }
        }
        return true
    }
}
