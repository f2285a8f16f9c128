package com.pelvivel.thread;

/**
 * Task priority; a smaller value runs first, so NORMAL comes before LOW.
 */
public enum ThreadPriority {
    /**
     * NORMAL must stay below LOW for NORMAL tasks to be taken first.
     */
    NORMAL(0),
    LOW(1);

    private final int mPriorityValue;

    ThreadPriority(int priorityValue) {
        mPriorityValue = priorityValue;
    }

    public int getPriorityValue() {
        return mPriorityValue;
    }
}
