package com.ixtafen.unity.firebase

import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Forwards each incoming message and each new token as a local broadcast tagged with a Messages
 * type. Local broadcasts reach only receivers registered in this process, such as the one
 * FirebaseFragment registers in onCreate.
 */
open class FirebaseMessagingExtService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // toIntent carries the message's fields as extras, so the receiver can rebuild them with
        // RemoteMessage(bundle).
        val intent = Messages.addToIntent(message.toIntent(), Messages.Type.FIREBASE_MESSAGE_BODY)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        Log.w(FirebaseFragment.TAG, message.toIntent().toString())
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token travels in an intent built by Messages, which the receiver reads back with
        // getFirebaseMessageTokenFromIntent.
        val intent = Messages.makeIntentFirebaseMessageToken(token)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }
}
