/*
 * Keeps notification-channel settings and the user's last active time in a private
 * SharedPreferences file. The channel name and icon are read when the object is built and written
 * back only when they change. The icon is checked against the app's resources at startup. The
 * stored active time is turned into a whole number of inactive days. Every write uses apply, so it
 * persists asynchronously.
 */
package com.ixtafen.notification

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.DrawableRes
import kotlin.math.roundToInt

class UserPrefs(context: Context) {

    private val pref: SharedPreferences

    init {
        pref = context.getSharedPreferences(".ew_notification_user", Context.MODE_PRIVATE)
    }

    var channelId = getApplicationName(context)

    /**
     * Falls back to channelId when no name has been stored yet.
     */
    var channelName: String = pref.getString("channel_name", channelId)!!
        set(name) {
            if (field == name) return
            field = name
            pref.edit().apply {
                putString("channel_name", name)
                apply()
            }
        }

    @DrawableRes
    private var iconResId = pref.getInt("channel_icon", R.drawable.notification_default_icon)

    init {
        // Fall back to the default icon if the stored resource no longer exists
        safeRun({
            iconResId = R.drawable.notification_default_icon
        }) {
            context.resources.getResourceName(iconResId)
        }
    }

    val inActiveDays: Int
        get() {
            val curTime = System.currentTimeMillis()
            val lastActiveTime = pref.getLong("last_active_time", curTime)
            // Rounds to the nearest day, so 36 hours gives 1.5, which rounds to 2. A missing or
            // future timestamp gives 0.
            return if (curTime > lastActiveTime) {
                ((curTime - lastActiveTime) / 86_400_000f).roundToInt()
            } else {
                0
            }
        }

    @DrawableRes
    fun getIcon(): Int {
        return iconResId
    }

    fun setIcon(@DrawableRes icon: Int) {
        if (iconResId == icon) return
        iconResId = icon
        pref.edit().apply {
            putInt("channel_icon", icon)
            apply()
        }
    }

    fun updateActiveTime() {
        pref.edit().apply {
            putLong("last_active_time", System.currentTimeMillis())
            apply()
        }
    }

    companion object {
        fun setToken(context: Context, token: String) {
            // Builds a throwaway instance only to reach the same preference file. This also
            // rereads the name and icon and runs the icon check.
            UserPrefs(context).pref.edit().apply {
                putString("token", token)
                apply()
            }
        }
    }
}
