/*
 * Creates daemon threads whose names carry a counter.
 */
package com.sina.simasdk.cache.manager;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads named prefix-1, prefix-2, ... so the SDK's workers can be told apart.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String prefix;
    /**
     * Shared by every thread one factory makes and atomic, so names stay distinct when threads are
     * created concurrently.
     */
    private final AtomicInteger number = new AtomicInteger(1);

    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, prefix + "-" + number.getAndIncrement());
        // Daemon threads do not keep the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    }
}
