/*
 * Stand-in for Google sign-in's screen: it answers at once with a plain signed-in google.com
 * account, whose id token is issued for the client id asked for (none when none was asked).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public final class SignInHubActivity extends Activity {
    static final String EXTRA_CLIENT_ID = "clientId";
    static final String EXTRA_ID_TOKEN = "idToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String clientId = getIntent().getStringExtra(EXTRA_CLIENT_ID);
        String idToken = clientId == null ? null : "google.com:" + clientId + ":" + getPackageName();
        Log.i("GoogleSignIn", "signed in, id token " + idToken);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID_TOKEN, idToken));
        finish();
    }
}
