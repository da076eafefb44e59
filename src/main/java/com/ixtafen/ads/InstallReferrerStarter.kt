/*
 * Builds an install referrer client for the activity and starts its connection, with
 * InstallReferrerListener receiving the setup result.
 */
package com.ixtafen.ads

import android.app.Activity
import com.android.installreferrer.api.InstallReferrerClient

internal class InstallReferrerStarter(private val activity: Activity): () -> Unit{
    override fun invoke() {
        val referrerClient = InstallReferrerClient.newBuilder(activity).build()
        referrerClient.startConnection(InstallReferrerListener(referrerClient, activity))
    }
}
