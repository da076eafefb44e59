/*
 * The same flag logic as the stored version, but the 64-bit value lives only in a field of this
 * object. Each Number overload converts with toLong and delegates to its Long counterpart.
 */
package com.ixtafen.policy.state

class PolicyStaticState : PolicyState {

    /**
     * Starts at zero for every new instance, and restState returns it to zero.
     */
    private var state = 0L

    fun addState(flag: Long) {
        state = state or flag
    }

    override fun addState(number: Number) {
        addState(number.toLong())
    }

    fun clearState(flag: Long) {
        state = state and flag.inv()
    }

    override fun clearState(number: Number) {
        clearState(number.toLong())
    }

    fun containState(flag: Long): Boolean {
        return state and flag != 0L
    }

    override fun containState(number: Number): Boolean {
        return containState(number.toLong())
    }

    fun hasState(flag: Long, doAction: (() -> Unit)?): Boolean {
        // This parses as (state and flag) == flag. For example, with state 0b0111, flag 0b0101
        // passes and runs doAction, while 0b1001 fails.
        val result = state and flag == flag
        if (result) {
            doAction?.invoke()
        }
        return result
    }

    override fun hasState(number: Number, function: (() -> Unit)?): Boolean {
        return hasState(number.toLong(), function)
    }

    fun noState(flag: Long, addAction: (() -> Boolean)?): Boolean {
        // The result is true when none of the flag's bits are set. If addAction then returns true,
        // the bits are added, so a second call with the same flag returns false.
        val result = state and flag == 0L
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
        state = 0L
    }

    override fun update(state: PolicyState) {
        // Copies only the other state's current value. Later changes to either state do not affect
        // the other.
        this.state = state.value()
    }

    override fun value(): Long {
        return state
    }
}
