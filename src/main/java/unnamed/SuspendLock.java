/*
 * Declares a lock acquired through a continuation and released by unlock.
 */
package unnamed;

public interface SuspendLock {
    Object acquire(ContinuationImpl continuation);

    void unlock();
}
