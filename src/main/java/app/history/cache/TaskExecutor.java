/*
 * Wraps one shared cached thread pool in a singleton. execute hands each runnable to that pool,
 * which starts a new thread when none is idle, so tasks run in parallel with no order between
 * them.
 */
package app.history.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.thread.MessageChannelThreadFactory;

/** The background threads on which the message cache stores history pages. */
class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService executor = Executors.newCachedThreadPool(new MessageChannelThreadFactory("MessageCache"));

    static TaskExecutor getInstance() {
        return INSTANCE;
    }

    void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
