/*
 * Static entry points that Unity calls for sign-in, sign-out and the Firebase Cloud Messaging
 * token. login opens UnityLoginActivity on the UI thread of Unity's current activity, and the
 * outcome later reaches Unity through UnityLoginResultSender rather than as a return value. logout
 * signs out of Facebook and Google and logs but ignores any failures. The token methods share a
 * cached token and an in-flight flag, so only one token request runs at a time.
 */
package com.ixtafen.unity.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

public final class UnityLoginBridge {
    private static final String TAG = "IxtafenUnityLogin";

    /**
     * The last token received, or "" until the first request succeeds.
     */
    private static String firebaseMessageToken = "";
    /**
     * True from the start of a token request until its completion listener or the catch block
     * clears it; while it is set, further requests return at once.
     */
    private static boolean requestingFirebaseMessageToken;

    private UnityLoginBridge() {
    }

    public static void login(String providerId) {
        Activity activity = UnityPlayer.currentActivity;
        // With no activity to launch from, the failure is reported right away, so the caller still
        // gets a result message.
        if (activity == null) {
            UnityLoginResultSender.failed(providerId, "Unity currentActivity is null.");
            return;
        }
        activity.runOnUiThread(() -> {
            try {
                Intent intent = new Intent(activity, UnityLoginActivity.class);
                intent.putExtra(UnityLoginActivity.EXTRA_PROVIDER_ID, providerId);
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "Start login activity failed.", e);
                UnityLoginResultSender.failed(providerId, e.getMessage());
            }
        });
    }

    public static void logout() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            try {
                LoginManager.getInstance().logOut();
            } catch (Exception e) {
                Log.w(TAG, "Facebook logout failed.", e);
            }
            try {
                int webClientIdResId = activity.getResources().getIdentifier(
                        "default_web_client_id",
                        "string",
                        activity.getPackageName());
                // Without the web client id resource the Google sign-out is skipped, but the
                // Facebook logout above has already run.
                if (webClientIdResId == 0) {
                    return;
                }
                String webClientId = activity.getString(webClientIdResId);
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(webClientId)
                        .requestEmail()
                        .build();
                GoogleSignIn.getClient(activity, options).signOut();
            } catch (Exception e) {
                Log.w(TAG, "Google logout failed.", e);
            }
        });
    }

    public static String requestFirebaseMessageToken() {
        // Returns the cached token straight away, so a call made before any request has completed
        // gives ""; the fresh token reaches Unity through the listener when it arrives.
        requestFirebaseMessageTokenAsync();
        return firebaseMessageToken == null ? "" : firebaseMessageToken;
    }

    public static void requestFirebaseMessageTokenAsync() {
        if (requestingFirebaseMessageToken) {
            return;
        }
        requestingFirebaseMessageToken = true;
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        // The flag is cleared before either branch runs, so a failed request can
                        // be retried.
                        requestingFirebaseMessageToken = false;
                        if (!task.isSuccessful()) {
                            Exception exception = task.getException();
                            String message = exception == null ? "Firebase message token request failed." : exception.getMessage();
                            Log.w(TAG, "Firebase message token request failed.", exception);
                            UnityLoginResultSender.firebaseMessageTokenFailed(message);
                            return;
                        }
                        String token = task.getResult();
                        firebaseMessageToken = token == null ? "" : token;
                        UnityLoginResultSender.firebaseMessageTokenSuccess(firebaseMessageToken);
                    });
        } catch (Exception e) {
            requestingFirebaseMessageToken = false;
            Log.w(TAG, "Firebase message token request failed.", e);
            UnityLoginResultSender.firebaseMessageTokenFailed(e.getMessage());
        }
    }
}
