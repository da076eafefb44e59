/*
 * Gives a handler whose value is recomputed from the application Context on every read, and tags
 * its StateValue with state 4 when attached.
 */
package com.ixtafen.pool.handler

import android.content.Context
import com.ixtafen.pool.StatePool
import com.ixtafen.pool.StateValue

class SimpleGetHandler<K, V>(private val getValue: (Context) -> V) : ValueHandler<K, V>() {
    override fun getValue(): V = getValue.invoke(StatePool.getApplication())

    override fun setStateValue(stateValue: StateValue<K, V>) {
        super.setStateValue(stateValue)
        stateValue.addState(4)
    }
}
