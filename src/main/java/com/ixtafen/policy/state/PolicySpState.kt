/*
 * Keeps a 64-bit set of flags in a PolicySpValue, built from the given context, spName and
 * initValue, and implements PolicyState with bitwise operations. Each Number overload converts its
 * argument with toLong and delegates to the Long version. containState is true when any bit of the
 * flag is set, while hasState needs every bit.
 */
package com.ixtafen.policy.state

import android.content.Context

class PolicySpState(
    context: Context,
    spName: String,
    initValue: Long = 0L
) : PolicyState {

    private val state = PolicySpValue(context, spName, initValue)

    fun addState(flag: Long) {
        state.value = state.value or flag
    }

    override fun addState(number: Number) {
        addState(number.toLong())
    }

    fun clearState(flag: Long) {
        // Clears only the given bits. For example, a value of 0b1011 cleared with 0b0011 leaves
        // 0b1000.
        state.value = state.value and flag.inv()
    }

    override fun clearState(number: Number) {
        clearState(number.toLong())
    }

    fun containState(flag: Long): Boolean {
        return state.value and flag != 0L
    }

    override fun containState(number: Number): Boolean {
        return containState(number.toLong())
    }

    fun hasState(flag: Long, doAction: (() -> Unit)?): Boolean {
        // This parses as (value and flag) == flag. For example, a value of 0b0110 with flag 0b0011
        // gives 0b0010, so the result is false, although containState would return true.
        val result = state.value and flag == flag
        if (result) {
            doAction?.invoke()
        }
        return result
    }

    override fun hasState(number: Number, function: (() -> Unit)?): Boolean {
        return hasState(number.toLong(), function)
    }

    fun noState(flag: Long, addAction: (() -> Boolean)?): Boolean {
        // The result reports the state before any bits are added. The flag is set only when
        // addAction returns true, so a null action or a false result leaves the state unchanged.
        val result = state.value and flag == 0L
        if (result) {
            if (addAction?.invoke() == true) {
                addState(flag)
            }
        }
        return result
    }

    override fun noState(number: Number, function: (() -> Boolean)?): Boolean {
        return noState(number.toLong(), function)
    }

    override fun restState() {
        state.value = 0L
    }

    override fun update(state: PolicyState) {
        // Copies the other state's raw bits over this state's stored value.
        this.state.value = state.value()
    }

    override fun value(): Long {
        return state.value
    }
}
