/*
 * Sends SDK background work to shared executors. run goes to a built-in pool, or to a
 * caller-supplied executor once setCustomThreadExecutor is called, and runSingle goes to a
 * one-thread executor that runs queued tasks in order. Both built-in executors create their
 * ThreadPoolExecutor on first use. A call made from a thread whose name starts with IxtafenSdk
 * runs inline on that thread instead of being queued. The two print methods log the counters of
 * whichever pool is in use.
 */
package com.ixtafen.lib.core.tools;

import com.ixtafen.lib.log.IxtafenLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SdkThreadPool {
    /**
     * Stays non-null until setCustomThreadExecutor clears it, and while it is set
     * getThreadExecutor picks it over any custom executor.
     */
    private static SystemThreadExecutor mSystemThreadExecutor = new SystemThreadExecutor();
    private static SingleThreadExecutor mSingleThreadExecutor = new SingleThreadExecutor();
    private static CustomThreadExecutor mCustomThreadExecutor = null;

    public static void setCustomThreadExecutor(CustomThreadExecutor executor) {
        // Clearing the built-in pool is what lets getThreadExecutor pick the custom one. Passing
        // null leaves neither, so run then executes tasks on the calling thread.
        mCustomThreadExecutor = executor;
        mSystemThreadExecutor = null;
    }

    public static void run(Runnable runnable) {
        CustomThreadExecutor threadExecutor = getThreadExecutor();
        if (threadExecutor != null) {
            threadExecutor.run(runnable);
        } else {
            runnable.run();
        }
    }

    public static CustomThreadExecutor getThreadExecutor() {
        if (mSystemThreadExecutor != null) {
            return mSystemThreadExecutor;
        } else if (mCustomThreadExecutor != null) {
            return mCustomThreadExecutor;
        }
        return null;
    }

    public static CustomThreadExecutor getSingleThreadExecutor() {
        return mSingleThreadExecutor;
    }

    public static void runSingle(Runnable runnable) {
        mSingleThreadExecutor.run(runnable);
    }

    public static void printThreadPoolInfo() {
        CustomThreadExecutor threadExecutor = getThreadExecutor();
        // Until the built-in pool's first run it has no ThreadPoolExecutor, so nothing is logged.
        ThreadPoolExecutor threadPoolExecutor = threadExecutor == null ? null : threadExecutor.getThreadPoolExecutor();
        if (threadPoolExecutor != null) {
            IxtafenLog.i("【SdkThreadPool-Run】TaskCount=" + threadPoolExecutor.getTaskCount()
                    + ",ActiveCount=" + threadPoolExecutor.getActiveCount()
                    + ",QueueSize=" + threadPoolExecutor.getQueue().size()
                    + ",PoolSize=" + threadPoolExecutor.getPoolSize()
                    + ",CompletedTaskCount=" + threadPoolExecutor.getCompletedTaskCount());
        }
    }
    public static void printSingleThreadPoolInfo() {
        ThreadPoolExecutor threadPoolExecutor = getSingleThreadExecutor().getThreadPoolExecutor();
        if (threadPoolExecutor != null) {
            IxtafenLog.i("【SdkThreadPool-RunSingle】TaskCount=" + threadPoolExecutor.getTaskCount()
                    + ",ActiveCount=" + threadPoolExecutor.getActiveCount()
                    + ",QueueSize=" + threadPoolExecutor.getQueue().size()
                    + ",PoolSize=" + threadPoolExecutor.getPoolSize()
                    + ",CompletedTaskCount=" + threadPoolExecutor.getCompletedTaskCount());
        }
    }

    public interface CustomThreadExecutor {
        void run(Runnable runnable);

        ThreadPoolExecutor getThreadPoolExecutor();
    }

    private static class SystemThreadExecutor implements CustomThreadExecutor {
        private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        /**
         * With 4 processors this is 9, and the Math.max below keeps the maximum at least 4, the
         * core size.
         */
        private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
        private static ThreadPoolExecutor executor;

        @Override
        public void run(Runnable runnable) {
            if (executor == null) {
                // Four core threads that may also time out after 3 seconds idle, a 128-slot queue
                // and the default rejection policy. Once the queue is full and the maximum threads
                // are busy, execute throws RejectedExecutionException to the caller.
                executor = new ThreadPoolExecutor(4, Math.max(MAXIMUM_POOL_SIZE, 4), 3L, TimeUnit.SECONDS,
                        new ArrayBlockingQueue<>(128), new EwThreadFactory("Run"));
                executor.allowCoreThreadTimeOut(true);
            }
            // Tasks already on an SDK thread run inline
            if (Thread.currentThread().getName().startsWith("IxtafenSdk")) {
                runnable.run();
            } else {
                executor.execute(runnable);
            }
        }

        @Override
        public ThreadPoolExecutor getThreadPoolExecutor() {
            return executor;
        }
    }

    private static class SingleThreadExecutor implements CustomThreadExecutor {
        private static ThreadPoolExecutor executor;

        @Override
        public void run(Runnable runnable) {
            // Creation is locked so that concurrent first calls build a single executor.
            synchronized (SingleThreadExecutor.class) {
                if (executor == null) {
                    // The queue is unbounded, so tasks are never turned away for lack of room, and
                    // the single worker runs them one at a time in submission order. The worker
                    // may exit after 30 seconds idle and is recreated for the next task.
                    executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>(), new EwThreadFactory("RunSingle"),
                            new ThreadPoolExecutor.CallerRunsPolicy());
                    executor.allowCoreThreadTimeOut(true);
                }
            }

            // A call made on a thread whose name starts with "IxtafenSdk" runs at once, ahead of
            // anything still queued.
            if (Thread.currentThread().getName().startsWith("IxtafenSdk")) {
                runnable.run();
            } else {
                executor.execute(runnable);
            }
        }

        @Override
        public ThreadPoolExecutor getThreadPoolExecutor() {
            return executor;
        }
    }
}
