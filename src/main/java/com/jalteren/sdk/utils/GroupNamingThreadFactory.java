/*
 * Threads from one factory share its group, clamped priority and name prefix; the static
 * poolNumber is taken once per factory, and threadNumber counts threads within it.
 */
package com.jalteren.sdk.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory that names its threads after a given group name, a pool number and a thread number.
 */
public final class GroupNamingThreadFactory implements ThreadFactory {
    public static final AtomicInteger poolNumber = new AtomicInteger(1);
    public final ThreadGroup group;
    public final AtomicInteger threadNumber = new AtomicInteger(1);
    public final String namePrefix;
    public final int priority;

    public GroupNamingThreadFactory(String threadGroup) {
        this(threadGroup, 3);
    }

    public GroupNamingThreadFactory(String threadGroup, int priority) {
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        // Priority is clamped to Thread.MIN_PRIORITY..MAX_PRIORITY, so 0 becomes 1 and 20 becomes
        // 10; the one-argument constructor passes 3.
        if (priority < Thread.MIN_PRIORITY) {
            priority = Thread.MIN_PRIORITY;
        } else if (priority > Thread.MAX_PRIORITY) {
            priority = Thread.MAX_PRIORITY;
        }
        this.priority = priority;
        // The cap is set on the group itself, the creating thread's group unless a SecurityManager
        // supplies one, so it also bounds later priority settings of other threads in that group.
        group.setMaxPriority(this.priority);
        // For group name "io" the first factory names its threads io:pool-1-thread-1,
        // io:pool-1-thread-2 and so on.
        namePrefix = threadGroup + ":pool-" + poolNumber.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
        // New threads inherit daemon status from their creator, and clearing it means these
        // threads keep the process alive until they finish.
        if (t.isDaemon())
            t.setDaemon(false);
        t.setPriority(priority);
        return t;
    }
}
