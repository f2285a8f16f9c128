package com.pelvivel.thread.task;

import com.pelvivel.thread.ThreadPriority;

/**
 * Something that carries a priority and is ordered by it.
 */
public interface GeekPriorityComparable extends Comparable<GeekPriorityComparable> {

    /**
     * Set this before submitting: a priority queue does not reorder a task it already holds.
     */
    void setGeekPriority(ThreadPriority priority);

    ThreadPriority getGeekPriority();
}
