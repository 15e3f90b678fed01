/*
 * Node of a concurrent linked list: next is set once by compare-and-swap at nextOffset, or to a
 * closing marker; prev is dropped once the node before is removed.
 */
package unnamed;

public abstract class NextField {
    public static final long nextOffset;
    private volatile Object _next;
    public volatile NextField prev;

    static {
        try {
            nextOffset = UnsafeAccess.unsafe.objectFieldOffset(NextField.class.getDeclaredField("_next"));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public NextField(NextField prev) {
        this.prev = prev;
    }

    public final NextField next() {
        Object next = this._next;
        return next instanceof NextField ? (NextField) next : null;
    }

    public abstract boolean isRemoved();

    /** Links the nodes before and after this one past it. */
    public final void remove() {
        NextField prev = this.prev;
        NextField next = next();
        if (next != null) {
            next.prev = prev;
        }
        if (prev != null) {
            UnsafeAccess.unsafe.compareAndSwapObject(prev, nextOffset, this, next);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
