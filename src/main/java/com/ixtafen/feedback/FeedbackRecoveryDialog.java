/*
 * Shows a dialog offering two choices, recreate and import, that does not close on an outside
 * touch. A click on either choice dismisses the dialog and passes the click on to the supplied
 * listener, and a recreate click first discards the stored feedback content through
 * FeedbackInstance. onCreate inflates the layout, applies dp paddings chosen by screen width and
 * sizes the window.
 */
package com.ixtafen.feedback;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackInstance;
import com.ixtafen.feedback.internal.Helper;

public final class FeedbackRecoveryDialog extends Dialog implements View.OnClickListener {

    private final Feedback.Settings settings;
    private final View.OnClickListener listener;

    public FeedbackRecoveryDialog(Context context, Feedback.Settings settings, View.OnClickListener listener) {
        super(context, settings.themeId);
        this.settings = settings;
        this.listener = listener;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // The content is cleared before dismiss and before the listener runs, so the listener
        // already sees the cleared content.
        if (v.getId() == R.id.feedback_recreate) {
            FeedbackInstance.getInst().cleanContent();
        }
        dismiss();
        listener.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_recovery_dialog);
        final boolean sw600 = Helper.isSW600dp(getContext());
        // Margin values are in dp and are converted to pixels below, one side at a time.
        final Margin paddings = sw600 ? settings.sw600dpPaddings : settings.paddings;
        final ViewGroup group = findViewById(R.id.feedback_root_layout);
        group.setPadding(
                Helper.dip2px(getContext(), paddings.left),
                Helper.dip2px(getContext(), paddings.top),
                Helper.dip2px(getContext(), paddings.right),
                Helper.dip2px(getContext(), paddings.bottom));
        findViewById(R.id.feedback_recreate).setOnClickListener(this);
        findViewById(R.id.feedback_import).setOnClickListener(this);
        final Window window = getWindow();
        // Without a window, both the sizing and the debug border below are skipped.
        if (window == null) {
            return;
        }
        // Width is the paddings plus a content width, capped and then converted from dp: on a
        // phone, paddings of 10 and 10 give 310 dp, while 16 and 16 give 322, capped to 320. On
        // sw600dp screens the cap is 380. Height wraps the content.
        window.setLayout(Helper.dip2px(getContext(), sw600 ?
                Math.min(380, (int) (paddings.left + 350f + paddings.right)) :
                Math.min(320, (int) (paddings.left + 290f + paddings.right))), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Removes the window's default background, so only the layout's own drawing is visible.
        window.setBackgroundDrawable(null);
        if (settings.debug) {
            final View view = findViewById(R.id.feedback_debug_view);
            view.setBackgroundResource(R.drawable.feedabck_debug_border);
            view.setVisibility(View.VISIBLE);
        }
    }
}
