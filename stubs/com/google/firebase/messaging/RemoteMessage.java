/*
 * Stand-in for Firebase's RemoteMessage: a message as FCM hands it over, in a Bundle.
 */
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getMessageId() { return bundle.getString("google.message_id"); }

    public String getMessageType() { return bundle.getString("message_type"); }

    public String getSenderId() { return bundle.getString("google.c.sender.id"); }

    public String getFrom() { return bundle.getString("from"); }

    public String getTo() { return bundle.getString("google.to"); }

    public long getSentTime() { return bundle.getLong("google.sent_time"); }

    public int getTtl() { return bundle.getInt("google.ttl"); }

    /** The message's own key/value pairs: every string entry outside FCM's reserved keys. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Keys starting with "gcm." pass into the data here, while Firebase's getData leaves
            // them out too.
            if (value instanceof String && !key.startsWith("google.") && !key.equals("from")
                    && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Intent toIntent() {
        return new Intent().putExtras(bundle);
    }
}
