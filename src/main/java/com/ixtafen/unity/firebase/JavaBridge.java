/*
 * Static entry points that Unity calls for Firebase login, logout, account queries and message
 * tokens. Each one finds a headless FirebaseFragment that initFirebaseService adds under TAG to
 * the current FragmentActivity, and hands the work to it. initFirebaseService must run first.
 * Until it does, the calls that need the fragment log an error and return nothing. Results go back
 * through sendMessageToUnity, which uses the Callback when one is set and Unity messaging
 * otherwise. Shared state lives in one lazily created holder: the activity, the optional callback,
 * and the Google id token and Facebook gaming URL read from manifest meta-data.
 */
package com.ixtafen.unity.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.Objects;

public final class JavaBridge {
    private static final String TAG = "~<#Firebase#>~";

    /** 获取 Firebase Message Token. */
    @Nullable
    public static String getFirebaseMessageToken() {
        // requireActivity throws NullPointerException when no FragmentActivity is known.
        Fragment f = requireActivity().getSupportFragmentManager().findFragmentByTag(TAG);
        String token = null;
        if (f instanceof FirebaseFragment) {
            token = ((FirebaseFragment) f).getReceiver().getToken();
            // A missing token starts a request but this call still returns null. Callers need to
            // ask again later.
            if (token == null) ((FirebaseFragment) f).requestToken();
        }
        return token;
    }

    /** 初始化服务模块. */
    @Keep
    public static void initFirebaseService() {
        Activity activity = UnityPlayer.currentActivity;
        // The fragment transaction is done on the UI thread, with the activity captured when this
        // call is made.
        activity.runOnUiThread(() -> initFirebaseService(activity));
    }

