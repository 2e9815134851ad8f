/*
 * Supplies thread pools that all come from one thread-factory helper. The work pool is created
 * once, when the class loads, and every caller shares it. The two factory methods build a new pool
 * on each call, and that pool belongs to the caller.
 */
package com.garvevio.opensdk;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executors of the open SDK. Their threads are named "garvevio-*" and are daemons, so they never
 * keep the process alive.
 */
public final class AppExecutors {
    /**
     * At least two threads, otherwise one per processor.
     */
    private static final Executor WORK = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), threads("garvevio-work"));

    private AppExecutors() {
    }

    public static Executor workExecutor() {
        return WORK;
    }

    public static ExecutorService newCachedThreadPool() {
        return Executors.newCachedThreadPool(threads("garvevio-cached"));
    }

    public static ExecutorService newSingleThreadExecutor() {
        return Executors.newSingleThreadExecutor(threads("garvevio-single"));
    }

    private static ThreadFactory threads(String prefix) {
        // Each pool's factory has its own counter, so numbering restarts for every pool:
        // garvevio-cached-1, garvevio-cached-2 and so on.
        AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
