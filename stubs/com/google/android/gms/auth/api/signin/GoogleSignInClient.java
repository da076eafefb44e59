/*
 * Stand-in for Google sign-in's client: its sign-in intent opens the stand-in's sign-in screen.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInHubActivity.class)
                .putExtra(SignInHubActivity.EXTRA_CLIENT_ID, options.serverClientId);
    }

    /**
     * signOut only logs here, while Google's client also forgets the signed-in account.
     */
    public Task<Void> signOut() {
        Log.i("GoogleSignIn", "signed out");
        return Task.completed(null);
    }
}
