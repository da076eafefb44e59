/*
 * Stand-in for Play's ReviewInfo: a granted review flow.
 */
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
