/*
 * Thread subclass carrying a mutable ThreadPriority, compared by priority value and matched the
 * same way as GeekRunnable.
 */
package com.pelvivel.thread.task;

import com.pelvivel.thread.ThreadPriority;

/**
 * 自内部实现的线程
 */
public abstract class GeekThread extends Thread implements GeekPriorityComparable {

    private ThreadPriority mPriority = ThreadPriority.LOW;

    public GeekThread(ThreadPriority priority) {
        mPriority = priority;
    }

    @Override
    public void setGeekPriority(ThreadPriority priority) {
        mPriority = priority;
    }

    @Override
    public ThreadPriority getGeekPriority() {
        return mPriority;
    }

    @Override
    public int compareTo(GeekPriorityComparable another) {
        if (another == null) {
            return 1;//nonNull always after null.
        } else {
            // Difference of priority values, so a lower value sorts first; a null argument sorts
            // before this one.
            return getGeekPriority().getPriorityValue() -
                    another.getGeekPriority().getPriorityValue();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Also needs super.equals, which Thread inherits as reference identity, so equal
        // priorities alone never match.
        return obj instanceof GeekPriorityComparable &&
                ((GeekPriorityComparable) obj).getGeekPriority() == getGeekPriority() &&
                super.equals(obj);
    }
}
