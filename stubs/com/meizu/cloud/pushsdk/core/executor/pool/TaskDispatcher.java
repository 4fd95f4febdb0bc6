// Stand-in for the push SDK core's task dispatcher (the SDK itself is not served): a small working
// replacement written from SessionChecker's calls. Runs tasks on one shared pool of daemon threads.
package com.meizu.cloud.pushsdk.core.executor.pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskDispatcher {
    private static final AtomicInteger THREAD_NUMBER = new AtomicInteger();
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskDispatcher-" + THREAD_NUMBER.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    };
    private static ThreadPoolExecutor executor = newExecutor(1);

    private TaskDispatcher() {
    }

    private static ThreadPoolExecutor newExecutor(int threadCount) {
        return new ThreadPoolExecutor(threadCount, threadCount, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);
    }

    /**
     * Sets how many threads run the dispatched tasks at once. A new count takes a new pool; the
     * old one finishes the tasks it holds.
     */
    public static synchronized void setThreadCount(int threadCount) {
        if (threadCount != executor.getMaximumPoolSize()) {
            executor.shutdown();
            executor = newExecutor(threadCount);
        }
    }

    /** Queues task to run on one of the dispatcher's threads and returns at once. */
    public static synchronized void execute(Runnable task) {
        executor.execute(task);
    }
}
