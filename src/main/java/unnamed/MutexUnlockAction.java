/*
 * Completion callback that releases a lock when invoked, ignoring the Throwable it receives. Kind
 * 2, set by the one-argument constructor, calls release on the Mutex; kinds 0 and 1 treat the held
 * object as a Job2 and unlock it, with kind 1 first clearing the Job2's field through UPDATER.
 */
package unnamed;

public final class MutexUnlockAction extends Continuation3 implements Transform {
    public final byte kind;
    public final Mutex mutex;

    public MutexUnlockAction(Mutex mutex) {
        super(1);
        this.kind = (byte) 2;
        this.mutex = mutex;
    }

    public MutexUnlockAction(Job2 job2, DelegatingContinuation delegatingContinuation, byte b) {
        super(1);
        this.kind = b;
        this.mutex = job2;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                Throwable th = (Throwable) obj;
                ((Job2) this.mutex).unlock();
                return Unit.INSTANCE;
            case 1:
                Throwable th2 = (Throwable) obj;
                Job2.UPDATER.set((Job2) this.mutex, null);
                ((Job2) this.mutex).unlock();
                return Unit.INSTANCE;
            default:
                Throwable th3 = (Throwable) obj;
                this.mutex.release();
                return Unit.INSTANCE;
        }
    }
}
