/*
 * Completion state of a job or continuation that failed with cause. The handled flag records
 * whether the failure was already handled; handled is the offset of that flag for Unsafe access.
 */
package unnamed;

public class Failure {
    public static final long handled;
    public final Throwable cause;
    private volatile int _handled;

    static {
        try {
            handled = UnsafeAccess.unsafe.objectFieldOffset(Failure.class.getDeclaredField("_handled"));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public Failure(Throwable cause, boolean handled) {
        this.cause = cause;
        this._handled = handled ? 1 : 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + this.cause + ']';
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
