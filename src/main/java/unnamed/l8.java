/*
 * A job with a state and a handle on its parent. D attaches it to a parent through a
 * CancelHandlerNode kept in the field at offset a. The child and the parent cancel each other
 * through r (a child was cancelled) and n (the parent was cancelled); v gives the cause.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public class l8 {
    public static final long a;
    private volatile Object _parentHandle;
    private volatile Object state;

    static {
        try {
            a = UnsafeAccess.unsafe.objectFieldOffset(l8.class.getDeclaredField("_parentHandle"));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public l8(boolean active) {
        this.state = active ? ActiveState.INSTANCE : null;
    }

    public final Object A() {
        return this.state;
    }

    public final void D(l8 parent) {
        if (parent != null) {
            CancelHandlerNode node = new CancelHandlerNode(this);
            node.parentJob = parent;
            this._parentHandle = node;
        }
    }

    public final void n(l8 parent) {
        this.state = new x1(parent.v());
    }

    public final boolean r(Throwable cause) {
        this.state = new x1(cause);
        return x();
    }

    public final Throwable v() {
        Object state = this.state;
        return state instanceof x1 ? ((x1) state).a : new CancellationException("Job was cancelled");
    }

    public boolean x() {
        return true;
    }

    public boolean y() {
        return false;
    }

    public boolean shouldRetry(Throwable error) {
        return true;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
