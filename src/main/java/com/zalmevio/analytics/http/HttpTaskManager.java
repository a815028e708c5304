/*
 * Runs every HTTP task on a single lazily created pool of two fixed threads with an unbounded
 * queue, so at most two requests run at once and further tasks wait in FIFO order.
 */
package com.zalmevio.analytics.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpTaskManager {
    private static volatile ExecutorService executor;
    private HttpTaskManager(){
    }

    private static ExecutorService getExecutor() {
        // Double-checked locking, where the volatile field makes the pool built inside the lock
        // visible to threads that skip the lock.
        if (executor == null) {
            synchronized (HttpTaskManager.class) {
                if (executor == null) {
                    // The zero keep-alive applies only to threads above the core size, and core
                    // equals max here, so both threads stay alive.
                    executor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),new NamedThreadFactory("HttpTaskManager"));
                }
            }
        }
        return executor;
    }

    public static void execute2(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    public static class NamedThreadFactory implements ThreadFactory {

        private final String threadName;

        /**
         * Construct a ThreadFactory that gives every thread the given name.
         *
         * @param name the thread name.
         */
        public NamedThreadFactory(String name) {
            threadName = name;
        }

        public Thread newThread(Runnable r) {
            return new Thread(r, threadName);
        }
    }
}
