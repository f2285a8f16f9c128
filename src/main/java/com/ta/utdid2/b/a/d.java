/*
 * Keeps named key-value stores, each backed by an XML file in one directory. Opening a name
 * returns a cached store or reads the file, restoring it from a .bak copy first when one exists.
 * An editor batches puts and a clear, and commit applies them under a static lock. It then
 * rewrites the file through a rename-to-backup step, marks the store stale so the next open
 * rereads it, and finally notifies the weakly held listeners outside the lock.
 */
package com.ta.utdid2.b.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 基于XML文件的存储管理器
 *
 */
public class d {
    /**
     * Guards the directory field c.
     */
    private final Object a_3 = new Object();
    private HashMap<File, a> a_4;
    private File c;

    /**
     * Static, so one lock serves every d instance; it guards the store cache, listener maps and
     * commits.
     */
    private static final Object b = new Object();

    public d(String dir) {
        a_4 = new HashMap<File, a>();
        // A null or empty directory throws, so every instance has a directory.
        if (dir == null || dir.length() <= 0) {
            throw new RuntimeException("Directory can not be empty");
        }
        c = new File(dir);
    }

    private File a(File dir, String path) {
        // A name such as "a/b" throws IllegalArgumentException, which keeps every store directly
        // inside the directory.
        if (path.indexOf(File.separatorChar) >= 0) {
            throw new IllegalArgumentException("File " + path + " contains a path separator");
        }
        return new File(dir, path);
    }

    private File a() {
        synchronized (a_3) {
            return c;
        }
    }

    private File b(String name) {
        // For example, the name "prefs" maps to dir/prefs.xml.
        return a(a(), name + ".xml");
    }

