/*
 * Wraps another ThreadFactory. Each thread it creates is renamed from a format string and a
 * counter. It can also get a daemon flag, a priority and an uncaught-exception handler.
 */
package app.concurrent;

import java.util.Locale;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 按名称格式和计数给线程命名的线程工厂
 */
public class NamedThreadFactory implements ThreadFactory {
    public final ThreadFactory backing;
    public final String nameFormat;
    public final AtomicLong count;
    /**
     * Boxed so that null means the backing factory's setting is left unchanged; priority and
     * handler work the same way.
     */
    public final Boolean daemon;
    public final Integer priority;
    public final Thread.UncaughtExceptionHandler handler;

    public NamedThreadFactory(ThreadFactory backing, String nameFormat, AtomicLong count, Boolean daemon,
                              Integer priority, Thread.UncaughtExceptionHandler handler) {
        this.backing = backing;
        this.nameFormat = nameFormat;
        this.count = count;
        this.daemon = daemon;
        this.priority = priority;
        this.handler = handler;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = backing.newThread(runnable);
        // getAndIncrement hands out 0, 1, 2 and so on, even across threads. With the format
        // "worker-%d" the first two threads are worker-0 and worker-1. Locale.ROOT keeps the
        // digits ASCII whatever the device locale.
        thread.setName(String.format(Locale.ROOT, nameFormat, count.getAndIncrement()));
        if (daemon != null) {
            thread.setDaemon(daemon);
        }
        if (priority != null) {
            thread.setPriority(priority);
        }
        if (handler != null) {
            thread.setUncaughtExceptionHandler(handler);
        }
        return thread;
    }
}
