/*
 * Works out which Firebase Cloud Messaging topics this install belongs to and subscribes or
 * unsubscribes them once Firebase is available. The preference file maps each topic to a Boolean:
 * false means a subscribe was requested but not confirmed, true means it succeeded, and a missing
 * key means none was requested. The constructor queues unconfirmed topics, plus all_users, install
 * version, current version, region, language and timezone topics that are absent, and queues a
 * stale version topic for unsubscribe. subscribeTopics drains neither queue, so a later call
 * retries only unconfirmed subscriptions and repeats the unsubscribes.
 */
package com.ixtafen.notification

import android.content.Context
import android.content.SharedPreferences
import com.ixtafen.android.telemetry.PredictionLocation
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TopicManager(context: Context) {

    /**
     * A set so a topic queued twice is requested once.
     */
    private val toBeSubscribes = mutableSetOf<String>()
    private val toBeUnSubscribes = mutableListOf<String>()
    private val pref: SharedPreferences =
        context.getSharedPreferences(".ew_notification_topic", Context.MODE_PRIVATE)
    private var isFirebaseInited: Boolean = false

    init {
        val map = pref.all
        if (!map.containsKey("all_users")) {
            toBeSubscribes.add("all_users")
        }
        var installVersion = false
        var currVersion = false
        var region = false
        var lang = false
        var timezone = false
        // Version recorded by an earlier "current_version_<version>" topic
        var savedVersion: String? = null
        map.entries.forEach {
            val key = it.key
            // Every stored value is Boolean; a false entry is a request that never completed, so
            // it is queued again.
            if (!(it.value as Boolean)) {
                toBeSubscribes.add(key)
            }
            if (key.startsWith("install_version")) installVersion = true
            if (key.startsWith("current_version")) {
                // Drops the 16-character "current_version_" prefix, so "current_version_2.3.1"
                // gives "2.3.1"; with several such keys the last one iterated wins.
                savedVersion = key.substring(16)
                currVersion = true
            }
            if (key.startsWith("region")) region = true
            if (key.startsWith("lang")) lang = true
            if (key.startsWith("timezone")) timezone = true
        }
        val pkgInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val versionName: String = pkgInfo.versionName
        // The two times match only before any update, so an install version topic is recorded only
        // while the first-installed version is running.
        val firstInstall = if (pkgInfo.firstInstallTime == pkgInfo.lastUpdateTime) versionName else null
        if (!installVersion && !firstInstall.isNullOrEmpty()) {
            toBeSubscribes.add("install_version_$firstInstall")
        }
        if (currVersion) {
            // Example: saved 1.0, running 1.1 removes current_version_1.0 from the subscribe queue
            // (it may have been queued above as unconfirmed), queues it for unsubscribe and queues
            // current_version_1.1.
            if (versionName != savedVersion) {
                val old = "current_version_$savedVersion"
                toBeSubscribes.remove(old)
                toBeUnSubscribes.add(old)
                toBeSubscribes.add("current_version_$versionName")
            }
        } else {
            toBeSubscribes.add("current_version_$versionName")
        }
        // The device country is used by the Chinese-script check only when a region topic exists;
        // otherwise the predicted country code, uppercased, replaces it.
        var country = Locale.getDefault().country
        if (!region) {
            country = PredictionLocation.getPredictionLocationCountryCode(context).uppercase()
            toBeSubscribes.add("region_${country}")
        }
        if (!lang) {
            // Chinese maps to zh-Hant when the country is HK, TW or MO, or the script is "Hant";
            // otherwise to zh.
            val lang = Locale.getDefault().language.let {
                if (it.contains("zh")) {
                    when {
                        listOf("HK", "TW", "MO").contains(country) -> "zh-Hant"
                        Locale.getDefault().script == "Hant" -> "zh-Hant"
                        else -> "zh"
                    }
                } else it
            } .takeIf {
                "zh,zh-Hant,en,ar,fr,de,id,it,ja,ko,pt,ru,es,th,tr,vi,hi".contains(it)
            } ?: "en"
            toBeSubscribes.add("lang_$lang")
        }
        if (!timezone) {
            // Whole hours, truncated toward zero, shifted by 12: UTC+8 gives 28,800,000 ms / 1000
            // / 3600 = 8, so "timezone_20"; UTC+5:30 gives 5, so "timezone_17".
            val offset = TimeZone.getDefault().getOffset(Date().time) / 1000 / 3600
            toBeSubscribes.add("timezone_%02d".format(Locale.ROOT, offset + 12))
        }
    }

    /**
     * Returns whether Firebase was available; when it was not, both queues are kept for a later
     * call.
     */
    fun subscribeTopics(): Boolean {
        val inited = checkFirebase()
        if (inited) {
            toBeSubscribes.forEach(::subscribeTopic)
            toBeUnSubscribes.forEach(::unsubscribeTopic)
        } else {
            "firebase not init, skip subscribe topics".log()
        }
        return inited
    }

    fun setIsPaidUser() {
        if (checkFirebase()) {
            subscribeTopic("paid_users")
        }
    }

    /**
     * Success is cached, but a failed check is retried on every call.
     */
    private fun checkFirebase(): Boolean {
        if (!isFirebaseInited) {
            safeRun {
                FirebaseApp.getInstance()
                isFirebaseInited = true
            }
        }
        return isFirebaseInited
    }

    private fun subscribeTopic(topic: String) {
        // Only a confirmed topic is skipped; an unconfirmed false entry is requested again.
        if (pref.contains(topic) && pref.getBoolean(topic, true)) {
            return
        }

        // Written as false before the request, so an attempt that never succeeds is queued again
        // by the constructor on the next launch.
        pref.edit().putBoolean(topic, false).apply()
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        pref.edit().putBoolean(topic, true).apply()
                    }
                }
    }

    /**
     * Does not check the preference; the key is removed only on success, so a failed unsubscribe
     * leaves it in place.
     */
    private fun unsubscribeTopic(topic: String) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        pref.edit().remove(topic).apply()
                    }
                }
    }

}
