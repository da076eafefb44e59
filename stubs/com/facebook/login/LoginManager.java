/*
 * Stand-in for Facebook's LoginManager: a login answers, on the main thread, a plain signed-in
 * user of facebook.com with the permissions asked for, which becomes the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import androidx.fragment.app.Fragment;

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

    public void logInWithReadPermissions(Fragment fragment, CallbackManager callbackManager, Collection<String> permissions) {
        logIn(fragment.getActivity(), callbackManager, permissions);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, callbackManager, permissions);
    }

    @SuppressWarnings("unchecked")
    private void logIn(Activity activity, CallbackManager callbackManager, Collection<String> permissions) {
        FacebookCallback<LoginResult> callback = (FacebookCallback<LoginResult>) callbackManager.callback;
        // No login screen opens in this stub and the user is never asked: each call ends in
        // onSuccess, never onCancel or onError, unlike Facebook's login, which the user can cancel
        // and which can fail.
        new Handler(Looper.getMainLooper()).post(() -> {
            String token = "facebook.com:" + activity.getPackageName() + ":" + String.join(",", permissions);
            Log.i("Facebook", "signed in, token " + token);
            AccessToken accessToken = new AccessToken(token, Integer.toHexString(activity.getPackageName().hashCode()));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Log.i("Facebook", "logged out");
    }
}
