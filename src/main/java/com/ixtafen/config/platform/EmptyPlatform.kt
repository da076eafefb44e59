/*
 * A Platform with no data of its own: looking up a key and asking whether a key's value may change
 * both give null, and reading a value triggers no follow-up work.
 */
package com.ixtafen.config.platform

import com.ixtafen.config.value.InnerRemoteValue
import com.ixtafen.config.value.RemoteValue
import com.ixtafen.pool.StateValue

internal class EmptyPlatform : Platform() {

    override val spTag: String
        get() = "empty_config_data"

    override val name: String
        get() = "empty"

    /**
     * Callers therefore never get an InnerRemoteValue from this platform, whatever the key.
     */
    override fun get(key: String): InnerRemoteValue? {
        return null
    }

    override fun update(stateValue: StateValue<String, Any?>, level: Int?): Boolean {
        TODO("Not yet implemented")
    }

    override fun afterUpdate(stateValue: StateValue<String, Any?>, firstGet: Boolean) {
        TODO("Not yet implemented")
    }

    override fun canChangeValue(key: String): Boolean? {
        return null
    }

    override fun afterGetValue(key: String, value: RemoteValue, firstGet: Boolean) {

    }
}
