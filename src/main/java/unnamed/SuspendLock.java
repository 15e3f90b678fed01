/*
 * Declares a lock acquired through a continuation and released by unlock.
 */
package unnamed;

public interface SuspendLock {
    Object acquire(ContinuationImpl2 continuation);

    void unlock();
}
