/*
 * Helpers for comparing and converting loosely typed config values. Numbers of mixed boxed types
 * compare by widening to a common type. Other values fall back to equality and then to a
 * semantic-version comparison of their strings. toInt and toLong coerce numbers and numeric
 * strings and return null for anything else.
 */
package com.ixtafen.config.pool

import com.ixtafen.config.semver4j.Semver

/**
 * 比较方式过滤数值
 */
private fun Any.compareTo(value: Any?): Int {
    val fromStr = this.toString()
    val toStr = value.toString()

    return if (this is Number && value is Number) {
        this.compareTo(value)
    } else if (this == value) {
        0
    } else if (Semver(fromStr).isGreaterThan(toStr)) {
        1
    } else {
        -1
    }
}

/**
 * Both sides move to the wider of the two types, so Int 5 against Long 5 becomes 5L.compareTo(5L)
 * and gives 0. Any Number that is not Long, Int, Float or Double, on either side, yields -1.
 */
private operator fun Number.compareTo(value: Number): Int {
    return if (this is Long) {
        if (value is Long) compareTo(value)
        else if (value is Int) compareTo(value.toLong())
        else if (value is Float) toFloat().compareTo(value)
        else if (value is Double) toDouble().compareTo(value)
        else -1
    } else if (this is Int) {
        if (value is Long) toLong().compareTo(value)
        else if (value is Int) compareTo(value)
        else if (value is Float) toFloat().compareTo(value)
        else if (value is Double) toDouble().compareTo(value)
        else -1
    } else if (this is Float) {
        if (value is Long) toFloat().compareTo(value)
        else if (value is Int) toFloat().compareTo(value)
        else if (value is Float) compareTo(value)
        else if (value is Double) toDouble().compareTo(value)
        else -1
    } else if (this is Double) {
        if (value is Long) compareTo(value)
        else if (value is Int) compareTo(value.toDouble())
        else if (value is Float) compareTo(value.toDouble())
        else if (value is Double) compareTo(value)
        else -1
    } else -1
}

/**
 * Other numbers are truncated, so 2.9 gives 2. Strings must be whole integers, so "2.9" gives
 * null, and null or other types give null.
 */
internal fun Any?.toInt() = when(this) {
    is Int -> this
    is Number -> toInt()
    is String -> toIntOrNull()
    else -> null
}

internal fun Any?.toLong() = when(this) {
    is Long -> this
    is Number -> toLong()
    is String -> toLongOrNull()
    else -> null
}

/**
 * Boxed numbers compare by value, so eq(1, 1L) is true where Any equality would be false.
 * Everything else, including two nulls, goes through ==.
 */
internal fun eq(left: Any?, right: Any?): Boolean {
    return if (left is Number && right is Number) {
        left.compareTo(right) == 0
    } else {
        left == right
    }
}
