package com.ixtafen.feedback.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One worker thread for the feedback's network and file work, and the way back to the main thread.
 */
final class Scheduler {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        final Thread thread = new Thread(r, "IxtafenFeedback");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler main = new Handler(Looper.getMainLooper());

    Future<?> submit(Runnable task) {
        return WORKER.submit(task);
    }

    void execute(Runnable task) {
        WORKER.execute(task);
    }

    void postMainThread(Runnable task) {
        main.post(task);
    }
}
