/*
 * Records library versions in the "ew_analytics_event" preferences, one bit per version code. Here
 * initializeLib only loads state and sets this version's bit; it never writes libCurrentVersion,
 * so applyLibVersionInfo must follow, as AnalyticsManagerImp's constructor does, or the next start
 * reads the same last version again.
 */
package com.ixtafen.event.util

import android.content.Context
import android.content.SharedPreferences

object LibVersionInfo {

    // Each used lib version is stored as one bit, 64 versions per stored long
    private fun addLibRecordCurVersion(editor: SharedPreferences.Editor) {
        // For code 63, group is 0 and code is 63, so bit 62 of the only long is set.
        val group = LIB_VERSION_CODE / 64
        val code = LIB_VERSION_CODE % 64
        if (group < libVersionCodes.size) {
            libVersionCodes[group] = libVersionCodes[group] or (1L shl code-1)
            editor.putLong("lib_version_codes$group", libVersionCodes[group])
        }
        editor.apply()
    }

    private fun getLibRecordVersions(
        spf: SharedPreferences,
        editor: SharedPreferences.Editor
    ) {
        // (63+63)/64 = 1, so a single long covers group 0.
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
        LIB_VERSION_CODE = 63
        LIB_VERSION_NAME = "2.1.7"
        val spf = context.getSharedPreferences("ew_analytics_event", Context.MODE_PRIVATE)

        // A missing value is always treated as first use; there is no first-open check here.
        val lastVersion = spf.getInt("libCurrentVersion", -1)

        val editor = spf.edit()
        getLibRecordVersions(spf, editor)

        if (lastVersion == -1) {
            libFirstUse = true
            libFirstVersion = 63
            libUpgradeFromVersion = 63
            addLibRecordCurVersion(editor)
        } else if (lastVersion != 63) {
            libFirstUse = false
            libUpgradeFromVersion = lastVersion
            libFirstVersion = spf.getInt("libFirstVersion", lastVersion)
            addLibRecordCurVersion(editor)
        } else {
            libFirstUse = false
            libUpgradeFromVersion = 63
            libFirstVersion = spf.getInt("libFirstVersion", lastVersion)
        }
    }

    fun applyLibVersionInfo(context: Context) {
        val editor =
            context.getSharedPreferences("ew_analytics_event", Context.MODE_PRIVATE).edit()
        if (libFirstUse) {
            editor.putInt("libFirstVersion", libFirstVersion)
            editor.putInt("libCurrentVersion", LIB_VERSION_CODE)
        } else if (LIB_VERSION_CODE != libUpgradeFromVersion) {
            editor.putInt("libCurrentVersion", LIB_VERSION_CODE)
        } else {
            return
        }
        editor.apply()
    }

    fun isUsedLibVersion(versionCode: Int): Boolean {
        val group = versionCode / 64
        val code = versionCode % 64
        // A group past the loaded array reports false, and before initializeLib the default single
        // zero long makes every code report false.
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
