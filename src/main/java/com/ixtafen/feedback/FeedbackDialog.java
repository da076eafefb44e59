/*
 * The main feedback dialog takes its theme from Settings and cannot be cancelled by touching
 * outside it. On creation it pads its root layout with the Margin for the screen class and sizes
 * the window. It then stores the app secret in FeedbackInstance and hands its views to a
 * DialogControllerForMain. FeedbackShared reads the secret from FeedbackInstance when it makes its
 * HTTP client, and here the secret is set before the controller is built. Dismissing the dialog
 * destroys the controller.
 */
package com.ixtafen.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.DialogControllerForMain;
import com.ixtafen.feedback.internal.FeedbackInstance;
import com.ixtafen.feedback.internal.Helper;

/**
 * The main feedback dialog: a page area that DialogControllerForMain fills with the start, main and
 * finish pages. In landscape the pages fill the window's height.
 */
public final class FeedbackDialog extends Dialog {
    private final String userId;
    private final String appId;
    private final String appSecret;
    private final String versionName;
    private final FeedbackLifecycleFragment fragment;
    private final Feedback.Settings settings;
    private final Feedback.Listener listener;
    private DialogControllerForMain controller;

    public FeedbackDialog(Context context, String userId, String appId, String appSecret, @Nullable String versionName, FeedbackLifecycleFragment fragment, Feedback.Settings settings, @Nullable Feedback.Listener listener) {
        super(context, settings.themeId);
        this.userId = userId;
        this.appId = appId;
        this.appSecret = appSecret;
        this.versionName = versionName;
        this.fragment = fragment;
        this.settings = settings;
        this.listener = listener;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_dialog);
        final boolean sw600 = Helper.isSW600dp(getContext());
        // The padding is chosen by screen class, not by orientation. For example, 15dp at a
        // density of 2.0 becomes 30.5 and then 30px through dip2px.
        final Margin paddings = sw600 ? settings.sw600dpPaddings : settings.paddings;
        findViewById(R.id.feedback_root_layout).setPadding(Helper.dip2px(getContext(), paddings.left), Helper.dip2px(getContext(), paddings.top),
                Helper.dip2px(getContext(), paddings.right), Helper.dip2px(getContext(), paddings.bottom));
        if (settings.debug) {
            final View view = findViewById(R.id.feedback_debug_view);
            view.setBackgroundResource(R.drawable.feedabck_debug_border);
            view.setVisibility(View.VISIBLE);
        }
        // In landscape the window height is MATCH_PARENT, so pages fill the height; in portrait it
        // is WRAP_CONTENT and the window shrinks to the page.
        final boolean landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Helper.layoutWindow(this, landscape ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        FeedbackInstance.getInst().setAppSecret(appSecret);
        controller = new DialogControllerForMain(this, userId, appId, versionName, fragment, settings, listener, landscape);
        // Every dismissal, including one after a successful send, releases the controller's work
        // through onDestroy.
        setOnDismissListener(d -> controller.onDestroy());
    }
}
