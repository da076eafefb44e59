/*
 * Connects Unity to Firebase sign-in through Google or Facebook and to Firebase Cloud Messaging,
 * and reports results back through JavaBridge.sendMessageToUnity under the event names in the
 * companion. onCreate registers the message receiver with the local broadcast manager, sets up the
 * Google result launcher and the Facebook callback, and then fetches the messaging token, which
 * ends up in the receiver's token field. login chooses a provider. Google results come back
 * through onActivityResult and Facebook results through onSuccess, onCancel and onError, and each
 * path ends in a Firebase credential or custom-token sign-in. A single-thread pool, created on
 * first need and shut down in onDestroy, runs the server exchange for gaming tokens.
 */
package com.ixtafen.unity.firebase

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import kotlin.LazyThreadSafetyMode
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is both the Facebook login callback and the activity-result callback, so
 * registerCallback passes this to both registrations.
 */
class FirebaseFragment : Fragment(), FacebookCallback<LoginResult>, ActivityResultCallback<ActivityResult> {
    companion object {
        const val TAG = "~<#Firebase#>~"
        /**
         * These are Firebase's own provider ids, and login only acts on these two values; its when
         * ignores any other string.
         */
        const val ProviderGoogle = GoogleAuthProvider.PROVIDER_ID
        const val ProviderFacebook = FacebookAuthProvider.PROVIDER_ID
        /**
         * These strings are the event names passed as the first argument to sendMessageToUnity;
         * the second argument carries the detail.
         */
        const val LOGIN_SUCCESSFUL = "OnLoginSuccessful"
        const val LOGIN_FAILED = "OnLoginFailed"
        const val LOGIN_CANCEL = "OnLoginCancel"
        const val ACCOUNT_TOKEN = "OnAccountToken"
        const val MESSAGE = "OnMessage"

        private const val POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS"
    }

    /**
     * Created on first use without locking, which is only sound with single-thread access; Task
     * listeners added without an executor run on the main thread.
     */
    val receiver by lazy(LazyThreadSafetyMode.NONE) {
        FirebaseMessageBroadcastReceiver()
    }
    /**
     * One manager is shared by the callback registration and logInWithReadPermissions, so the
     * Facebook result reaches this fragment.
     */
    private val callbackManager by lazy(LazyThreadSafetyMode.NONE) {
        CallbackManager.Factory.create()
    }
    /**
     * Set only when onCreate finds a context; while it is null, a Google login does nothing.
     */
    private var googleSignInLauncher: ActivityResultLauncher<Intent>? = null
    private var requestPermissionLauncher: ActivityResultLauncher<String>? = null
    /**
     * Created by the first gaming-token login and reused after that.
     */
    private var threadPool: ExecutorService? = null

    /**
     * registerForActivityResult has to be called before the fragment starts, so both launchers are
     * created here and not in login.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentContext()?.let { context ->
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter(Messages.makeIntentFilter()))
            registerCallback()
            requestPermissionLauncher =
                    registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
                        if (!isGranted) {
                            Toast.makeText(this@FirebaseFragment.context, "", Toast.LENGTH_SHORT).show()
                        }
                    }
        }
        // This runs even without a context; the token still goes to the receiver's field.
        requestToken()
    }

    private fun askNotificationPermission(context: Context) {
        // POST_NOTIFICATIONS became a runtime permission only in API 33 (TIRAMISU), so nothing is
        // requested on older devices or when it is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context,
                POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(POST_NOTIFICATIONS)) {
                requestPermissionLauncher?.launch(POST_NOTIFICATIONS)
            } else {
                requestPermissionLauncher?.launch(POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * The receiver is unregistered here, matching its registration in onCreate.
     */
    override fun onDestroy() {
        currentContext()?.let { context ->
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        }
        // shutdown lets an already queued server exchange finish but accepts no new work.
        threadPool?.shutdown()
        super.onDestroy()
    }

    /**
     * Falls back to JavaBridge's activity when the fragment is not attached; when it is null,
     * callers skip their work without reporting it.
     */
    private fun currentContext() = activity ?: JavaBridge.currentActivity()

