/*
 * Event loop bound to one thread. closedOffset is the offset of its closed flag, read by
 * DelayedTask.tryClaim to refuse tasks once the loop is closed.
 */
package unnamed;

public abstract class ThreadAccessor extends TaskQueue {
    public static final long closedOffset;
    public static final int flags = 0;
    private volatile int _isCompleted;

    static {
        try {
            closedOffset = UnsafeAccess.unsafe.objectFieldOffset(ThreadAccessor.class.getDeclaredField("_isCompleted"));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public abstract Thread getThread();

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
