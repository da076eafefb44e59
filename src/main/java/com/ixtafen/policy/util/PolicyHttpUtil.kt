package com.ixtafen.policy.util

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** Plain HTTP reads of the policy library. */
object PolicyHttpUtil {
    /** The JSON object a GET of the URL answers, or null when the request or the parse fails. */
    fun getJson(url: String): JSONObject? = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        try {
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            } else null
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        null
    }
}
