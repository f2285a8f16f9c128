/*
 * Static entry point that wraps a Runnable in a GeekTask with a priority and submits it, by thread
 * type, to the GeekThreadManager singleton. It returns the id that cancelWork later takes.
 */
package com.pelvivel.thread;

import com.pelvivel.thread.task.GeekTask;

/**
 * 顶层的线程池入口
 */
public class GeekThreadPools {

    /**
     * 通过自定义线程池去执行其操作
     *
     * @param task task
     * @return int id
     */
    public static int executeWithGeekThreadPool(Runnable task) {
        return executeWithGeekThreadPool(task, ThreadType.NORMAL_THREAD, ThreadPriority.NORMAL);
    }

    /**
     * 通过自定义线程池去执行其操作
     *
     * @param task task
     * @return int id
     */
    public static int executeWithGeekThreadPool(Runnable task, ThreadType threadType, ThreadPriority priority) {
        // A null task is never submitted; -1 is the failure id, which cancelWork rejects because
        // it only forwards ids of zero or more.
        if (task == null) {
            return -1;
        }
        if (threadType == null) {
            threadType = ThreadType.NORMAL_THREAD;
        }
        if (priority == null) {
            priority = ThreadPriority.NORMAL;
        }
        GeekTask<Void> geekTask = new GeekTask<>(task, null, priority);
        return GeekThreadManager.getInstance().submitCancelable(geekTask, threadType);
    }

    /**
     * 取消work
     *
     * @param taskId taskId
     */
    public static boolean cancelWork(int taskId) {
        return taskId >= 0 && GeekThreadManager.getInstance().cancelWork(taskId);
    }
}
