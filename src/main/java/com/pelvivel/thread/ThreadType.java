package com.pelvivel.thread;

/**
 * The kind of pool a task runs on.
 */
public enum ThreadType {
    /**
     * submitCancelable ignores the type, so a new value alone gets no pool of its own.
     */
    NORMAL_THREAD
}
