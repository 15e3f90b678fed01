/*
 * A job with a state and a handle on its parent. initParentJob attaches it to a parent
 * through a CancelHandlerNode kept in the field at PARENT_HANDLE_OFFSET. The child and the parent
 * cancel each other through childCancelled and parentCancelled; getCancellationCause gives the
 * cause.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public class JobSupport {
    public static final long PARENT_HANDLE_OFFSET;
    private volatile Object _parentHandle;
    private volatile Object state;

    static {
        try {
            PARENT_HANDLE_OFFSET = UnsafeAccess.unsafe.objectFieldOffset(JobSupport.class.getDeclaredField("_parentHandle"));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public JobSupport(boolean active) {
        this.state = active ? ActiveState.INSTANCE : null;
    }

    public final Object getState() {
        return this.state;
    }

    public final void initParentJob(JobSupport parent) {
        if (parent != null) {
            CancelHandlerNode node = new CancelHandlerNode(this);
            node.parentJob = parent;
            this._parentHandle = node;
        }
    }

    public final void parentCancelled(JobSupport parent) {
        this.state = new CompletedExceptionally(parent.getCancellationCause());
    }

    public final boolean childCancelled(Throwable cause) {
        this.state = new CompletedExceptionally(cause);
        return handlesException();
    }

    public final Throwable getCancellationCause() {
        Object state = this.state;
        return state instanceof CompletedExceptionally ? ((CompletedExceptionally) state).cause : new CancellationException("Job was cancelled");
    }

    public boolean handlesException() {
        return true;
    }

    public boolean onCancelComplete() {
        return false;
    }

    public boolean shouldRetry(Throwable error) {
        return true;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
