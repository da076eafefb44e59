/*
 * Shows the in-app purchase dialog with the parent's theme. After inflating its layout and sizing
 * the window to content height, it hands itself and the main controller to a
 * DialogControllerForInApp, whose onDestroy runs on dismissal.
 */
package com.ixtafen.feedback;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.DialogControllerForInApp;
import com.ixtafen.feedback.internal.DialogControllerForMain;
import com.ixtafen.feedback.internal.Helper;

/**
 * The dialog for in-app purchase problems, opened from the main dialog's start page: a hint, then
 * the form that DialogControllerForInApp drives.
 */
public final class FeedbackInAppDialog extends Dialog {
    private final DialogControllerForMain parentController;

    public FeedbackInAppDialog(Context context, Feedback.Settings settings, DialogControllerForMain parentController) {
        super(context, settings.themeId);
        this.parentController = parentController;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_in_app_dialog);
        Helper.layoutWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Built after setContentView so the controller can find the layout's views. The parent
        // controller gives it access to the main dialog's state.
        final DialogControllerForInApp controller = new DialogControllerForInApp(this, parentController);
        setOnDismissListener(d -> controller.onDestroy());
    }
}
