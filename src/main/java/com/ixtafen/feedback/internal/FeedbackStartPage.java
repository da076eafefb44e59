/*
 * Lists the reasons held in FeedbackInstance, one inflated button each. notifyRefresh overrides
 * Page's refresh hook and also runs from the constructor. It shows the loading view while the list
 * is empty.
 */
package com.ixtafen.feedback.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.FeedbackInAppDialog;

import java.util.List;

/**
 * The first page: the reasons the server listed, one button each. A purchase reason opens the
 * in-app dialog over the hidden main dialog; the others go on to the main page.
 */
final class FeedbackStartPage extends Page<LinearLayout> {

    static int layoutId() {
        return R.layout.feedback_page_start;
    }

    FeedbackStartPage(LinearLayout view) {
        super(view, layoutId());
        notifyRefresh();
    }

    @Override
    void notifyRefresh() {
        final LinearLayout list = view.findViewById(R.id.feedback_reason_list);
        final List<FeedbackReason> reasons = FeedbackInstance.getInst().getReasons();
        view.findViewById(R.id.feedback_reason_loading).setVisibility(reasons.isEmpty() ? View.VISIBLE : View.GONE);
        // The list is rebuilt from scratch, so a repeated refresh does not duplicate buttons.
        list.removeAllViews();
        final DialogControllerForMain controller = controller();
        for (FeedbackReason reason : reasons) {
            final Button button = (Button) LayoutInflater.from(view.getContext()).inflate(R.layout.feedback_reason_item, list, false);
            button.setText(reason.getTitle(controller.locales));
            button.setOnClickListener(v -> open(controller, reason));
            list.addView(button);
        }
    }

    private void open(DialogControllerForMain controller, FeedbackReason reason) {
        // The type id is set before branching, so both the in-app path and the main page work with
        // the picked reason.
        controller.shared.feedbackContent.setTypeId(reason.getId());
        if (reason.isInApp()) {
            // The main controller is hidden and not dismissed; the in-app dialog gets it as its
            // parent.
            controller.hide();
            new FeedbackInAppDialog(view.getContext(), controller.shared.settings, controller).show();
        } else {
            controller.switchToMainPage(reason, false, reason.isCustomInputMode());
        }
    }
}
