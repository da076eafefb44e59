/*
 * Passes events and user properties straight to the FirebaseAnalytics instance for the given
 * context. The helper itself keeps no state.
 */
package com.ixtafen.lib.event.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Events and user properties sent to Firebase Analytics.
 */
public class FirebaseHelper {

    public static void event(Context context, String eventName, Bundle bundle) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
    }

    public static void setUserProperty(Context context, String key, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(key, value);
    }
}
