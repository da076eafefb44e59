/*
 * Receives the result of an install referrer connection. On success it reads the referrer string
 * and passes it to a ReferrerSendTask on a new background thread, then closes the client
 * connection.
 */
package com.ixtafen.ads

import android.app.Activity
import android.os.RemoteException
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import kotlin.concurrent.thread

class InstallReferrerListener(
    private val client: InstallReferrerClient,
    private val activity: Activity
): InstallReferrerStateListener {
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            val referrerResponse = try {
                client.installReferrer
            } catch (e: RemoteException) {
                e.printStackTrace()
                client.endConnection()
                // Returning here skips the endConnection call below, so the connection is ended
                // before leaving.
                return
            }
            val referrerUrl = referrerResponse.installReferrer
            thread(block = ReferrerSendTask(referrerUrl, activity))
        }
        client.endConnection()
    }

    override fun onInstallReferrerServiceDisconnected() {
    }
}
