/*
 * Hosts activity-result launchers that let a caller pick a content URI, either after a media
 * permission request or directly through the document picker. onCreate builds a fresh Launcher,
 * which registers three launchers with this fragment, and onDestroy unregisters them. Between
 * those two calls the public launch methods forward to the Launcher; before or after them they
 * return false. The Launcher keeps the latest picking callback and permission continuation in
 * mutable fields, so each launch replaces the previous caller's callback. Results from both
 * picking launchers go through Launcher.onActivityResult to that stored callback.
 */
package com.ixtafen.feedback;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import com.ixtafen.feedback.internal.Helper;

import java.util.Objects;

public final class FeedbackLifecycleFragment extends Fragment {

    static final String TAG = "FeedbackLifecycle";
    /**
     * Null before onCreate and after onDestroy; the launch methods copy it into a local once and
     * report false while it is null.
     */
    private Launcher launcher;

    /** package private */
    static FeedbackLifecycleFragment newInstance() {
        final FeedbackLifecycleFragment fragment = new FeedbackLifecycleFragment();
        // The empty arguments bundle means getArguments() on this fragment returns a non-null
        // bundle.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregisters launchers left by an earlier onCreate on this instance before registering
        // new ones, so at most one set stays registered.
        if (launcher != null) {
            launcher.unregister();
            launcher = null;
        }
        // Registering during onCreate meets the AndroidX rule that registerForActivityResult is
        // called before the fragment is started.
        launcher = new Launcher(this);
    }

    @Override
    public void onDestroy() {
        if (launcher != null) {
            launcher.unregister();
        }
        // Cleared so that later launch calls return false instead of using unregistered launchers.
        launcher = null;
        super.onDestroy();
    }

    /**
     * A true result only means the permission request or picker was started; the URI, or the
     * denied runnable, arrives later and asynchronously.
     */
    public boolean launch(@NonNull Context context, @NonNull String permission, @NonNull String mimeType, @NonNull ActivityResultCallback<Uri> callback, @Nullable Runnable denied) {
        final Launcher launcher = this.launcher;
        if (launcher == null) {
            return false;
        }
        launcher.launch(context, permission, mimeType, callback, denied);
        return true;
    }

    /**
     * Goes straight to the document picker with no permission request, so on this path denied is
     * never run.
     */
    public boolean launch(@NonNull String mimeType, @NonNull ActivityResultCallback<Uri> callback, @Nullable Runnable denied) {
        final Launcher launcher = this.launcher;
        if (launcher == null) {
            return false;
        }
        launcher.launch(mimeType, callback, denied);
        return true;
    }

    public boolean launchForImage(@NonNull Context context, @NonNull ActivityResultCallback<Uri> callback, @Nullable Runnable denied) {
        return launch("image/*", callback, denied);
    }

    private static class AppDetailsSettingsContract extends ActivityResultContract<Boolean, Boolean> {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Boolean input) {
            final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            final Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            return intent;
        }

        @Override
        public Boolean parseResult(int resultCode, @Nullable Intent intent) {
            return true;
        }
    }

    /**
     * Owns the three registered launchers and acts as the result callback for both picking
     * launchers; callback and permissionCallback are overwritten on each launch, so only the most
     * recent request's caller gets a result.
     */
    private static class Launcher implements ActivityResultCallback<Uri> {

        private final ActivityResultLauncher<String> requestPermissionLauncher;
        @Nullable
        Consumer<Boolean> permissionCallback;
        private final ActivityResultLauncher<String> getContentLauncher;
        private final ActivityResultLauncher<String[]> openDocumentLauncher;
        ActivityResultCallback<Uri> callback;

        public Launcher(Fragment fragment) {
            requestPermissionLauncher = fragment.registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    result -> {
                        // Copied to a local and null-checked, so a permission result that arrives
                        // when no continuation has been set is ignored.
                        final Consumer<Boolean> permissionCallback = this.permissionCallback;
                        if (permissionCallback == null) return;
                        permissionCallback.accept(result);
                    });
            // GetContent takes a single MIME string, while OpenDocument takes an array of MIME
            // types.
            getContentLauncher = fragment.registerForActivityResult(new ActivityResultContracts.GetContent(), this);
            openDocumentLauncher = fragment.registerForActivityResult(new ActivityResultContracts.OpenDocument(), this);
        }

        public void launch(@NonNull Context context, @NonNull String permission, @NonNull String mimeType, @NonNull ActivityResultCallback<Uri> callback, @Nullable Runnable denied) {
            Objects.requireNonNull(permission);
            Objects.requireNonNull(mimeType);
            // Whatever permission is passed in, this check looks at full image access and
            // user-selected partial access; if either is granted, the picker opens at once and no
            // permission dialog is shown.
            final int imagesPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
            final int selectedPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
            // Stored before any launcher starts so that the picker result reaches this caller.
            this.callback = Objects.requireNonNull(callback);
            if (imagesPermission == PackageManager.PERMISSION_GRANTED || selectedPermission == PackageManager.PERMISSION_GRANTED) {
                Log.i("IxtafenFeedback", "check1=" + imagesPermission + ",check2=" + selectedPermission);
                getContentLauncher.launch(mimeType);
                return;
            }
            // Re-checks both media permissions after the dialog, because the user may grant only
            // partial access while the requested permission comes back false. For example,
            // isGranted false with READ_MEDIA_VISUAL_USER_SELECTED granted still opens the picker.
            // denied runs only when all three answers are negative; a null denied makes a refusal
            // silent.
            permissionCallback = isGranted -> {
                int imagesPermissionNow = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
                int selectedPermissionNow = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
                Log.i("IxtafenFeedback", "isGranted=" + isGranted + ",check1=" + imagesPermissionNow + ",check2=" + selectedPermissionNow);
                if (!isGranted && imagesPermissionNow != PackageManager.PERMISSION_GRANTED && selectedPermissionNow != PackageManager.PERMISSION_GRANTED) {
                    if (denied == null) {
                        return;
                    }
                    denied.run();
                } else {
                    getContentLauncher.launch(mimeType);
                }
            };
            requestPermissionLauncher.launch(permission);
        }

        public void launch(@NonNull String mimeType, @NonNull ActivityResultCallback<Uri> callback, @Nullable Runnable denied) {
            Helper.skipOnceSplash();
            this.callback = Objects.requireNonNull(callback);
            // Wraps the single MIME type in the array that OpenDocument expects.
            openDocumentLauncher.launch(new String[]{mimeType});
        }

        @Override
        public void onActivityResult(Uri result) {
            // A launcher registered anew after recreation has no callback for a pending result.
            if (callback != null) {
                callback.onActivityResult(result);
            }
        }

        private void unregister() {
            requestPermissionLauncher.unregister();
            getContentLauncher.unregister();
            openDocumentLauncher.unregister();
        }
    }
}
