package com.pelvivel.thread.task;

import com.pelvivel.thread.ThreadPriority;

import java.util.concurrent.FutureTask;

/**
 * A cancelable task, ordered by priority, that runs its Runnable at most once.
 */
public class GeekTask<T> extends GeekRunnable {

    private final FutureTask<T> mFuture;

    public GeekTask(Runnable task, T result, ThreadPriority priority) {
        super(priority);
        // The FutureTask runs the Runnable at most once and is what cancel acts on.
        mFuture = new FutureTask<>(task, result);
    }

    @Override
    public void run() {
        // A cancelled or already run FutureTask returns without calling the Runnable.
        mFuture.run();
    }

    /**
     * @return true when the task had not finished; a task that has not started then never runs
     */
    public boolean cancel() {
        // false means a running task is not interrupted and runs to its end.
        return mFuture.cancel(false);
    }
}
