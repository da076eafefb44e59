/*
 * Tracks total foreground use time in seconds, persisted as the Int useTime in the default
 * preferences file.
 */
package com.ixtafen.pool.handler

import com.ixtafen.pool.StatePool
import com.ixtafen.pool.StateValue
import com.ixtafen.pool.expand.SpfHelper

object UseTimeHandler : ValueHandler<String, Any>() {

    fun updateTime() {
        // Level 400 outranks the lower levels used elsewhere. The commit then writes the total to
        // preferences.
        setValue(getTime(), 400)
        invalidateValue()
    }

    /**
     * Gives the stored seconds plus the seconds since StatePool's resumeTime. For example, 120
     * stored and a resume 30500 ms ago give 120 + 30 = 150.
     */
    private fun getTime(): Int = ((get_value() as? Int) ?: 0) + ((System.currentTimeMillis() - StatePool.getLong("resumeTime")) / 1000).toInt()

    override fun getValue(): Any? {
        // While in the foreground (assumed when unset), reads include the running session.
        return if (StatePool.getBoolean("foreground", true)) {
            getTime()
        } else super.getValue()
    }

    override fun loadValue() {
        if (stateValue.hasState(2)) {
            return
        }
        val spf = SpfHelper.getSpf(SpfHelper.getDefaultSpfName())
        if (spf?.contains("useTime") == true) {
            // A Long is taken as milliseconds and cut to seconds, while an Int is already in
            // seconds.
            when (val value = spf.all?.get("useTime")) {
                is Long -> {
                    setValue((value / 1000).toInt(), 400)
                }
                is Int -> {
                    setValue(value, 400)
                }
            }
        }
        stateValue.addState(2)
    }

    override fun onValueInvalidated() {
        val spf = SpfHelper.getSpf(SpfHelper.getDefaultSpfName())
        val editor = spf?.edit()
        editor?.putInt("useTime", ((get_value() as? Int) ?: 0))
        editor?.apply()
    }

    override fun setStateValue(stateValue: StateValue<String, Any>) {
        super.setStateValue(stateValue)
        stateValue.addState(4)
    }
}
