/*
 * Runs at app startup through androidx.startup. It triggers a time fetch as soon as a network is
 * available, initializes the extensions, then passes a cleaned-up ad mediation name to
 * YFEventHelper.
 */
package com.ixtafen.sdkx.extension

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import androidx.startup.Initializer

class ExtensionInitializer : Initializer<ExtensionInitializer> {
    private fun init(context: Context) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        if (networkInfo?.isConnected == true) {
            TimeFetcher.tryFetchTime()
        } else {
            // With no connection, it waits for the first available network, unregisters the
            // callback so the fetch happens only once, then fetches.
            connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), object: ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    connectivityManager.unregisterNetworkCallback(this)
                    TimeFetcher.tryFetchTime()
                }
            })
        }

        Extensions.initExt(context)

        try {
            Extensions.readStringResValue(context, "sdkX_ad_mediation")?.let {
                // Removes those words and the parentheses, so "google play(abc)" becomes "abc".
                // Any exception is only printed, so startup continues.
                YFEventHelper.adMediation = (
                    it.replace("google play", "").replace("(", "").replace(")", "").trim()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun create(context: Context): ExtensionInitializer {
        init(context)
        return ExtensionInitializer()
    }

    /**
     * No other initializers have to run first.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
