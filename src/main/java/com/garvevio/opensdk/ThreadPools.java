/*
 * Holds process-wide executors in static fields: three are created when the class loads and a
 * scheduled one on first request. Callers share these pools rather than making their own.
 */
package com.garvevio.opensdk;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadPools {
    private static final Object LOCK = new Object();
    private static final Executor workExecutor = AppExecutors.workExecutor();
    /**
     * Outside an Android runtime a plain JDK cached pool is used; on Android the pool comes from
     * AppExecutors.
     */
    private static final ExecutorService cachedExecutor = !isAndroidRuntime() ? Executors.newCachedThreadPool() : AppExecutors
            .newCachedThreadPool();
    private static final ExecutorService singleExecutor = AppExecutors.newSingleThreadExecutor();
    private static ScheduledExecutorService scheduledExecutor;

    ThreadPools() {
    }

    public static Executor getCachedExecutor() {
        return cachedExecutor;
    }

    private static boolean isAndroidRuntime() {
        String name = System.getProperty("java.runtime.name");
        if (name == null) {
            return false;
        }

        name = name.toLowerCase(Locale.US);
        // Example: a runtime name of Android Runtime lowercases to android runtime and matches; a
        // missing property counts as not Android.
        return name.contains("android");
    }

    public static Executor getWorkExecutor() {
        return workExecutor;
    }

    public static ScheduledExecutorService getScheduledExecutor() {
        synchronized (LOCK) {
            // Created lazily under LOCK, so concurrent first calls build only one single-thread
            // scheduler.
            if (scheduledExecutor == null) {
                scheduledExecutor = Executors.newScheduledThreadPool(1);
            }
        }

        return scheduledExecutor;
    }

    public static ExecutorService getSingleExecutor() {
        return singleExecutor;
    }
}
