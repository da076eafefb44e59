/*
 * Turns the messaging service's local broadcasts into Unity state. A message body is rebuilt as a
 * RemoteMessage, flattened to JSON and sent as the MESSAGE event. A new registration token is only
 * stored in token, a field that FirebaseFragment.requestToken also writes.
 */
package com.ixtafen.unity.firebase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject

class FirebaseMessageBroadcastReceiver : BroadcastReceiver() {
    var token: String? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent, or a type matching neither branch, is ignored.
        intent ?: return
        when (Messages.getIntentType(intent)) {
            // Incoming message body
            Messages.Type.FIREBASE_MESSAGE_BODY -> intent.extras?.let { bundle ->
                val message = RemoteMessage(bundle)
                // Optional fields appear only when they are non-null, while sent_time, ttl and
                // data are always present, for example
                // {"from":"...","sent_time":0,"ttl":0,"data":{}}.
                val json = JSONObject()
                val messageId = message.messageId
                if (messageId != null) json.put("message_id", messageId)
                val messageType = message.messageType
                if (messageType != null) json.put("message_type", messageType)
                val senderId = message.senderId
                if (senderId != null) json.put("sender_id", senderId)
                val from = message.from
                if (from != null) json.put("from", from)
                val to = message.to
                if (to != null) json.put("to", to)
                json.put("sent_time", message.sentTime)
                json.put("ttl", message.ttl)
                // The data payload is nested as its own JSON object and not as a string.
                json.put("data", JSONObject(message.data as Map<String, String>))
                JavaBridge.sendMessageToUnity(FirebaseFragment.MESSAGE, json.toString())
            }
            // New registration token
            Messages.Type.FIREBASE_MESSAGE_TOKEN ->
                token = Messages.getFirebaseMessageTokenFromIntent(intent)
        }
    }
}
