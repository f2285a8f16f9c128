/*
 * Tests the shared pool through GeekThreadPools: defaults and daemon threads, cancelling by id,
 * the priority order of waiting tasks, and how the priority types sort. The priority tests hold
 * every pool thread, release exactly one, and watch the order in which queued tasks reach it. Each
 * test's held tasks are released afterwards because the pool outlives the test.
 */
package com.pelvivel.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvivel.thread.task.GeekPriorityComparable;
import com.pelvivel.thread.task.GeekRunnable;
import com.pelvivel.thread.task.GeekThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GeekThreadPoolsTest {

    private final CountDownLatch one = new CountDownLatch(1);
    /**
     * Opens only when the test ends, keeping all threads but one busy.
     */
    private final CountDownLatch rest = new CountDownLatch(1);

    /** Holds every pool thread: one until {@link #one} opens, the others until {@link #rest} does. */
    private void holdPool() {
        // POOL_SIZE tasks in all, one per pool thread, each blocking until its latch opens.
        GeekThreadPools.executeWithGeekThreadPool(() -> await(one));
        for (int i = 1; i < GeekThreadManager.POOL_SIZE; i++) {
            GeekThreadPools.executeWithGeekThreadPool(() -> await(rest));
        }
    }

    @AfterEach
    void releasePool() {
        // Opening both latches frees the held threads for the next test, since the pool is shared.
        one.countDown();
        rest.countDown();
    }

    private static void await(CountDownLatch latch) {
        try {
            // A timeout fails this assertion on a pool thread, not on the test thread.
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    void runsOnDaemonPoolThreadWithDefaults() throws Exception {
        CountDownLatch done = new CountDownLatch(2);
        List<Thread> threads = new CopyOnWriteArrayList<>();
        Runnable task = () -> {
            threads.add(Thread.currentThread());
            done.countDown();
        };
        assertTrue(GeekThreadPools.executeWithGeekThreadPool(task) >= 0);
        // Null type and priority are accepted.
        assertTrue(GeekThreadPools.executeWithGeekThreadPool(task, null, null) >= 0);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        for (Thread thread : threads) {
            assertTrue(thread.isDaemon() && thread != Thread.currentThread());
        }
        // A null task is refused with -1 instead of an id.
        assertEquals(-1, GeekThreadPools.executeWithGeekThreadPool(null));
    }

    @Test
    void cancelStopsOnlyWaitingTasks() throws Exception {
        List<String> ran = new CopyOnWriteArrayList<>();
        CountDownLatch marker = new CountDownLatch(1);
        holdPool();
        // Every thread is held, so this task waits in the queue.
        int waiting = GeekThreadPools.executeWithGeekThreadPool(() -> ran.add("cancelled"));
        assertTrue(GeekThreadPools.cancelWork(waiting));
        int finished = GeekThreadPools.executeWithGeekThreadPool(() -> ran.add("finished"));
        GeekThreadPools.executeWithGeekThreadPool(marker::countDown, ThreadType.NORMAL_THREAD,
                ThreadPriority.LOW);
        // Frees exactly one thread, which then works through the queue alone.
        one.countDown();
        // One free thread takes the NORMAL tasks before the LOW marker.
        assertTrue(marker.await(10, TimeUnit.SECONDS));
        // The cancelled task never ran.
        assertEquals(Arrays.asList("finished"), ran);
        assertFalse(GeekThreadPools.cancelWork(finished));
        // Already cancelled and removed, so a second cancel is false.
        assertFalse(GeekThreadPools.cancelWork(waiting));
        assertFalse(GeekThreadPools.cancelWork(-1));
        // Ids not issued here are unknown and give false.
        assertFalse(GeekThreadPools.cancelWork(Integer.MAX_VALUE));
    }

    @Test
    void waitingNormalTaskStartsBeforeEarlierLowOne() throws Exception {
        List<ThreadPriority> started = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(2);
        holdPool();
        for (ThreadPriority priority : new ThreadPriority[] {ThreadPriority.LOW, ThreadPriority.NORMAL}) {
            GeekThreadPools.executeWithGeekThreadPool(() -> {
                started.add(priority);
                done.countDown();
            }, ThreadType.NORMAL_THREAD, priority);
        }
        one.countDown();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The lone free thread takes NORMAL first although LOW was queued earlier, because a
        // smaller priority value runs first.
        assertEquals(Arrays.asList(ThreadPriority.NORMAL, ThreadPriority.LOW), started);
    }

    @Test
    void callerSubclassesSortByPriorityAfterNull() {
        GeekRunnable lowRunnable = new GeekRunnable(ThreadPriority.LOW) {
            @Override
            public void run() {
            }
        };
        GeekThread normalThread = new GeekThread(ThreadPriority.NORMAL) {
        };
        List<GeekPriorityComparable> list = new ArrayList<>(Arrays.asList(lowRunnable, normalThread));
        Collections.sort(list);
        // A GeekRunnable and a GeekThread compare by priority alone, so NORMAL sorts ahead of LOW
        // across the two types.
        assertEquals(Arrays.asList(normalThread, lowRunnable), list);
        // compareTo(null) is positive, so null would sort first.
        assertTrue(lowRunnable.compareTo(null) > 0 && normalThread.compareTo(null) > 0);
    }
}
