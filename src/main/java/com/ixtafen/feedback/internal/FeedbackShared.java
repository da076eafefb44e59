package com.ixtafen.feedback.internal;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.Feedback;
import com.ixtafen.feedback.view.FeedbackAnimView;

import java.io.IOException;
import java.util.concurrent.Future;

/**
 * What the main and the in-app controllers share: the draft, the server client, the worker, the
 * decoded snapshots and the pending reason request; and the sending of the draft.
 */
final class FeedbackShared {
    @Nullable
    final Feedback.Listener listener;
    final Feedback.Settings settings;
    final String appId;
    final FeedbackContent feedbackContent;
    final Scheduler scheduler = new Scheduler();
    final HttpUtils.Client client;
    final LruCache<String, Bitmap> cache = new LruCache<>(4);
    @Nullable
    volatile Future<?> requestSubmit;
    private boolean submitted;

    FeedbackShared(@Nullable Feedback.Listener listener, Feedback.Settings settings, String appId, FeedbackContent feedbackContent) {
        this.listener = listener;
        this.settings = settings;
        this.appId = appId;
        this.feedbackContent = feedbackContent;
        this.client = new HttpUtils.Client(appId, FeedbackInstance.getInst().getAppSecret());
    }

    void destroyRequestSubmit() {
        final Future<?> request = requestSubmit;
        requestSubmit = null;
        if (request != null) request.cancel(true);
    }

    /**
     * Sends the draft on the worker while the button is off and the spinner turns; on success the
     * draft is dropped and done runs, on failure the button comes back for another try.
     */
    void submit(Button button, FeedbackAnimView animView, Runnable done, boolean inApp) {
        button.setEnabled(false);
        animView.start();
        scheduler.execute(() -> {
            boolean success;
            try {
                HttpUtils.submit(client, feedbackContent, inApp);
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
            final boolean ok = success;
            scheduler.postMainThread(() -> {
                animView.stop();
                button.setEnabled(true);
                Toast.makeText(button.getContext(), ok ? R.string.feedback_submit_success : R.string.feedback_submit_failed, Toast.LENGTH_SHORT).show();
                if (listener != null) listener.onSubmit(ok);
                if (ok) {
                    submitted = true;
                    done.run();
                }
            });
        });
    }

    /**
     * Ends a dialog's part: unless another dialog goes on with the draft (clean false), the reason
     * request stops, and the draft is dropped once sent or when nothing was written, else it is
     * kept for FeedbackRecoveryDialog.
     */
    void destroyForMain(boolean clean) {
        if (!clean) return;
        destroyRequestSubmit();
        cache.evictAll();
        final FeedbackInstance inst = FeedbackInstance.getInst();
        inst.setCurrentController(null);
        if (submitted || feedbackContent.isEmpty()) {
            inst.cleanContent();
        }
    }
}
