/*
 * Stand-in for Play's in-app review: the flow is granted, and launching it prints that the review
 * card was shown; Play never tells the app what the user did.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public final class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return Task.completed(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        Log.i("ReviewManager", "in-app review shown for " + activity.getPackageName());
        return Task.completed(null);
    }
}
