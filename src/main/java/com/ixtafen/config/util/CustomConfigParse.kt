/*
 * Turns a remote configuration JSON into a list of candidate values for each config name, keeping
 * only values whose targeting conditions match this install. parse first evaluates every condition
 * with parseCondition, which filters on application, flavor, platform, version code, version name,
 * first version name, locale, time windows and a random rollout, and keeps the matches by
 * cond_version. It then resolves each config's values against those matches and sorts them by
 * condition version. Rollout outcomes are written into the caller's conditionRandomMap, and
 * conditions that share an ab_test name share one draw through abTestMap during a single parse
 * call.
 */
package com.ixtafen.config.util

import com.ixtafen.config.bean.Condition
import com.ixtafen.config.bean.Entry
import com.ixtafen.config.semver4j.Semver
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

object CustomConfigParse {
    // Returns true when the version code satisfies the rule (or the rule cannot be evaluated)
    private fun compare(json: JSONObject, versionCode: Int): Boolean {
        val rule = json.optString("rule")
        val value = json.optString("value")

        // reg, in and nin are handled first; the other rules need value to parse as an Int.
        // Example: rule in, value "10,abc,12", versionCode 12: "abc" is skipped, 12 matches, and
        // the result is true; with nin the same input gives false.
        when (rule) {
            "reg" -> {
                // Finds the pattern anywhere in the decimal string, so value 12 matches
                // versionCode 1203.
                return Regex(value).containsMatchIn(versionCode.toString())
            }
            "in", "nin" -> {
                value.split(",").forEach {
                    try {
                        val versionCode1 = it.toInt()
                        if (versionCode1 == versionCode) {
                            return rule == "in"
                        }
                    } catch (e: Exception) {}
                }
                return rule != "in"
            }
            else -> {}
        }

        // A missing or non-numeric value makes the rule pass rather than reject.
        val versionValue = try {
            value.toInt()
        } catch (e: Exception) {
            return true
        }

        return when (rule) {
            "lte" -> versionCode <= versionValue
            "gte" -> versionCode >= versionValue
            "eq" -> versionCode == versionValue
            "neq" -> versionCode != versionValue
            "lt" -> versionCode < versionValue
            "gt" -> versionCode > versionValue
            else -> true
        }
    }

    private fun compare(json: JSONObject, versionName: Semver): Boolean {
        val rule = json.optString("rule")
        val value = json.optString("value")

        when (rule) {
            "reg" -> {
                val versionValue = versionName.getValue()
                return Regex(value).containsMatchIn(versionValue)
            }
            "in", "nin" -> {
                // Parsed as (rule == "in") == contains: in passes when the exact version string is
                // listed, and nin passes when it is not. Entries are not trimmed, so a space after
                // a comma prevents a match.
                return rule == "in" == value.split(",").contains(versionName.getValue())
            }
            else -> {}
        }

        // Ordering rules are handed to Semver with the raw value string; an unknown rule passes.
        return when (rule) {
            "lte" -> versionName.isLowerThanOrEqualTo(value)
            "gte" -> versionName.isGreaterThanOrEqualTo(value)
            "eq" -> versionName.isEqualTo(value)
            "neq" -> !versionName.isEqualTo(value)
            "lt" -> versionName.isLowerThan(value)
            "gt" -> versionName.isGreaterThan(value)
            else -> true
        }
    }