    /**
     * 打开存储
     *
     * @param name
     *            存储名称
     * @param mode
     *            模式
     */
    public b a(String name, int mode) {
        final File file = b(name);
        a fileStore;
        synchronized (b) {
            fileStore = a_4.get(file);

            // A cached store is returned only while it is not stale; a stale one falls through, is
            // reread, and is refreshed in place, so earlier holders of that reference see the new
            // values.
            if (fileStore != null && !fileStore.e()) {
                return fileStore;
            }
        }

        // f() deletes the backup only after a complete write, so a surviving backup means the last
        // write did not finish; it replaces the possibly partial file.
        File backup = a(file);
        if (backup.exists()) {
            file.delete();
            backup.renameTo(file);
        }

        Map<String, Object> map = null;
        if (file.exists() && file.canRead()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                // On a parse failure map stays null and the store starts empty or keeps its old
                // values; any other read failure keeps old values or, with none, fails the open so
                // that no commit overwrites the unread file.
                map = e.a(in);
                in.close();
            } catch (XmlPullParserException e) {
                // XML parse error.
                try {
                    // Read the raw bytes of the unparsable file.
                    in.close();
                    in = new FileInputStream(file);
                    byte[] dump = new byte[in.available()];
                    in.read(dump);
                } catch (Exception e1) {
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (Throwable e2) {
                    }
                }
            } catch (Exception e) {
                if (fileStore == null) {
                    throw new RuntimeException(e);
                }
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Throwable e) {
                }
            }
        } else if (file.exists() && fileStore == null) {
            // An existing but unreadable file with no cached store fails the open rather than
            // starting empty.
            throw new RuntimeException("File " + file + " can not be read");
        }

        synchronized (b) {
            if (fileStore != null) {
                fileStore.a(map);
            } else {
                // Checked again under the lock because another thread may have created the store
                // between the two synchronized blocks; the first one stored wins.
                fileStore = a_4.get(file);
                if (fileStore == null) {
                    fileStore = new a(file, mode, map);
                    a_4.put(file, fileStore);
                }
            }
        }
        return fileStore;
    }

    private static File a(File file) {
        // For example, "prefs.xml" gives "prefs.xml.bak".
        return new File(file.getPath() + ".bak");
    }

    private static final class a implements b {
        private static final Object c = new Object();

        private final File d_3;
        private final File e_3;
        private final int d_4;

        private Map a_3;
        /**
         * Listeners are weak keys, so an otherwise unreachable listener drops out; the value is
         * only the placeholder object c.
         */
        private WeakHashMap<b.b_2, Object> a_4;
        /**
         * Stale flag, set after each successful commit.
         */
        private boolean j = false;
        
        a(File file, int mode, Map map) {
            this.d_3 = file;
            this.e_3 = d.a(file);
            this.d_4 = mode;
            // A null map, meaning no readable file, starts an empty store.
            this.a_3 = map == null ? new HashMap<String, Object>(): map;
            this.a_4 = new WeakHashMap<b.b_2, Object>();
        }
        
        /**
         * 设置该对象的状态
         *
         * @param stale
         *            true:无效, false: 有效
         */
        public void b(boolean stale) {
            synchronized (this) {
                this.j = stale;
            }
        }

        /**
         * 判断该对象是否已失效
         *
         * @return true: 无效, false: 有效
         */
        public boolean e() {
            synchronized (this) {
                return j;
            }
        }

        /**
         * 填充数据
         *
         * @param values
         *            data
         */
        public void a (Map values ) {
            if (values != null) {
                synchronized(this) {
                    // Replaces the whole map reference rather than merging into it.
                    this.a_3 = values;
                }
            }
        }

        @Override
        public String getString(String key, String defValue) {
            synchronized (this) {
                // The cast throws ClassCastException if the key holds another type, for example a
                // value written as a long.
                String v = (String)a_3.get(key);
                return v != null ? v : defValue;
            }
        }

        @Override
        public long getLong(String key, long defValue){
            synchronized (this) {
                Long v = (Long)a_3.get(key);
                return v != null ? v : defValue;
            }
        }

        @Override
        public b.a a() {
            return new a_2();
        }

        @Override
        public void a(b.b_2 listener) {
            // Registered under d.b, the same lock commit holds while it copies the listener set.
            synchronized (d.b) {
                a_4.put(listener, c);
            }
        }

        private FileOutputStream a(File file) {
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                File parent = file.getParentFile();
                // Only the immediate parent is created; if it cannot be made, null tells f() the
                // write failed.
                if (!parent.mkdir()) {
                    return null;
                }

                try {
                    output = new FileOutputStream(file);
                } catch (FileNotFoundException err) {
                    return null;
                }
            }
            return output;
        }

        private boolean f() {
            // Rename the current file so it may be used as a backup during the
            // next read
            if (d_3.exists()) {
                // If a backup already exists, it is the last complete copy, so the current file is
                // dropped instead of overwriting it.
                if (!e_3.exists()) {
                    if (!d_3.renameTo(e_3)) {
                        return false;
                    }
                } else {
                    d_3.delete();
                }
            }

            // Attempt to write the file, delete the backup and return true as
            // atomically as
            // possible.
            try {
                FileOutputStream output = a(d_3);
                if (output == null) {
                    return false;
                }
                try {
                    e.a(a_3, output);
                } finally {
                    output.close();
                }
                // The backup is removed only after the write and close succeed; on failure the
                // partial file is deleted, so the next open restores the backup.
                e_3.delete();
                return true;
            } catch (Exception e) {
                if (d_3.exists()) {
                    d_3.delete();
                }
                return false;
            }
        }

        public final class a_2 implements b.a {

            private final Map<String, Object> b = new HashMap<String, Object>();

            /**
             * Set by b(); on commit it wipes the existing values.
             */
            private boolean k = false;

            @Override
            public b.a a(String key, String value) {
                synchronized (this) {
                    b.put(key, value);
                    return this;
                }
            }

            @Override
            public b.a a(String key, long value) {
                synchronized (this) {
                    b.put(key, value);
                    return this;
                }
            }

            @Override
            public b.a b() {
                // The clear happens before the batch's own edits are applied at commit, so those
                // edits survive it.
                synchronized (this) {
                    k = true;
                    return this;
                }
            }

            @Override
            public boolean commit() {
                boolean notify;
                boolean result = false;
                List<String> keysToNotify = null;
                Set<b.b_2> listeners = null;

                // 添加线程同步
                synchronized (d.b) {
                    // Listeners are copied under the lock; with none registered, no keys are
                    // collected.
                    notify = d.a.this.a_4.size() > 0;

                    if (notify) {
                        keysToNotify = new ArrayList<String>();
                        listeners = new HashSet<b.b_2>(d.a.this.a_4.keySet());
                    }

                    synchronized (this) {
                        if (k) {
                            d.a.this.a_3.clear();
                            k = false;
                        }

                        for (Map.Entry<String, Object> e : b.entrySet()) {
                            String key = e.getKey();
                            Object v = e.getValue();
                            if (v == this) {
                                d.a.this.a_3.remove(key);
                            } else {
                                d.a.this.a_3.put(key, v);
                            }

                            if (notify) {
                                keysToNotify.add(key);
                            }
                        }
                        // Pending edits are emptied so the editor can be reused for another batch.
                        b.clear();
                    }

                    // The file is written while d.b is held, so commits across all stores run one
                    // at a time.
                    result = f();
                    if(result) {
                        // Marking the store stale makes the next d.a(name, mode) reread the file.
                        d.a.this.b(true);
                    }
                }

                if (notify) {
                    // 通知
                    for (int i = keysToNotify.size() - 1; i >= 0; i--) {
                        String key = keysToNotify.get(i);
                        for (b.b_2 listener : listeners) {
                            if (listener != null) {
                                listener.a(d.a.this, key);
                            }
                        }
                    }
                }

                return result;
            }
        }
    }
}
