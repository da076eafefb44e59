/*
 * Defines the read-side contract for one config parameter: typed getters, a source tag, and
 * optional local resets gated by resetAble. Two values are equal, and hash alike, when their
 * string forms match, whatever their source. toString prints that same string.
 */
package com.ixtafen.config.value

import com.ixtafen.config.EwConfigSDK.ValueSource

/**
 * 远端的参数值
 */
@Suppress("unused")
abstract class RemoteValue {

    @Throws(IllegalArgumentException::class)
    abstract fun asBoolean(): Boolean

    @Throws(IllegalArgumentException::class)
    abstract fun asDouble(): Double

    @Throws(IllegalArgumentException::class)
    abstract fun asFloat(): Float

    @Throws(IllegalArgumentException::class)
    abstract fun asInt(): Int

    @Throws(IllegalArgumentException::class)
    abstract fun asLong(): Long

    abstract fun asString(): String

    /**
     * 可以强制重设值，这里设置也可以去Firebase控制台设置，不过这里是实际会标记成[ValueSource.LOCAL_SAVED]
     * @param value 要强制设置的新值
     * @return 设置后是否有效
     */
    abstract fun resetValue(value: Boolean): Boolean
    /**
     * These overloads share the contract documented above. InnerRemoteValue routes all of them
     * through the String overload.
     */
    abstract fun resetValue(value: Double): Boolean
    abstract fun resetValue(value: Float): Boolean
    abstract fun resetValue(value: Int): Boolean
    abstract fun resetValue(value: Long): Boolean
    abstract fun resetValue(value: String): Boolean

    /**
     * 强制重设是否开启
     */
    abstract fun resetAble(): Boolean

    abstract val source: ValueSource

    /**
     * Per-type constant defaults: false, zero for the numeric types, and an empty string.
     */
    companion object {
        const val DEFAULT_VALUE_FOR_BOOLEAN = false
        const val DEFAULT_VALUE_FOR_DOUBLE = 0.0
        const val DEFAULT_VALUE_FOR_FLOAT = 0F
        const val DEFAULT_VALUE_FOR_INT = 0
        const val DEFAULT_VALUE_FOR_LONG = 0L
        const val DEFAULT_VALUE_FOR_STRING = ""
    }

    override fun toString(): String {
        return asString()
    }

    /**
     * Only the text is compared, so a Firebase value and a reset override holding "1.0" are equal
     * even though their sources differ.
     */
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other == null) return false
        if(other !is RemoteValue) return false

        return asString() == other.asString()
    }

    /**
     * Depends only on the string form, as equals does.
     */
    override fun hashCode(): Int {
        return asString().hashCode()
    }

}
