/*
 * Holds one config value as text and converts it on demand to boolean, number or string. The text
 * is either a direct string, replaced by defaultValue when the string is null or empty, or is
 * chosen from a list of entries by the first entry whose condition matches. Every numeric and
 * boolean getter trims the text and parses it, turning a NumberFormatException into an
 * IllegalArgumentException. For a STATIC source with no direct string, each getter returns its
 * type's zero value ("" for strings) instead of parsing.
 */
package com.ixtafen.remote_config.value

import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.bean.Condition
import com.ixtafen.remote_config.bean.Entry

/**
 * Either valueStr or values supplies the text; when both are null, the text is "".
 */
class RemoteValueImp(
    private val _source: EwAnalyticsSDK.ValueSource,
    valueStr: String?,
    private val values: ArrayList<Entry<String, Condition>>?,
    defaultValue: String?
) : InnerRemoteValue() {

    constructor(source: EwAnalyticsSDK.ValueSource, valueStr: String?) : this(
        source, valueStr, null as ArrayList<Entry<String, Condition>>?, null
    )

    constructor(source: EwAnalyticsSDK.ValueSource, valueStr: String?, defaultValue: String?) : this(
        source, valueStr, null as ArrayList<Entry<String, Condition>>?, defaultValue
    )

    /**
     * List-only form: valueStr is null, so the text is always picked from the entries.
     */
    constructor(
        source: EwAnalyticsSDK.ValueSource,
        values: ArrayList<Entry<String, Condition>>
    ) : this(source, null, values, null)

    private val valueStr: String?

    init {
        // Example: valueStr "" with defaultValue "5" gives "5"; valueStr null with defaultValue
        // null stays null, which sends lookups to the entry list.
        this.valueStr = if (valueStr.isNullOrEmpty() && defaultValue != null) defaultValue else valueStr
    }

    /**
     * Recomputed on each read, so a list-based value reflects whichever condition matches at that
     * moment; only the first matching entry is used.
     */
    private val value: String
        get() {
            return if (valueStr != null) valueStr
            else values?.find { it.value.isMatch() }?.key ?: ""
        }

    override fun asLongImp(): Long {
        // Checks the stored direct string, not the computed text, so a STATIC value built only
        // from entries also yields 0 here.
        if (_source == EwAnalyticsSDK.ValueSource.STATIC && valueStr.isNullOrEmpty()) {
            return 0
        }
        // Goes through asString, so surrounding whitespace is dropped: " 42 " parses as 42, while
        // "" or "abc" ends in IllegalArgumentException.
        val valueStr = asTrimmedString()
        return try {
            valueStr.toLong()
        } catch (ex: NumberFormatException) {
            // Message example: "[Value: abc] cannot be converted to a long."
            throw IllegalArgumentException(
                java.lang.String.format(
                    ILLEGAL_ARGUMENT_STRING_FORMAT,
                    valueStr,
                    "long"
                ), ex
            )
        }
    }

    override fun asIntImp(): Int {
        if (_source == EwAnalyticsSDK.ValueSource.STATIC && valueStr.isNullOrEmpty()) {
            return 0
        }
        val valueStr = asTrimmedString()
        try {
            return valueStr.toInt()
        } catch (ex: NumberFormatException) {
            throw IllegalArgumentException(
                java.lang.String.format(
                    ILLEGAL_ARGUMENT_STRING_FORMAT,
                    valueStr,
                    "int"
                ), ex
            )
        }
    }

    override fun asDoubleImp(): Double {
        if (_source == EwAnalyticsSDK.ValueSource.STATIC && valueStr.isNullOrEmpty()) {
            return 0.0
        }
        val valueStr = asTrimmedString()
        return try {
            valueStr.toDouble()
        } catch (ex: NumberFormatException) {
            throw IllegalArgumentException(java.lang.String.format(ILLEGAL_ARGUMENT_STRING_FORMAT, valueStr, "double"), ex)
        }
    }

    override fun asFloatImp(): Float {
        if (_source == EwAnalyticsSDK.ValueSource.STATIC && valueStr.isNullOrEmpty()) {
            return 0.0f
        }
        val valueStr = asTrimmedString()
        try {
            return valueStr.toFloat()
        } catch (ex: NumberFormatException) {
            throw IllegalArgumentException(java.lang.String.format(ILLEGAL_ARGUMENT_STRING_FORMAT, valueStr, "float"), ex)
        }
    }

    override fun asStringImp(): String {
        return if (_source == EwAnalyticsSDK.ValueSource.STATIC && valueStr.isNullOrEmpty()) {
            ""
        } else {
            value
        }
    }

    override fun asBooleanImp(): Boolean {
        if (_source == EwAnalyticsSDK.ValueSource.STATIC && valueStr.isNullOrEmpty()) {
            return false
        }
        val valueStr = asTrimmedString()
        try {
            // Any text other than "true", in any letter case, gives false.
            return valueStr.toBoolean()
        } catch (ex: NumberFormatException) {
            throw IllegalArgumentException(
                java.lang.String.format(
                    ILLEGAL_ARGUMENT_STRING_FORMAT,
                    valueStr,
                    "boolean"
                ), ex
            )
        }
    }

    override fun getSourceImp(): EwAnalyticsSDK.ValueSource {
        return _source
    }

    private fun asTrimmedString(): String {
        return asString().trim()
    }

    /**
     * Printing the object shows its current text rather than an object identity.
     */
    override fun toString(): String {
        return asString()
    }

    companion object {
        private const val ILLEGAL_ARGUMENT_STRING_FORMAT = "[Value: %s] cannot be converted to a %s."
    }
}
