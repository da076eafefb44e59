/*
 * Stand-in for Firebase Cloud Messaging: a registration token made once per process, and topic
 * subscriptions, recorded and printed; a topic name outside FCM's pattern fails, as it does there.
 */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private final Set<String> topics = new LinkedHashSet<>();
    private final String token = "fcm-" + java.util.UUID.randomUUID();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Task.completed(token);
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            Log.w("FirebaseMessaging", "invalid topic: " + topic);
            return Task.failed(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        topics.add(topic);
        Log.i("FirebaseMessaging", "subscribed " + topic + ", topics " + topics);
        return Task.completed(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.i("FirebaseMessaging", "unsubscribed " + topic + ", topics " + topics);
        return Task.completed(null);
    }
}
