/*
 * Forwards the install referrer string to the default Adjust instance, then records in preferences
 * that the referrer was checked.
 */
package com.ixtafen.ads

import android.app.Activity
import androidx.core.content.edit
import com.adjust.sdk.Adjust

internal class ReferrerSendTask(private val referrerUrl: String, private val activity: Activity): () -> Unit {
    override fun invoke() {
        Adjust.getDefaultInstance().sendReferrer(referrerUrl, activity)
        prefs(activity).edit {
            putBoolean("checkedInstallReferrer", true)
        }
    }
}
