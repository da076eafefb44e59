package com.ixtafen.feedback.internal;

import android.widget.Button;
import android.widget.LinearLayout;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

/**
 * The last page: the send button and the spinner that turns while the feedback is sent.
 */
final class FeedbackFinishPage extends Page<LinearLayout> {

    static int layoutId() {
        return R.layout.feedback_page_finish;
    }

    FeedbackFinishPage(LinearLayout view) {
        super(view, layoutId());
    }

    Button getFinishButton() {
        return view.findViewById(R.id.feedback_finish_button);
    }

    FeedbackAnimView getAnimView() {
        return view.findViewById(R.id.feedback_finish_anim);
    }
}