    private fun registerCallback() {
        googleSignInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this)
        LoginManager.getInstance().registerCallback(callbackManager, this)
    }

    /**
     * The fetch is asynchronous; on failure the failure is only logged and the receiver keeps its
     * previous token.
     */
    fun requestToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }
            receiver.token = task.result
        }
    }

    /**
     * Google opens the sign-in intent and its result arrives in onActivityResult. Facebook reuses
     * a current unexpired token directly; otherwise it starts the Facebook login UI and the result
     * arrives in onSuccess.
     */
    fun login(provider: String) {
        when (provider) {
            ProviderGoogle -> {
                currentContext()?.let {
                    googleSignInLauncher?.launch(getGoogleClient(it).signInIntent)
                }
            }

            ProviderFacebook -> {
                val accessToken = AccessToken.getCurrentAccessToken()
                if (accessToken == null || accessToken.isExpired) {
                    LoginManager.getInstance().logInWithReadPermissions(this, callbackManager,
                        listOf("email", "public_profile"))
                    return
                }
                currentContext()?.let {
                    handleFacebookToFirebase(accessToken, it)
                }
            }
        }
    }

    /**
     * Firebase is signed out first, so a Facebook logout that throws cannot leave the Firebase
     * session active.
     */
    fun logout() {
        FirebaseAuth.getInstance().signOut()
        try {
            LoginManager.getInstance().logOut()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns a JSON string of the signed-in user, or null when there is no user or anything
     * throws. The provider is taken from the first providerData entry that contains facebook.com
     * or google.com, and it defaults to Google. With entries "firebase" then "facebook.com", the
     * first matches neither and the second gives "facebook.com".
     */
    fun currentAccount(): String? {
        try {
            val user = FirebaseAuth.getInstance().currentUser
                    ?: return null
            var providerId = ProviderGoogle
            for (info in user.providerData) {
                if (info.providerId.contains(ProviderFacebook)) {
                    providerId = ProviderFacebook
                    break
                } else if (info.providerId.contains(ProviderGoogle)) {
                    providerId = ProviderGoogle
                    break
                }
            }
            val result = JSONObject()
            result.put("uid", user.uid)
            result.put("displayName", user.displayName ?: "")
            result.put("providerId", providerId)
            // JSONObject.put with a null value removes the key, so photoUrl is left out when the
            // user has no photo.
            result.put("photoUrl", user.photoUrl?.toString())
            return result.toString()
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * forceRefresh true fetches a fresh token from the server; failures and null tokens are
     * dropped without any Unity event.
     */
    fun refreshIdToken() {
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            // Refresh ID token from Firebase.
            user.getIdToken(true).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val idToken = task.result.token
                    if (idToken != null) {
                        JavaBridge.sendMessageToUnity(ACCOUNT_TOKEN, idToken)
                    }
                }
            }
        } else {
            Log.w(TAG, "Not found user.")
        }
    }

    /**
     * requestIdToken is what makes the account carry the idToken that handleToFirebase needs for a
     * Google credential.
     */
    private fun getGoogleClient(activity: Activity): GoogleSignInClient {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(JavaBridge.googleIdToken(activity))
                .requestEmail()
                .build()
        return GoogleSignIn.getClient(activity, gso)
    }

    /**
     * Tokens beginning with GG are exchanged through the server at facebookGamingUrl for a custom
     * token; with no URL configured, or for any other token, the standard Facebook credential is
     * used.
     */
    private fun handleFacebookToFirebase(token: AccessToken?, activity: Activity) {
        if (token?.token?.startsWith("GG") == true) {
            val gameRequestUrl = JavaBridge.facebookGamingUrl(activity)
            if (gameRequestUrl.isNotEmpty()) {
                handleFacebookGamingToFirebase(token.token, token.userId,
                    gameRequestUrl, activity)
                return
            }
        }
        handleToFirebase(token?.token, activity, false)
    }

    /**
     * isGoogle chooses the credential type; the Google credential is built from the ID token with
     * no access token. Binding the listener to the activity removes it when the activity stops.
     */
    private fun handleToFirebase(token: String?, activity: Activity, isGoogle: Boolean) {
        if (token != null) {
            val credential = if (isGoogle) GoogleAuthProvider.getCredential(token, null)
            else FacebookAuthProvider.getCredential(token)
            val auth = FirebaseAuth.getInstance()
            auth.signInWithCredential(credential).addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    JavaBridge.sendMessageToUnity(LOGIN_SUCCESSFUL,
                        if (isGoogle) ProviderGoogle else ProviderFacebook)
                } else {
                    JavaBridge.sendMessageToUnity(LOGIN_FAILED, task.exception?.message ?: "Unknown")
                    task.exception?.printStackTrace()
                }
            }
        } else {
            JavaBridge.sendMessageToUnity(LOGIN_FAILED, "Token is null.")
        }
    }

    /**
     * The HTTP exchange runs on the pool thread, and the Firebase sign-in is posted back to the UI
     * thread.
     */
    private fun handleFacebookGamingToFirebase(token: String?, uid: String, baseUrl: String, activity: Activity) {
        if (token != null) {
            val pool = threadPool
                    ?: Executors.newSingleThreadExecutor()
                            .also { threadPool = it }
            pool.execute {
                val customToken = try {
                    val url = URL("$baseUrl/users/facebook-instant?user_id=$uid&access_token=$token")
                    val client = (url.openConnection() as HttpsURLConnection).apply {
                        requestMethod = "POST"
                        readTimeout = 15000
                        connectTimeout = 15000
                    }
                    client.connect()
                    client.inputStream.use { input ->
                        val text = String(input.readBytes())
                        // Only 2xx counts as success, so 204 passes and 301 fails.
                        if (client.responseCode < 300 && client.responseCode >= 200) {
                            try {
                                // The response must have the shape {"result":{"token":"..."}}; any
                                // other shape ends in LOGIN_FAILED.
                                JSONObject(text).getJSONObject("result").getString("token")
                            } catch (e: JSONException) {
                                JavaBridge.sendMessageToUnity(LOGIN_FAILED, e.message ?: "Unknown")
                                null
                            }
                        } else {
                            JavaBridge.sendMessageToUnity(LOGIN_FAILED, "Network Error: $text.")
                            null
                        }
                    }
                } catch (e: IOException) {
                    // An error status makes inputStream throw, as does a failed or timed-out
                    // connection.
                    JavaBridge.sendMessageToUnity(LOGIN_FAILED, "Network Error: ${e.message}.")
                    null
                }
                // null means the failure has already been sent to Unity.
                customToken ?: return@execute
                activity.runOnUiThread {
                    val auth = FirebaseAuth.getInstance()
                    auth.signInWithCustomToken(customToken).addOnCompleteListener(activity) { task ->
                        if (task.isSuccessful) {
                            JavaBridge.sendMessageToUnity(LOGIN_SUCCESSFUL, ProviderFacebook)
                        } else {
                            JavaBridge.sendMessageToUnity(LOGIN_FAILED,
                                task.exception?.message ?: "Unknown")
                            task.exception?.printStackTrace()
                        }
                    }
                }
            }
        } else {
            JavaBridge.sendMessageToUnity(LOGIN_FAILED, "Token is null.")
        }
    }

    /**
     * Fired when the user backs out of the Facebook login UI.
     */
    override fun onCancel() {
        JavaBridge.sendMessageToUnity(LOGIN_CANCEL, "Cancel")
    }

    override fun onError(error: FacebookException) {
        JavaBridge.sendMessageToUnity(LOGIN_FAILED, error.message ?: "Unknown")
        error.printStackTrace()
    }

    override fun onSuccess(result: LoginResult) {
        currentContext()?.let { context ->
            handleFacebookToFirebase(result.accessToken, context)
        }
    }

    /**
     * getResult rethrows any sign-in failure as ApiException, so each Google failure, including a
     * missing account, is reported as LOGIN_FAILED.
     */
    override fun onActivityResult(result: ActivityResult) {
        currentContext()?.let { context ->
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            try {
                // Google Sign In was successful, authenticate with Firebase
                val account = task.getResult(ApiException::class.java)
                handleToFirebase(account.idToken, context, true)
            } catch (e: ApiException) {
                // Google Sign In failed, report the error to Unity
                JavaBridge.sendMessageToUnity(LOGIN_FAILED, e.message ?: "Unknown")
                e.printStackTrace()
            }
        }
    }
}
