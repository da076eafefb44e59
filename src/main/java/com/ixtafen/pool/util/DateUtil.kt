/*
 * Converts between epoch milliseconds and local day numbers using the default time zone's raw
 * offset, and tracks today's date in a way that wall-clock changes do not move. getTodayNum first
 * checks a debug switch, then a stored server time, and otherwise uses a cached day that
 * inspectDate recomputes. inspectDate, checkShutdownInfo and setBootInfo keep the boot date and
 * the boot offset persisted through SpfHelper.
 */
package com.ixtafen.pool.util

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import com.ixtafen.pool.StatePool
import com.ixtafen.pool.expand.SpfHelper
import java.util.TimeZone
import kotlin.jvm.JvmStatic

/**
 * 和日期相关的工具类。判断日期的方法依赖于当前系统的时区。
 *
 */
object DateUtil {
  /**
   * todayDate caches the day that getTodayNum returns, and clockDate below holds the wall-clock
   * day seen at the last inspection; zero in either forces a new inspection.
   */
  private var todayDate: Int = 0
  //为了发现时钟拨动的情况
  private var clockDate: Int = 0

  /**
   * 1970年1月1日开始到time相差的天数
   *
   * @param time 时间
   * @return 天数
   */
  @JvmStatic
  fun getDaysByTime(time: Long): Int {
    // Counts whole UTC days by truncating division by 86,400,000 ms, with no time zone applied;
    // for example, 90,000,000 ms gives 1.
    return (time / (1000 * 60 * 60 * 24)).toInt()
  }

  /**
   * 根据时间获取对应的日期数，它是到某天0时位置的毫秒数转换的天数。
   *
   * @param time 时间
   * @return 与0时的天数
   */
  @JvmStatic
  fun getDateNumberByTime(time: Long): Int {
    // Adds the raw offset, which excludes daylight saving, before dividing, so days start at local
    // midnight; at UTC+8, 57,600,000 ms gives day 1.
    return ((time + TimeZone.getDefault().rawOffset) / (1000 * 60 * 60 * 24)).toInt()
  }

  /**
   * Inverse of getDateNumberByTime: it returns the epoch ms of the local midnight that starts the
   * day; day 1 at UTC+8 gives 86,400,000 − 28,800,000 = 57,600,000.
   */
  @JvmStatic
  fun getTimeByDateNumber(date: Int): Long {
    return 1000 * 60 * 60 * 24 * date.toLong() - TimeZone.getDefault().rawOffset
  }

  /**
   * Truncates to a day on the offset-shifted scale and returns the start of the following day on
   * that scale; for example, time 0 with a zero offset gives 86,400,000.
   */
  @JvmStatic
  fun getNextDayTime(time: Long): Long {
    return ((time + TimeZone.getDefault().rawOffset) / (1000 * 60 * 60 * 24) + 1) * (1000 * 60 * 60 * 24)
  }

  /**
   * Detects a reboot by comparing the system boot_count with the saved one, or falls back to the
   * saved shutdown flag; when it returns true, it clears that flag and rewrites the boot info.
   */
  private fun checkShutdownInfo(context: Context): Boolean {
    val changed: Boolean
    try {
      val bootTimes = android.provider.Settings.Global.getInt(context.contentResolver, "boot_count")
      if (SpfHelper.getInt("bootCount", 0) != bootTimes) {
        changed = true
        SpfHelper.set("bootCount", bootTimes)
      } else {
        changed = false
      }
    } catch (e: Settings.SettingNotFoundException) {
      //获取不到开机次数时，改用保存的关机标记
      changed = SpfHelper.getBoolean("shutdown", false)
    }


    if (changed) {  //是从关机时重启的
      SpfHelper.set("shutdown", false)
      setBootInfo()
    }
    return changed
  }

  /**
   * 检测当前时间，同一天里时间有可能拨动了若干小时；跨天了就调用校准处理
   *
   * @param context 任意上下文
   */
  private fun inspectDate(context: Context) {
    val savedBootDate = SpfHelper.getInt("bootDate", 0)
    val bootDateNow = (System.currentTimeMillis() - SystemClock.elapsedRealtime()).let { getDateNumberByTime(it) }
    val nowDate = getDateNumberByTime(System.currentTimeMillis())

    // A mismatch means a reboot or a wall-clock change, so today is rebuilt from the saved boot
    // instant plus elapsedRealtime; for example, bootDate 19000, bootOffset 3,600,000 and uptime
    // 90,000,000 give 19001.
    if (bootDateNow != savedBootDate) {
      val shutdown = checkShutdownInfo(context)

      //如果检测到重启了，就用刚重新保存的开机日期，否则用原来保存的
      val bootDate = if (shutdown) SpfHelper.getInt("bootDate", 0) else savedBootDate
      val bootOffset = SpfHelper.getLong("bootOffset", 0)

      todayDate = bootDate + getDaysByTime(bootOffset + SystemClock.elapsedRealtime())  //be careful to overflow
    } else {
      todayDate = nowDate
    }

    // Records the wall-clock day so that getTodayNum inspects again only when that day changes.
    clockDate = nowDate
  }


  /**
   * 记录开机时的日期，以及开机时刻相对当天0时的毫秒偏移
   */
  private fun setBootInfo() {
    val bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
    val bootDate = getDateNumberByTime(bootTime)
    SpfHelper["bootDate"] = bootDate
    // Milliseconds from local midnight to the boot instant, so bootDate plus this offset rebuilds
    // when the device booted.
    SpfHelper["bootOffset"] = bootTime - getTimeByDateNumber(bootDate)
  }


  @JvmStatic
  private fun getBootOffset(context: Context): Long {
    inspectDate(context)
    return SpfHelper.getLong("bootOffset", 0)
  }


  fun getTodayNum(context: Context): Int {
    if (SpfHelper.getBoolean("policy_localTime", false, "debugger_info")) {
      return getDateNumberByTime(System.currentTimeMillis())
    }

    val time = StatePool.getLong("serverTime", 0)
    if (time != 0L) {
      return getDateNumberByTime(time)
    }

    val currentDateNum = getDateNumberByTime(System.currentTimeMillis())
    // The cached day is reused until the wall-clock day changes or no value has been cached yet.
    if (currentDateNum != clockDate || clockDate == 0 || todayDate == 0) {
      inspectDate(context)
    }

    return todayDate
  }


}
