/*
 * Opens the feedback flow over a FragmentActivity. The shorter show overloads fill in defaults and
 * end in the six-argument one. That overload finds or adds a headless FeedbackLifecycleFragment,
 * reads the device's ANDROID_ID as the user id and prepares the FeedbackDialog. A draft held in
 * FeedbackInstance decides the order: with no draft the dialog opens at once; otherwise the
 * recovery dialog is shown first, and the main dialog opens from its click callback.
 */
package com.ixtafen.feedback;

import android.provider.Settings.Secure;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackInstance;
import com.ixtafen.lib.core.IxtafenCore;

/**
 * Entry of the feedback module: opens the feedback dialog over an activity. A draft that an
 * earlier dialog left unsent is offered back through FeedbackRecoveryDialog first.
 */
public final class Feedback {

    /** Hears whether a submitted feedback reached the server. */
    public interface Listener {
        /**
         * Called once per send attempt, so a failed try followed by a retry calls it more than
         * once. The value is true only when HttpUtils.submit returned without an IOException.
         */
        void onSubmit(boolean success);
    }

    /** Look of the feedback dialogs. */
    public static final class Settings {
        public int themeId = R.style.FeedbackDialog;
        /**
         * Padding of the dialog's root layout in dp, in left, top, right, bottom order. It is used
         * below a smallest width of 600dp; at or above that, sw600dpPaddings is used instead.
         */
        public Margin paddings = new Margin(15, 20, 15, 20);
        public Margin sw600dpPaddings = new Margin(20, 25, 20, 25);
        /**
         * When true, FeedbackDialog makes its debug view visible with a border drawn around it.
         */
        public boolean debug = false;
    }

    private Feedback() {
    }

    /** Uses the ixtafen app id the core holds, without a secret. */
    public static void show(@NonNull FragmentActivity activity, @Nullable String versionName) {
        final String appId = IxtafenCore.getIxtafenAppId();
        // A null app id from the core becomes "" so the next overload always receives a non-null
        // id; the secret passed on is empty.
        show(activity, versionName, appId == null ? "" : appId, "");
    }

    public static void show(@NonNull FragmentActivity activity, @Nullable String versionName, @NonNull String appId, @NonNull String appSecret) {
        show(activity, versionName, appId, appSecret, new Settings(), null);
    }

    public static void show(@NonNull FragmentActivity activity, @Nullable String versionName, @NonNull String appId, @NonNull String appSecret, @NonNull Settings settings, @Nullable Listener listener) {
        final FeedbackLifecycleFragment fragment = fragment(activity);
        final String androidId = Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID);
        // Secure.getString can return null, so a missing ANDROID_ID is sent as an empty user id.
        final String userId = androidId == null ? "" : androidId;
        // Kept as a Runnable so it can run now or later from the recovery dialog's click, with the
        // same arguments either way.
        final Runnable open = () -> new FeedbackDialog(activity, userId, appId, appSecret, versionName, fragment, settings, listener).show();
        if (FeedbackInstance.getInst().currentContent() == null) {
            open.run();
        } else {
            new FeedbackRecoveryDialog(activity, settings, v -> open.run()).show();
        }
    }

    private static FeedbackLifecycleFragment fragment(FragmentActivity activity) {
        // The fragment is looked up by its tag so that repeated show calls on one activity reuse
        // it instead of adding duplicates.
        final Fragment found = activity.getSupportFragmentManager().findFragmentByTag(FeedbackLifecycleFragment.TAG);
        if (found instanceof FeedbackLifecycleFragment) {
            return (FeedbackLifecycleFragment) found;
        }
        final FeedbackLifecycleFragment fragment = FeedbackLifecycleFragment.newInstance();
        // commitNowAllowingStateLoss attaches the fragment synchronously, so it is in place before
        // the dialog uses it, and it does not throw if the activity's state was already saved.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, FeedbackLifecycleFragment.TAG).commitNowAllowingStateLoss();
        return fragment;
    }
}
