/*
 * Stand-in for Play's ReviewManagerFactory.
 */
package com.google.android.play.core.review;

import android.content.Context;

/**
 * Ignores the context here, unlike Play's factory.
 */
public final class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
