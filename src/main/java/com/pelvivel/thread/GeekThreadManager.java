package com.pelvivel.thread;

import com.pelvivel.thread.task.GeekTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on a pool of daemon threads whose waiting tasks are taken in priority order,
 * and cancels them by id.
 */
public class GeekThreadManager {

    /**
     * One thread per processor; tasks submitted while all are busy wait in the queue.
     */
    static final int POOL_SIZE = Runtime.getRuntime().availableProcessors();

    private static final GeekThreadManager INSTANCE = new GeekThreadManager();

    private final AtomicInteger mNextId = new AtomicInteger();
    private final Map<Integer, GeekTask<?>> mTasks = new ConcurrentHashMap<>();
    private final ThreadPoolExecutor mExecutor;

    private GeekThreadManager() {
        // Core and maximum size are equal and the queue is unbounded, so the pool never grows or
        // rejects a task. The queue orders tasks by compareTo instead of arrival.
        mExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(), runnable -> {
                    Thread thread = new Thread(runnable, "GeekThreadPool");
                    // Daemon threads do not keep the JVM alive, so queued or running tasks are
                    // dropped when the program exits.
                    thread.setDaemon(true);
                    return thread;
                }) {
            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                // Runs after each task, even a cancelled one. It removes the task so cancelWork on
                // a finished id returns false. r is the GeekTask itself because tasks go through
                // execute.
                mTasks.values().remove(r);
            }
        };
    }

    public static GeekThreadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Every type runs on the one pool; NORMAL_THREAD is the only type.
     *
     * @return the task's id, >= 0
     */
    public int submitCancelable(GeekTask<?> task, ThreadType type) {
        // The mask keeps ids non-negative after the counter wraps: Integer.MAX_VALUE + 1 wraps to
        // MIN_VALUE, which masks to 0. Ids repeat after 2^31 submissions.
        int id = mNextId.getAndIncrement() & Integer.MAX_VALUE;
        mTasks.put(id, task);
        // execute, not submit: submit would wrap the task in a FutureTask the queue cannot order.
        mExecutor.execute(task);
        return id;
    }

    /**
     * @return true when the task had not finished; false for an unknown or finished task
     */
    public boolean cancelWork(int id) {
        // Removing first means a second cancelWork on the same id returns false.
        GeekTask<?> task = mTasks.remove(id);
        return task != null && task.cancel();
    }
}
