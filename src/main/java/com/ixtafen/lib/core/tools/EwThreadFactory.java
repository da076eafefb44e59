/*
 * Thread factory that names each thread "IxtafenSdk-<name>-<n>". The counter n is kept separately
 * by each factory instance.
 */
package com.ixtafen.lib.core.tools;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names the SDK's threads "IxtafenSdk-<name>-<n>", which SdkThreadPool recognises. */
class EwThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    EwThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // The counter starts at 0 and incrementAndGet runs first, so the first thread ends in
        // "-1". Concurrent calls still get distinct numbers.
        return new Thread(runnable, "IxtafenSdk-" + name + "-" + count.incrementAndGet());
    }
}
