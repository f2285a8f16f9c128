package com.ta.utdid2.b.a;

/**
 * A named key-value store.
 */
public interface b {

    /**
     * Returns defValue when the key is absent.
     */
    String getString(String key, String defValue);

    long getLong(String key, long defValue);

    /**
     * Starts an edit.
     */
    b.a a();

    /**
     * Registers a listener, weakly held, that is called with each key of a commit.
     */
    void a(b.b_2 listener);

    /**
     * The editor: changes are kept until commit.
     */
    interface a {

        /**
         * After a null value is committed, getString returns defValue for that key.
         */
        b.a a(String key, String value);

        b.a a(String key, long value);

        /**
         * Clears the store at commit, before this edit's puts.
         */
        b.a b();

        boolean commit();
    }

    /**
     * The change listener.
     */
    interface b_2 {

        void a(b store, String key);
    }
}
