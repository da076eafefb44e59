/*
 * Drives the main feedback dialog. It binds the dialog to the shared FeedbackInstance, reuses or
 * creates the FeedbackContent, and swaps the start, main and finish pages inside one FrameLayout.
 * The constructor also starts a background fetch of reasons when none are cached; the fetch posts
 * back to the main thread, replaces the shared reason list and asks the current page to refresh.
 * Pages read their startup arguments through getData, which switchToMainPage fills before
 * switching. onDestroy sets the volatile destroyed flag, which the worker and the posted task
 * check, and hands cleanup to FeedbackShared.
 */
package com.ixtafen.feedback.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.AnyThread;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.collection.ArrayMap;
import androidx.core.util.Consumer;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.Feedback;
import com.ixtafen.feedback.FeedbackDialog;
import com.ixtafen.feedback.FeedbackLifecycleFragment;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@MainThread
public final class DialogControllerForMain implements View.OnClickListener {

    @NonNull
    @AnyThread
    private <T extends View> T findView(@IdRes int id) {
        // Throws NullPointerException with "View is null" when the dialog has no view with this
        // id; the cast to T is unchecked.
        return (T) Objects.requireNonNull(dialog.findViewById(id), "View is null");
    }

    private final FeedbackDialog dialog;
    /** package private */
    final FeedbackLifecycleFragment fragment;
    /** package private */
    final List<String> locales;
    /**
     * Handed to shared.destroyForMain on destroy; it starts true and, being package-private, can
     * be changed by other classes in this package.
     */
    boolean clean = true;
    /** package private */
    final FeedbackShared shared;
    private final boolean fillViewport;
    private final FrameLayout pageLayout;
    /**
     * Page arguments keyed by page layout id, written before a switch and read back by the page
     * through getData.
     */
    private final Map<Integer, Object> data = new ArrayMap<>();
    @Nullable
    private Page<?> currentPage = null;
    /**
     * Volatile because it is written on the main thread and read on the scheduler's worker thread.
     */
    private volatile boolean destroyed;

    public DialogControllerForMain(FeedbackDialog dialog, @NonNull String userId, @NonNull String appId, @Nullable String versionName, FeedbackLifecycleFragment fragment, Feedback.Settings settings, Feedback.Listener listener, boolean fillViewport) {
        this.dialog = dialog;
        this.fragment = fragment;
        this.fillViewport = fillViewport;
        locales = Helper.getLocales(dialog.getContext());
        pageLayout = findView(R.id.feedback_page_parent);
        final FeedbackInstance inst = FeedbackInstance.getInst();
        // The instance is cleaned up before this controller becomes current, so that cleanup does
        // not act on this new controller.
        inst.cleanUp(dialog.getContext());
        inst.setCurrentController(this);
        final FeedbackContent content = inst.currentContent();
        final FeedbackContent currentContent;
        if (content == null) {
            currentContent = new FeedbackContent(dialog.getContext(), appId, versionName, userId, null);
        } else {
            currentContent = content;
        }
        inst.setCurrentContent(currentContent);
        shared = new FeedbackShared(listener, settings, appId, currentContent);
        findView(R.id.feedback_close).setOnClickListener(this);
        // The fetch runs only when no reasons are cached; any earlier request is handed to
        // destroyRequestSubmit before the new one is stored in requestSubmit.
        if (inst.getReasons().isEmpty()) {
            shared.destroyRequestSubmit();
            shared.requestSubmit = shared.scheduler.submit(this::requestOnlineConfigures);
        }
        // a restored content jumps straight back to the main page of its reason
        final String id;
        // A restored content with a type id reopens the main page of the matching reason with fast
        // clean on; if no reason matches, for example because the list is still empty, the start
        // page is shown.
        if (content != null && (id = content.getTypeId()) != null) {
            for (FeedbackReason reason : inst.getReasons()) {
                if (id.equals(reason.getId())) {
                    switchToMainPage(reason, true, reason.isCustomInputMode());
                    return;
                }
            }
        }
        switchToStartPage();
    }

