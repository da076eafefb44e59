/*
 * Tracks which versions of this library have run on the device, one bit per version code, in the
 * "ew_analytics_config" preferences wrapped by AnalyticsSafeSharedPreferences. initializeLib sets
 * the current code, loads the stored bitmask, classifies the start as first use, upgrade or same
 * version, sets this version's bit when it changed, then persists the first and current codes
 * through applyLibVersionInfo. isUsedLibVersion reads only the in-memory bitmask, so it is
 * meaningful after initializeLib.
 */
package com.ixtafen.config.util

import android.content.Context
import android.content.SharedPreferences

import com.ixtafen.config.shared_preferences.AnalyticsSafeSharedPreferences

object LibVersionInfo {

    // Each used lib version is stored as one bit, 64 versions per stored long
    private fun addLibRecordCurVersion(editor: SharedPreferences.Editor) {
        // For code 69, group is 1 and code is 5, so bit 4 of the second long is set; the editor is
        // applied even when the group is out of range.
        val group = LIB_VERSION_CODE / 64
        val code = LIB_VERSION_CODE % 64
        if (group < libVersionCodes.size) {
            libVersionCodes[group] = libVersionCodes[group] or (1L shl code-1)
            editor.putLong("lib_version_codes$group", libVersionCodes[group])
        }
        editor.apply()
    }

    private fun getLibRecordVersions(
        spf: AnalyticsSafeSharedPreferences,
        editor: SharedPreferences.Editor
    ) {
        // Rounds up: (69+63)/64 = 2 longs, enough to hold the current code's group; the array is
        // replaced, dropping earlier in-memory bits.
        val groups = (LIB_VERSION_CODE + 63) / 64
        libVersionCodes = LongArray(groups)
        for (group in 0 until groups) {
            if (spf.contains("lib_version_codes$group")) {
                libVersionCodes[group] = spf.getLong("lib_version_codes$group", 0)
            } else {
                editor.putLong("lib_version_codes$group", 0)
            }
        }
    }

    fun initializeLib(context: Context) {
        LIB_VERSION_CODE = 69
        LIB_VERSION_NAME = "2.1.7"
        val spf = AnalyticsSafeSharedPreferences(
            context.getSharedPreferences("ew_analytics_config", Context.MODE_PRIVATE)
        )

        var lastVersion = spf.getInt("libCurrentVersion", -1)
        // No recorded lib version on a later app open: treat as an upgrade from an old version
        if (lastVersion == -1 && !AnalyticsVersionInfo.firstOpen) {
            lastVersion = 1
        }

        val editor = spf.edit()
        getLibRecordVersions(spf, editor)

        // -1 here means no stored code on a first open, so the first and upgrade-from codes both
        // become 69.
        if (lastVersion == -1) {
            libFirstUse = true
            libFirstVersion = 69
            libUpgradeFromVersion = 69
            addLibRecordCurVersion(editor)
        } else if (lastVersion != 69) {
            libFirstUse = false
            libUpgradeFromVersion = lastVersion
            libFirstVersion = spf.getInt("libFirstVersion", lastVersion)
            addLibRecordCurVersion(editor)
        } else {
            libFirstUse = false
            libUpgradeFromVersion = 69
            libFirstVersion = spf.getInt("libFirstVersion", lastVersion)
        }
        applyLibVersionInfo(context)
    }

    fun applyLibVersionInfo(context: Context) {
        val editor =
            context.getSharedPreferences("ew_analytics_config", Context.MODE_PRIVATE).edit()
        // Writes only on first use or when the stored code differs from the current one; an
        // unchanged version returns without an edit.
        if (libFirstUse) {
            editor.putInt("libFirstVersion", libFirstVersion)
            editor.putInt("libCurrentVersion", LIB_VERSION_CODE)
        } else if (LIB_VERSION_CODE != libUpgradeFromVersion) {
            editor.putInt("libFirstVersion", libFirstVersion)
            editor.putInt("libCurrentVersion", LIB_VERSION_CODE)
        } else {
            return
        }
        editor.apply()
    }

    fun isUsedLibVersion(versionCode: Int): Boolean {
        val group = versionCode / 64
        val code = versionCode % 64
        return if (group < libVersionCodes.size) {
            libVersionCodes[group] and (1L shl code-1) != 0L
        } else {
            false
        }
    }

    lateinit var LIB_VERSION_NAME: String
    var LIB_VERSION_CODE = 0

    var libFirstUse = false
    var libFirstVersion = 0
    var libUpgradeFromVersion = 0
    var libVersionCodes = longArrayOf(0)

}