    private fun parseCondition(
        condition: JSONObject,
        applicationId: String,
        versionName: Semver,
        versionCode: Int,
        firstVersionName: Semver,
        conditionRandomMap: JSONObject,
        abTestMap: HashMap<String, Double>,
    ): Condition? {
        val version = condition.optInt("cond_version")
        // Each filter defaults to the device's own value when its key is absent, so a missing
        // application, flavor or platform never excludes the condition; a null FLAVOR is compared
        // as an empty string.
        if (condition.optString("application", applicationId) != applicationId) return null
        if (condition.optString("flavor", AnalyticsVersionInfo.FLAVOR ?: "") != (AnalyticsVersionInfo.FLAVOR ?: "")) return null
        if (condition.optString("platform", "android") != "android") return null

        val versionCodeConfig = condition.optJSONObject("version_code")
        if (versionCodeConfig != null && !compare(versionCodeConfig, versionCode)) return null

        val versionNameConfig = condition.optJSONObject("version_name")
        if (versionNameConfig != null && !compare(versionNameConfig, versionName)) return null

        val firstVersionNameConfig = condition.optJSONObject("first_version_name")
        if (firstVersionNameConfig != null && !compare(firstVersionNameConfig, firstVersionName)) return null

        // Language and country lists need an exact match with the default Locale's codes; an empty
        // array excludes every device.
        condition.optJSONArray("languages")?.run {
            val language = Locale.getDefault().language
            if ((0 until length()).none { i -> optString(i) == language }) return null
        }

        condition.optJSONArray("countries")?.run {
            val country = Locale.getDefault().country
            if ((0 until length()).none { i -> optString(i) == country }) return null
        }

        var properties: HashMap<String, String>? = null

        // The map is created whenever the array exists, so an array with no usable pairs gives an
        // empty map rather than null. Pairs with an empty name or value are skipped.
        condition.optJSONArray("properties")?.run {
            properties = HashMap()
            (0 until length()).forEach { i ->
                getJSONObject(i)?.run {
                    val name = optString("name")
                    val value = optString("value")
                    if (name.isNotEmpty() && value.isNotEmpty()) {
                        properties!![name] = value
                    }
                }
            }
        }

        var expireTime = 0L
        var expire: Boolean? = null

        // time is in seconds. Without gmt it is read as local wall time by subtracting the zone's
        // raw offset, which ignores daylight saving. Example: time 3600 in UTC+8 gives 3,600,000 −
        // 28,800,000 ms. A passed deadline drops the condition; otherwise the condition is kept
        // with expire true and expireTime as the deadline.
        condition.optJSONObject("request_before_time")?.run {
            val gmt = optBoolean("gmt")
            expireTime = optInt("time") * 1000L
            if (!gmt) expireTime -= TimeZone.getDefault().rawOffset
            if (System.currentTimeMillis() > expireTime) return null
            expire = true
        }

        // A start time still in the future does not drop the condition. It sets expire to false
        // and replaces expireTime with the start time, even when request_before_time already set
        // one.
        condition.optJSONObject("request_after_time")?.run {
            val gmt = optBoolean("gmt")
            val validTime = optInt("time") * 1000L - if (gmt) 0 else TimeZone.getDefault().rawOffset
            if (System.currentTimeMillis() < validTime) {
                expireTime = validTime
                expire = false
            }
        }

        val abTest = condition.optString("ab_test")
        // optDouble gives NaN for a missing key, which fails the range check, so rollout gating
        // applies only to fractions strictly between 0 and 1.
        val randomPer = condition.optDouble("random_per")

        if (randomPer > 0 && randomPer < 1) {
            // The first draw for a cond_version is stored in conditionRandomMap, which the caller
            // owns; while that map is kept, later parses reuse the stored outcome instead of
            // drawing again.
            if (conditionRandomMap.isNull(version.toString())) {
                if (abTest.isEmpty()) {
                    // The seed adds cond_version to the clock, so conditions parsed in the same
                    // millisecond get different draws.
                    val random = Random(System.currentTimeMillis() + version).nextDouble()
                    if (random < randomPer) conditionRandomMap.put(version.toString(), true)
                    else {
                        conditionRandomMap.put(version.toString(), false)
                        return null
                    }
                } else {
                    // Conditions sharing an ab_test name split one draw into consecutive slices,
                    // in array order. Example: draw 0.5. The first condition with 0.3 fails and
                    // stores 0.2. The second condition with 0.3 then passes (0.2 < 0.3) and stores
                    // 100.0, which fails every later condition in that group.
                    var makeRandom = abTestMap[abTest]
                    if (makeRandom == null) {
                        makeRandom = Random(System.currentTimeMillis() + version).nextDouble()
                    }

                    val per = makeRandom < randomPer
                    abTestMap[abTest] = if (per) 100.0 else makeRandom - randomPer
                    if (per) conditionRandomMap.put(version.toString(), true)
                    else {
                        conditionRandomMap.put(version.toString(), false)
                        return null
                    }
                }
            } else if (!conditionRandomMap.optBoolean(version.toString())) {
                return null
            }
        }

        return Condition(version, expire, expireTime, properties)
    }

    fun parse(
        json: JSONObject,
        conditionRandomMap: JSONObject,
    ): HashMap<String, ArrayList<Entry<String, Condition>>>? {
        json.run {
            // A false or missing switch returns null before any condition is evaluated.
            if (!optBoolean("switch")) return null

            val conditions = optJSONArray("conditions") ?: JSONArray()
            val applicationId = AnalyticsVersionInfo.APPLICATION_ID
            val versionName = Semver(AnalyticsVersionInfo.VERSION_NAME)
            val firstVersionName = Semver(AnalyticsVersionInfo.firstVersionName)
            val versionCode = AnalyticsVersionInfo.VERSION_CODE
            val abTestMap = HashMap<String, Double>()
            // Matched conditions are keyed by cond_version; a later condition with the same
            // version replaces an earlier one.
            val conditionMap = HashMap<Int, Condition>().apply {
                (0 until conditions.length()).forEach { i ->
                    conditions.optJSONObject(i)?.run {
                        parseCondition(this, applicationId, versionName, versionCode, firstVersionName, conditionRandomMap, abTestMap)
                    }?.let {
                        put(it.version, it)
                    }
                }
            }

            val defCondition = Condition(-1)
            // A missing configs array returns null, but only after the conditions have been
            // evaluated and conditionRandomMap may have been updated.
            val configs = optJSONArray("configs") ?: return null
            val entries = HashMap<String, ArrayList<Entry<String, Condition>>>()

            run {
                (0 until configs.length()).forEach { index ->
                    configs.optJSONObject(index)?.let {
                        val name = it.optString("name")
                        if (name.isEmpty()) return@let
                        val devices = it.optJSONObject("devices")
                        val uuids = devices?.optJSONArray("uuids")
                        // A device whose UUID is listed gets only the devices value, paired with
                        // the version −1 default condition, and its regular values are skipped.
                        if (devices != null && uuids != null) {
                            val uuid = AnalyticsVersionInfo.UUID
                            if ((0 until uuids.length()).any { i -> uuids.optString(i) == uuid }) {
                                entries[name] = arrayListOf(Entry(devices.optString("value"), defCondition))
                                return@let
                            }
                        }

                        val values = ArrayList<Entry<String, Condition>>()
                        it.optJSONArray("values")?.run {
                            (0 until length()).forEach { i ->
                                optJSONObject(i)?.run {
                                    // A value is dropped if it is JSON null or if its condition
                                    // number (0 when absent) refers to a condition that did not
                                    // match.
                                    if (isNull("value")) return@run
                                    val value = optString("value")
                                    val condition = conditionMap[optInt("condition")]
                                    if (condition != null) {
                                        values.add(
                                            Entry(
                                                value,
                                                condition
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        // Sorts by condition version, highest first: versions 3, 7, 5 become 7, 5,
                        // 3. A config with no remaining values still gets an empty list, and a
                        // repeated name overwrites the earlier one.
                        values.sortWith { e1, e2 ->
                            e2.value.version - e1.value.version
                        }
                        entries[name] = values
                    }
                }
            }
            return entries
        }
    }
}
