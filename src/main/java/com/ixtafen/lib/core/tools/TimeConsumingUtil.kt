/*
 * Times nested operations and logs the results. begin pushes a TimeInfo onto one shared stack.
 * nextStep logs timings for the entry on top of that stack, and end pops that entry and logs its
 * final timings. Calls must be balanced: calling nextStep or end without an open begin throws
 * EmptyStackException.
 */
package com.ixtafen.lib.core.tools

import com.ixtafen.lib.log.IxtafenLog
import java.util.Stack

object TimeConsumingUtil {

    private val stackName = Stack<TimeInfo>()

    class TimeInfo(val name: String) {
        var beginTime: Long = System.currentTimeMillis()
        var stepTime: Long = beginTime
        private var step = 0

        fun end() {
            val currentTimeMillis = System.currentTimeMillis()
            val useTime = currentTimeMillis - stepTime
            val useAllTime = currentTimeMillis - beginTime
            IxtafenLog.i("【耗时统计】【$name】(end)步骤耗时:${getUseTimeDes(useTime)},总耗时:${getUseTimeDes(useAllTime)}")
        }
        fun nextStep(index:Int = -1) {
            if (beginTime == 0L) {
                beginTime = System.currentTimeMillis()
                stepTime = beginTime
            }
            // A negative index logs this running counter; any other index is logged as given.
            // Example: begin at 1000 ms, then steps at 1300 and 1500, log 300/300 and then 200/500
            // as step/total.
            ++step
            val currentTimeMillis = System.currentTimeMillis()
            val useTime = currentTimeMillis - stepTime
            val useAllTime = currentTimeMillis - beginTime
            IxtafenLog.i("【耗时统计】【$name】(${if(index<0) step else index})步骤耗时:${getUseTimeDes(useTime)},总耗时:${getUseTimeDes(useAllTime)}")
            // Resetting after logging makes the next step measure from this point rather than from
            // begin.
            stepTime = System.currentTimeMillis()
        }
    }

    @JvmStatic
    fun begin(name: String) {
        stackName.push(TimeInfo(name))
    }

    @JvmStatic
    fun nextStep(index:Int = -1) {
        stackName.peek().nextStep(index)
    }

    @JvmStatic
    fun end() {
        stackName.pop().end()
    }

    private fun getUseTimeDes(time: Long): String {
        return "$time" + "毫秒"
    }
}
