/*
 * Stand-in for androidx.fragment's Fragment: a headless part of a FragmentActivity that is created
 * with it, and can start activities for results that come back to its callbacks.
 */
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

public class Fragment {
    FragmentActivity activity;
    private Bundle arguments;

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public boolean shouldShowRequestPermissionRationale(String permission) {
        return activity != null && activity.shouldShowRequestPermissionRationale(permission);
    }

    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                // Registers at each launch under a fresh request code; the library registers once,
                // when registerForActivityResult is called.
                int requestCode = activity.registerResult(contract, callback);
                activity.startActivityForResult(contract.createIntent(activity, input), requestCode);
            }
        };
    }
}
