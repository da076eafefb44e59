/*
 * Decides whether a date is a holiday from two sources: a bitmask of the current month's holiday
 * days, fetched over HTTP once a month and cached in shared preferences, and a remote config
 * string of yyyyMMdd dates. initialize must run first so that isHoliday has the month's mask.
 * Until then the mask is zero and only the config string answers.
 */
package com.ixtafen.policy.util

import android.content.Context
import com.ixtafen.config.EwConfigSDK
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object HolidayUtil {
    /**
     * Bit n is set when day n of the loaded month is a holiday, so day 15 sets 1L shl 15 = 32768.
     * Days 1 to 31 all fit in a Long.
     */
    private var monthHolidayFlag = 0L

    /** Where the holiday data is served: the setting policy.holiday.url, else the data CDN. */
    private val holidayServer: String
        get() = System.getProperty("policy.holiday.url", "https://cdn.holiday-data.example")

    fun initialize(context: Context) {
        val key = SimpleDateFormat("yyyyMM", Locale.getDefault()).format(Date())
        val sp = SharedPreferencesUtil.getSharePrefer(context)

        // A mask already saved for this month is reused without any network call.
        if (sp.contains(key)) {
            monthHolidayFlag = sp.getLong(key, 0L)
            return
        }
        if (key.length == 6) {
            // Another month's days must not carry over into this one.
            monthHolidayFlag = 0L
            val year = key.substring(0, 4)
            val month = key.substring(4)
            // A failed fetch returns before anything is saved, so the next call fetches again.
            val json = PolicyHttpUtil.getJson("$holidayServer/holiday/$year/$month.json") ?: return
            json.keys().forEach {
                // A five-character key such as "03-15" in March passes this test, and substring(3)
                // gives day 15.
                if (it.startsWith(month) && it.length == 5) {
                    val obj = json.optJSONObject(it)
                    if (obj != null && obj.has("holiday") && obj.optBoolean("holiday", false)) {
                        try {
                            val day = Integer.parseInt(it.substring(3))
                            monthHolidayFlag = monthHolidayFlag or (1L shl day)
                        } catch (ignore: Exception) {
                        }
                    }
                }
            }
            // The mask is stored under the month's key, so the first call in a new month misses
            // the cache and fetches afresh.
            val editor = sp.edit()
            editor.putLong(key, monthHolidayFlag)
            editor.apply()
        }
    }

    fun isHoliday(calendar: Calendar = Calendar.getInstance()): Boolean {
        val day = calendar[Calendar.DAY_OF_MONTH]
        // Only the day number is tested, against whichever month's mask initialize loaded.
        if (monthHolidayFlag shr day and 1L != 0L) {
            return true
        }
        val holiday = EwConfigSDK.UMENG.getStringValue("ewHolidays", "[]")
        val simpleDate = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val time = simpleDate.format(calendar.time)
        // This is a plain substring test on the raw config string.
        return holiday.contains(time)
    }
}
