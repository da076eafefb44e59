/*
 * Immutable padding in dp. FeedbackDialog converts each side to pixels with Helper.dip2px before
 * applying it.
 */
package com.ixtafen.feedback;

/**
 * Paddings of a feedback dialog, in dp.
 */
public final class Margin {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public Margin(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
