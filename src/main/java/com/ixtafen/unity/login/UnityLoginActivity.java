/*
 * Runs one social sign-in for a Unity caller, reports the outcome through UnityLoginResultSender,
 * then finishes itself. onCreate reads the provider id from the starting intent and picks the
 * Google or the Facebook path; any other id fails at once. Results come back through
 * onActivityResult, which handles the Google request code itself and passes every other code to
 * the Facebook callback manager. Each path calls finish once its result or failure has been sent.
 */
package com.ixtafen.unity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

public final class UnityLoginActivity extends Activity {
    /**
     * Intent extra key that onCreate reads; UnityLoginBridge.login sets it.
     */
    static final String EXTRA_PROVIDER_ID = "providerId";

    private static final String TAG = "IxtafenUnityLogin";
    private static final String PROVIDER_GOOGLE = "google.com";
    private static final String PROVIDER_FACEBOOK = "facebook.com";
    /**
     * Marks the Google sign-in result in onActivityResult; any other request code goes to the
     * Facebook callback manager.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 7523;

    /**
     * Set only on the Facebook path, so it stays null on the Google path.
     */
    private CallbackManager callbackManager;
    private String providerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        providerId = getIntent().getStringExtra(EXTRA_PROVIDER_ID);
        if (PROVIDER_GOOGLE.equals(providerId)) {
            loginWithGoogle();
        } else if (PROVIDER_FACEBOOK.equals(providerId)) {
            loginWithFacebook();
        } else {
            UnityLoginResultSender.failed(providerId, "Unsupported provider: " + providerId);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Google result is consumed here and not forwarded, because no Facebook callback
        // manager exists on this path.
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            handleGoogleResult(data);
            return;
        }
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loginWithGoogle() {
        // getIdentifier returns 0 when the app has no string resource with this name, so that case
        // is checked before getString is called.
        int webClientIdResId = getResources().getIdentifier(
                "default_web_client_id",
                "string",
                getPackageName());
        if (webClientIdResId == 0) {
            UnityLoginResultSender.failed(providerId, "Missing default_web_client_id in google-services resources.");
            finish();
            return;
        }
        String webClientId = getString(webClientIdResId);
        // The ID token requested here is the value handleGoogleResult sends on success.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, options);
        // Sign out first so the account chooser is shown every time
        client.signOut().addOnCompleteListener(task -> {
            try {
                // This runs inside the sign-out completion listener, so the chooser opens only
                // after sign-out has completed, whether or not it succeeded.
                startActivityForResult(client.getSignInIntent(), REQUEST_GOOGLE_SIGN_IN);
            } catch (Exception e) {
                Log.e(TAG, "Google sign in intent failed.", e);
                UnityLoginResultSender.failed(providerId, e.getMessage());
                finish();
            }
        });
    }

    private void handleGoogleResult(Intent data) {
        // getResult throws ApiException for a failed or canceled sign-in, and that case is
        // reported as failed with its status code, not as cancel.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            String idToken = account == null ? null : account.getIdToken();
            if (idToken == null || idToken.length() == 0) {
                UnityLoginResultSender.failed(providerId, "Google id token is empty. Check default_web_client_id and SHA certificate config.");
            } else {
                // Google success carries only the ID token, and the access token field goes out
                // empty.
                UnityLoginResultSender.success(providerId, idToken, null);
            }
        } catch (ApiException e) {
            UnityLoginResultSender.failed(providerId, "Google sign in failed: statusCode=" + e.getStatusCode() + ", message=" + e.getMessage());
        } catch (Exception e) {
            UnityLoginResultSender.failed(providerId, e.getMessage());
        } finally {
            // The finally block closes the activity on every outcome, including unexpected
            // exceptions.
            finish();
        }
    }

    private void loginWithFacebook() {
        try {
            // The SDK is initialized and the callback registered before logInWithReadPermissions,
            // because its result arrives through onActivityResult and callbackManager must already
            // be set by then.
            FacebookSdk.fullyInitialize();
            callbackManager = CallbackManager.Factory.create();
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    AccessToken accessToken = loginResult.getAccessToken();
                    if (accessToken == null || accessToken.getToken() == null || accessToken.getToken().length() == 0) {
                        UnityLoginResultSender.failed(providerId, "Facebook access token is empty.");
                    } else {
                        // Facebook success carries only the access token, the reverse of the
                        // Google case.
                        UnityLoginResultSender.success(providerId, null, accessToken.getToken());
                    }
                    finish();
                }

                @Override
                public void onCancel() {
                    UnityLoginResultSender.cancel(providerId, "Facebook login canceled.");
                    finish();
                }

                @Override
                public void onError(FacebookException e) {
                    UnityLoginResultSender.failed(providerId, e == null ? "Facebook login failed." : e.getMessage());
                    finish();
                }
            });
            loginManager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        } catch (Exception e) {
            Log.e(TAG, "Facebook login failed.", e);
            UnityLoginResultSender.failed(providerId, e.getMessage());
            finish();
        }
    }
}
