/*
 * Gathers app identity and launch history once per process. initialize reads the package name and
 * version from PackageManager and a channel from the bundled ewconfig.properties. It then compares
 * the stored "currentVersion" with the running one to classify the launch as first,
 * changed-version or repeat, and applyVersionInfo persists what changed. Every version code ever
 * run is kept as a bitset of Longs, one bit per code, stored under "version_codes<i>" keys.
 * isUsedVersion and the lateinit fields are only valid after initialize.
 */
package com.ixtafen.config.util

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.Keep
import com.ixtafen.config.shared_preferences.AnalyticsSafeSharedPreferences
import com.ixtafen.config.shared_preferences.AnalyticsSharedPreferencesUtil
import java.io.InputStream
import java.util.Properties

@Keep
internal object AnalyticsVersionInfo {
    @Keep
    lateinit var APPLICATION_ID: String

    /**
     * 应用程序版本名称
     */
    @Keep
    lateinit var VERSION_NAME: String

    /**
     * 应用程序版本
     */
    @Keep
    var VERSION_CODE = 0

    /**
     * 渠道
     */
    @Keep
    var FLAVOR: String? = null

    /**
     * 从更新来的版本
     */
    @Keep
    var upgradeFromVersion = 0

    /**
     * 是否首次运行
     */
    @Keep
    var firstOpen = false

    @Keep
    var firstVersion = 0

    @Keep
    lateinit var UUID: String

    @Keep
    lateinit var firstVersionName: String

    private var initialized = false

    /**
     * 使用过的版本号
     */
    @Keep
    var versionCodes: LongArray =
        LongArray(1)

    /**
     * 该版本是否运行过
     */
    @Keep
    fun isUsedVersion(versionCode: Int): Boolean {
        // Code n maps to bit (n-1)%64 of word (n-1)/64. For example, 70 checks bit 5 of word 1.
        val codesPos = (versionCode - 1) / 64
        val code = 1L shl ((versionCode - 1) % 64)
        // Infix and binds tighter than !=, so the masked word is what gets tested. A word beyond
        // the array means the version was never recorded.
        return codesPos < versionCodes.size && versionCodes[codesPos] and code != 0L
    }

    /**
     * 记录当前运行的版本
     */
    private fun addRecordCurVersion(editor: SharedPreferences.Editor) {
        val codesPos = (VERSION_CODE - 1) / 64
        val code = (VERSION_CODE - 1) % 64
        // getRecordVersions sizes the array to cover VERSION_CODE, so this holds once it has run.
        if (codesPos < versionCodes.size) {
            versionCodes[codesPos] = versionCodes[codesPos] or (1L shl code)
            editor.putLong("version_codes$codesPos", versionCodes[codesPos])
        }
        // Applying here also flushes the zero placeholders that getRecordVersions queued on this
        // same editor.
        editor.apply()
    }

    /**
     * 获取已经使用过的版本Code
     */
    private fun getRecordVersions(
        spf: AnalyticsSafeSharedPreferences,
        editor: SharedPreferences.Editor
    ) {
        // Ceiling division, so 130 gives 3 words covering codes 1 to 192.
        val codesLen = (VERSION_CODE + 63) / 64
        versionCodes = LongArray(codesLen)
        for (i in 0 until codesLen) {
            if (spf.contains("version_codes$i")) {
                versionCodes[i] = spf.getLong("version_codes$i", 0L)
            } else editor.putLong("version_codes$i", 0L)
        }
    }

    /**
     * 初始化
     */
    fun initialize(context: Context) {
        // Later calls keep the values from the first call.
        if (initialized) return
        initialized = true
        //App基础信息
        APPLICATION_ID = context.packageName
        val info = context.packageManager.getPackageInfo(APPLICATION_ID, 0)
        VERSION_NAME = info.versionName
        VERSION_CODE = info.versionCode
        FLAVOR = initializeProperties().getProperty("channel")

        //运行信息
        val prefs = AnalyticsSharedPreferencesUtil.getSharePrefer(context)
        // -1 means no launch has ever been saved, which is how a first open is detected.
        val preStartVersion = prefs.getInt("currentVersion", -1)
        val editor = prefs.edit()
        getRecordVersions(prefs, editor)
        if (preStartVersion == -1) {
            firstOpen = true
            firstVersion = VERSION_CODE
            firstVersionName = VERSION_NAME
            upgradeFromVersion = firstVersion
            addRecordCurVersion(editor)
            UUID = java.util.UUID.randomUUID().toString()
        } else if (preStartVersion != VERSION_CODE) {
            firstOpen = false
            upgradeFromVersion = preStartVersion
            firstVersion = prefs.getInt("firstVersion", preStartVersion)
            firstVersionName = prefs.getString("firstVersionName", VERSION_NAME)
            UUID =
                prefs.getString("uuid", java.util.UUID.randomUUID().toString())
            addRecordCurVersion(editor)
        } else {
            firstOpen = false
            upgradeFromVersion = VERSION_CODE
            firstVersion = prefs.getInt("firstVersion", preStartVersion)
            firstVersionName = prefs.getString("firstVersionName", VERSION_NAME)
            UUID =
                prefs.getString("uuid", java.util.UUID.randomUUID().toString())
        }
        applyVersionInfo(context)
    }

    /**
     * 保存版本信息
     */
    fun applyVersionInfo(context: Context) {
        val editor = AnalyticsSharedPreferencesUtil.getSharePrefer(context)
            .edit()
        // A first open writes every field, including the new UUID. Later launches only update
        // "currentVersion".
        if (firstOpen) {
            editor.putString("firstVersionName", firstVersionName)
            editor.putInt("firstVersion", firstVersion)
            editor.putInt("currentVersion", VERSION_CODE)
            editor.putString("uuid", UUID)
        } else {
            if (VERSION_CODE == upgradeFromVersion) return
            editor.putInt("currentVersion", VERSION_CODE)
        }
        editor.apply()
    }

    private fun initializeProperties() : Properties {
        val properties = Properties()
        var inputStream: InputStream? = null
        try {
            // A missing resource or loader leaves the Properties empty, so FLAVOR ends up null.
            val classLoader = javaClass.classLoader
            if (classLoader != null) {
                inputStream = classLoader.getResourceAsStream("ewconfig.properties")
            }
            if (inputStream != null) properties.load(inputStream)
        } catch (e: Exception) {
            // 读取失败时返回已读取到的配置
        } finally {
            // Runs even after a failed load, so a partly read stream is still closed.
            if (inputStream != null) inputStream.close()
        }
        return properties
    }
}