    /** 初始化服务模块. */
    @Keep
    public static void initFirebaseService(@NonNull Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentActivity fa = (FragmentActivity) activity;
            // A weak reference, so the bridge does not keep a destroyed activity in memory.
            SharedInstance.SHARED.activityRef = new WeakReference<>(fa);
            // Calling this more than once is harmless, because an existing fragment under TAG is
            // reused.
            if (getFragment(fa) != null) {
                Log.i(TAG, "Login module already initialized.");
            } else {
                FirebaseFragment f = new FirebaseFragment();
                // Committing now makes the fragment findable by getFragment right away. Allowing
                // state loss lets the commit go through even after the activity has saved its
                // state.
                fa.getSupportFragmentManager().beginTransaction().add(f, TAG).commitNowAllowingStateLoss();
                Log.i(TAG, "Login module initialization.");
            }
        } else {
            Log.e(TAG, "UnityPlayer Activity not instance of FragmentActivity.");
        }
    }

    /** 设置 Google id token. */
    @SuppressWarnings("unused")
    @Keep
    public static void setGoogleIdToken(@NonNull String token) {
        // A token set here takes precedence over the manifest value, because googleIdToken only
        // reads meta-data while the field is null.
        SharedInstance.SHARED.googleIdToken = Objects.requireNonNull(token);
    }

    /**
     * 登录.
     * @param providerId 登录类型.
     */
    @Keep
    public static void login(@NonNull String providerId) {
        FirebaseFragment f = getFragment(requireActivity());
        if (f == null) {
            Log.e(TAG, "The intFirebaseService() not call");
            return;
        }
        f.login(providerId);
    }

    /** 登出. */
    @Keep
    public static void logout() {
        FirebaseFragment f = getFragment(requireActivity());
        if (f == null) {
            Log.e(TAG, "The intFirebaseService() not call");
            return;
        }
        f.logout();
    }

    /**
     * 当前账号信息.
     * @return null：没有登录账号；json：账号信息.
     */
    @Nullable
    @Keep
    public static String currentAccount() {
        FirebaseFragment f = getFragment(requireActivity());
        if (f == null) {
            Log.e(TAG, "The intFirebaseService() not call");
            return null;
        }
        return f.currentAccount();
    }

    /** 刷新 Token. */
    @Keep
    public static void refreshIdToken() {
        FirebaseFragment f = getFragment(requireActivity());
        if (f == null) {
            Log.e(TAG, "The intFirebaseService() not call");
            return;
        }
        f.refreshIdToken();
    }

    /** 设置回调. */
    @SuppressWarnings("unused")
    @Keep
    public static void setCallback(@Nullable Callback callback) {
        SharedInstance.SHARED.callback = callback;
    }

    /**
     * Synchronized on the JavaBridge class, so fragment lookups from different threads run one at
     * a time.
     */
    @Nullable
    private static synchronized FirebaseFragment getFragment(FragmentActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        return f instanceof FirebaseFragment ? (FirebaseFragment) f : null;
    }

    /**
     * A registered callback replaces Unity messaging entirely. Otherwise the message goes to the
     * Unity object named TAG. NoClassDefFoundError means the Unity player classes are not present,
     * and then the message is only logged.
     */
    static void sendMessageToUnity(String method, String msg) {
        Callback callback = SharedInstance.SHARED.callback;
        if (callback != null) {
            callback.onCall(method, msg);
        } else {
            try {
                UnityPlayer.UnitySendMessage(TAG, method, msg);
            } catch (NoClassDefFoundError ignore) {
                Log.e(TAG, "Send >> method: " + method + ", args: " + msg + ".");
            }
        }
    }

    @NonNull
    static FragmentActivity requireActivity() {
        return Objects.requireNonNull(currentActivity());
    }


    /**
     * The stored activity comes first. If it is missing or has been collected,
     * UnityPlayer.currentActivity is used, but only when it is a FragmentActivity. The result is
     * null in every other case.
     */
    @Nullable
    static FragmentActivity currentActivity() {
        FragmentActivity activity = SharedInstance.SHARED.activityRef == null ?
                null : SharedInstance.SHARED.activityRef.get();
        if (activity != null) return activity;
        if (UnityPlayer.currentActivity instanceof FragmentActivity) {
            activity = (FragmentActivity) UnityPlayer.currentActivity;
        }
        return activity;
    }

    /**
     * The token is read once from the "ew.google.id.token" meta-data and cached. A missing bundle
     * or key throws NullPointerException instead of returning null.
     */
    @NonNull
    static String googleIdToken(@NonNull Context context) {
        if (SharedInstance.SHARED.googleIdToken == null) {
            Bundle metadata = getMetadata(context);
            if (metadata == null) {
                throw new NullPointerException("Not found metadata.");
            }
            String token = metadata.getString("ew.google.id.token", null);
            if (token == null) {
                throw new NullPointerException("Not found ew.google.id.token.");
            }
            SharedInstance.SHARED.googleIdToken = token;
        }
        return SharedInstance.SHARED.googleIdToken;
    }

    @NonNull
    static String facebookGamingUrl(@NonNull Context context) {
        if (SharedInstance.SHARED.facebookGamingUrl == null) {
            Bundle metadata = getMetadata(context);
            if (metadata == null) {
                throw new NullPointerException("Not found metadata.");
            }
            String url = metadata.getString("ew.facebook.instant.game.url", null);
            // A missing URL is cached as "", so later calls skip the meta-data lookup and never
            // return null.
            SharedInstance.SHARED.facebookGamingUrl = url == null ? "" : url;
        }
        return SharedInstance.SHARED.facebookGamingUrl;
    }

    /**
     * Gives null when the package lookup fails or the application has no meta-data.
     */
    @Nullable
    private static Bundle getMetadata(Context context) {
        PackageManager pm = context.getPackageManager();
        Bundle metadata = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metadata = info.metaData;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return metadata;
    }

    /**
     * Implementations get the Unity method name and its argument string, which may be null.
     */
    @FunctionalInterface
    public interface Callback {
        @WorkerThread
        void onCall(String method, @Nullable String args);
    }

    private static final class Shared {
        WeakReference<FragmentActivity> activityRef;
        public String googleIdToken;
        Callback callback;
        String facebookGamingUrl;
    }

    /**
     * Holder class: SHARED is created when this class is first used, and the JVM's class
     * initialisation makes sure that happens exactly once.
     */
    private static final class SharedInstance {
        private static final Shared SHARED = new Shared();
    }

}
