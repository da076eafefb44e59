/*
 * Asks Play for a review flow and launches it only when the request succeeds; a failed request
 * shows nothing.
 */
package com.ixtafen.dialog.rate

import android.app.Activity
import com.google.android.play.core.review.ReviewManagerFactory

/** Google Play's in-app review. */
internal object GoogleReview {
    fun rate(activity: Activity) {
        val manager = ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) manager.launchReviewFlow(activity, task.result)
        }
    }
}
