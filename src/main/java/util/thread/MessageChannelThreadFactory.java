/*
 * Produces non-daemon, normal-priority threads named "MESSAGECHANNEL_<prefix>-N", with N counting
 * from 1 separately for each factory instance.
 */
package util.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一个ThreadFactory的实现，可以给线程命名。
 */
public class MessageChannelThreadFactory implements ThreadFactory {
    final AtomicInteger threadNumber = new AtomicInteger(1);
    final ThreadGroup group;
    final String namePrefix;

    public MessageChannelThreadFactory(String prefix) {
        SecurityManager s = System.getSecurityManager();
        // Uses the security manager's group when one is installed; otherwise uses the group of the
        // thread that builds the factory.
        group = (s != null) ? s.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
        this.namePrefix = "MESSAGECHANNEL_"+prefix + "-";
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(group, r,
                namePrefix + threadNumber.getAndIncrement(),
                0);
        // New threads inherit daemon status and priority from their creator, so both are reset to
        // fixed values here.
        if (t.isDaemon())
            t.setDaemon(false);
        if (t.getPriority() != Thread.NORM_PRIORITY)
            t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }
}
