/*
 * Locks for opening one database file: threadLock is shared by every opener of the same path in this
 * process, fileLock is the "<path>.lck" file lock, or null when none is wanted.
 */
package unnamed;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class OpenLocks {
    public static final HashMap LOCKS = new HashMap();
    public final ReentrantLock threadLock;
    public final ConnectionGuard fileLock;

    public OpenLocks(String path, boolean fileLock) {
        synchronized (LOCKS) {
            ReentrantLock lock = (ReentrantLock) LOCKS.get(path);
            if (lock == null) {
                lock = new ReentrantLock();
                LOCKS.put(path, lock);
            }
            this.threadLock = lock;
        }
        this.fileLock = fileLock ? new ConnectionGuard(path) : null;
    }
}
