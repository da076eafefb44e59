package com.ixtafen.policy.state

/**
 * A set of policy flags (bits of a Long) that can be added, cleared and tested.
 */
interface PolicyState {
    fun addState(number: Number)
    fun clearState(number: Number)
    fun containState(number: Number): Boolean
    fun hasState(number: Number, function: (() -> Unit)?): Boolean
    fun noState(number: Number, function: (() -> Boolean)?): Boolean
    fun restState()
    fun update(state: PolicyState)
    fun value(): Long
}
