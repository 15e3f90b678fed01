/*
 * A mutual-exclusion lock with an owner. unlock clears the owner and releases the one permit;
 * ownerUpdater sets the owner field atomically.
 */
package unnamed;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class MutexImpl implements Mutex {
    public static final AtomicReferenceFieldUpdater ownerUpdater = AtomicReferenceFieldUpdater.newUpdater(MutexImpl.class, Object.class, "owner");
    public volatile Object owner;
    public final Semaphore permits = new Semaphore(1);

    @Override
    public final void release() {
        this.permits.release();
    }

    public final void unlock() {
        ownerUpdater.set(this, null);
        release();
    }
}