    @WorkerThread
    private void requestOnlineConfigures() {
        try {
            // destroyed is checked before the network call, after it and again in the posted task.
            // The shared list is replaced even when destruction happens after posting; only the
            // page refresh is skipped.
            if (destroyed) {
                return;
            }
            final List<FeedbackReason> reasons = HttpUtils.reasons(shared.client, shared.appId);
            shared.requestSubmit = null;
            if (destroyed) {
                return;
            }
            shared.scheduler.postMainThread(() -> {
                final List<FeedbackReason> list = FeedbackInstance.getInst().getReasons();
                list.clear();
                list.addAll(reasons);
                if (destroyed) {
                    return;
                }
                final Page<?> page = currentPage;
                if (page == null) {
                    return;
                }
                page.notifyRefresh();
            });
        } catch (IOException e) {
            // On failure the cached reasons stay as they were and no page is refreshed.
            e.printStackTrace();
        }
    }

    private void submit() {
        final Page<?> page = currentPage;
        // Only the finish page has a finish button, so a click arriving when another page is
        // current does nothing.
        if (!(page instanceof FeedbackFinishPage)) {
            return;
        }
        final FeedbackFinishPage finishPage = (FeedbackFinishPage) page;
        // dismiss is passed as the completion action, so the dialog closes after the submit
        // finishes.
        shared.submit(finishPage.getFinishButton(), finishPage.getAnimView(), this::dismiss, false);
    }

    @UiThread
    private <T extends Page<? extends View>> void switchPage(@LayoutRes int pageId, Consumer<T> extra) {
        final Page<?> oldPage = currentPage;
        // Switching to the page already shown is a no-op, so a repeated switchToMainPage updates
        // only the stored data and does not inflate the page again.
        if (oldPage != null && oldPage.getLayoutId() == pageId) {
            return;
        }
        final boolean onlyInner = pageId == R.layout.feedback_page_start;
        final Page newPage = Helper.inflatePage(dialog.getLayoutInflater(), pageLayout, pageId, onlyInner);
        // extra runs before currentPage is reassigned, so inside it currentPage still refers to
        // the old page; switchToFinishedPage relies on this to size the new page from the old one.
        if (extra != null) {
            ((Consumer) extra).accept(newPage);
        }
        currentPage = newPage;
        Helper.switchAnim(oldPage, newPage, pageLayout);
    }

    /** package private */
    @UiThread
    void dismiss() {
        dialog.dismiss();
    }

    /** package private */
    @Nullable
    <T> T getData(@LayoutRes int pageId) {
        // Unchecked cast; returns null when nothing was stored for this page.
        return (T) data.get(pageId);
    }

    /** package private */
    @UiThread
    void hide() {
        dialog.hide();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.feedback_close) {
            dismiss();
        } else if (id == R.id.feedback_finish_button) {
            submit();
        }
    }

    public void onDestroy() {
        // The flag is set first, so the worker and any posted task stop before FeedbackShared
        // tears down.
        destroyed = true;
        shared.destroyForMain(clean);
    }

    /** package private */
    @UiThread
    void show() {
        dialog.show();
    }

    /** package private */
    @UiThread
    void switchToFinishedPage() {
        switchPage(FeedbackFinishPage.layoutId(), (FeedbackFinishPage page) -> {
            page.getFinishButton().setOnClickListener(this);
            // With fillViewport the page fills its parent. Coming from the main page it keeps that
            // page's height, and coming from the start page it gets 1.35 times the height, for
            // example 400 px becomes 540 px.
            if (fillViewport) {
                final ViewGroup.LayoutParams params = page.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                page.setLayoutParams(params);
            } else if (currentPage instanceof FeedbackMainPage) {
                final ViewGroup.LayoutParams params = page.getLayoutParams();
                params.height = ((FeedbackMainPage) currentPage).getHeight();
                page.setLayoutParams(params);
            } else if (currentPage instanceof FeedbackStartPage) {
                final ViewGroup.LayoutParams params = page.getLayoutParams();
                params.height = (int) (((FeedbackStartPage) currentPage).getHeight() * 1.35f);
                page.setLayoutParams(params);
            }
        });
    }

    /** package private */
    @UiThread
    void switchToMainPage(FeedbackReason reason, boolean useFastClean, boolean swapCustomInputView) {
        final int pageId = FeedbackMainPage.layoutId();
        // The array order is reason, useFastClean, then swapCustomInputView; the main page reads
        // these through getData, so the order must not change.
        data.put(pageId, new Object[]{reason, useFastClean, swapCustomInputView});
        switchPage(pageId, (Consumer<FeedbackMainPage>) null);
    }

    /** package private */
    @UiThread
    void switchToStartPage() {
        switchPage(FeedbackStartPage.layoutId(), null);
    }
}
