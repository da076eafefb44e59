/*
 * Stand-in for Facebook's LoginManager: a login answers, on the main thread, a plain signed-in
 * user of facebook.com with the permissions asked for; before FacebookSdk is initialised it fails.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.callback = callback;
        this.callbackManager = callbackManager;
    }

    @SuppressWarnings("unchecked")
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> callback = (FacebookCallback<LoginResult>) callbackManager.callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!FacebookSdk.isInitialized()) {
                callback.onError(new FacebookException("The SDK has not been initialized"));
                return;
            }
            String token = "facebook.com:" + activity.getPackageName() + ":" + String.join(",", permissions);
            Log.i("Facebook", "signed in, token " + token);
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        });
    }

    public void logOut() {
        Log.i("Facebook", "logged out");
    }
}
