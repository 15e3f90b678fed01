/*
 * Locks for opening one database file: a is shared by every opener of the same path in this
 * process, b is the "<path>.lck" file lock, or null when none is wanted.
 */
package unnamed;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class x4 {
    public static final HashMap LOCKS = new HashMap();
    public final ReentrantLock a;
    public final ConnectionGuard b;

    public x4(String path, boolean fileLock) {
        synchronized (LOCKS) {
            ReentrantLock lock = (ReentrantLock) LOCKS.get(path);
            if (lock == null) {
                lock = new ReentrantLock();
                LOCKS.put(path, lock);
            }
            this.a = lock;
        }
        this.b = fileLock ? new ConnectionGuard(path) : null;
    }
}
