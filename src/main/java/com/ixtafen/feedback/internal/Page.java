package com.ixtafen.feedback.internal;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

/**
 * One page of the main feedback dialog: the view inflated from its layout.
 */
abstract class Page<V extends View> {
    final V view;
    @LayoutRes
    private final int layoutId;

    Page(V view, @LayoutRes int layoutId) {
        this.view = view;
        this.layoutId = layoutId;
    }

    int getLayoutId() {
        return layoutId;
    }

    /** The data the page shows has changed. */
    void notifyRefresh() {
    }

    ViewGroup.LayoutParams getLayoutParams() {
        return view.getLayoutParams();
    }

    void setLayoutParams(ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
    }

    int getHeight() {
        return view.getHeight();
    }

    /** The controller of the dialog the page lives in. */
    static DialogControllerForMain controller() {
        return FeedbackInstance.getInst().getCurrentController();
    }
}
