/*
 * Passes messages between the Ixtafen libraries by tag. register adds a listener to the tag's
 * copy-on-write list, which is created on first use. sendMessage posts delivery to the main
 * looper, so listeners run on the main thread in the order they registered, and they run later
 * even when the send comes from the main thread.
 */
package com.ixtafen.lib.message;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Messages between the Ixtafen libraries: each message goes, on the main thread, to the listeners
 * registered for its tag.
 */
public final class IxtafenMessage {

    public interface OnMessageListener {
        void onMessage(Message message);
    }

    private static final Map<String, List<OnMessageListener>> LISTENERS = new ConcurrentHashMap<>();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private IxtafenMessage() {
    }

    public static void register(String tag, OnMessageListener listener) {
        // computeIfAbsent is atomic, so two first registrations for one tag share one list; a
        // listener registered twice hears each message twice.
        LISTENERS.computeIfAbsent(tag, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public static void unregister(String tag, OnMessageListener listener) {
        final List<OnMessageListener> list = LISTENERS.get(tag);
        // Removes only the first matching entry.
        if (list != null) list.remove(listener);
    }

    public static void sendMessage(Message message) {
        HANDLER.post(() -> {
            // Read when the post runs, so a listener registered between send and delivery still
            // receives the message.
            final List<OnMessageListener> list = LISTENERS.get(message.tag);
            if (list == null) return;
            for (OnMessageListener listener : list) {
                listener.onMessage(message);
            }
        });
    }
}
