/*
 * Completion callback that releases a lock when invoked, ignoring the Throwable it receives. Kind
 * 2, set by the one-argument constructor, calls release on the Mutex; kinds 0 and 1 treat the held
 * object as a MutexImpl and unlock it, with kind 1 first clearing the MutexImpl's field through ownerUpdater.
 */
package unnamed;

public final class MutexUnlockAction extends Lambda implements Transform {
    public final byte kind;
    public final Mutex mutex;

    public MutexUnlockAction(Mutex mutex) {
        super(1);
        this.kind = (byte) 2;
        this.mutex = mutex;
    }

    public MutexUnlockAction(MutexImpl mutex, DelegatingContinuation continuation, byte kind) {
        super(1);
        this.kind = kind;
        this.mutex = mutex;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                ((MutexImpl) this.mutex).unlock();
                return Unit.INSTANCE;
            case 1:
                MutexImpl.ownerUpdater.set((MutexImpl) this.mutex, null);
                ((MutexImpl) this.mutex).unlock();
                return Unit.INSTANCE;
            default:
                this.mutex.release();
                return Unit.INSTANCE;
        }
    }
}
