/*
 * Holds one decision that starts as noDecision and is set at most once by compare-and-swap on a
 * volatile field reached through Unsafe. resolve computes a candidate while undecided, tries to
 * install it, and returns whichever value won; onResolved runs with that value on every call.
 */
package unnamed;

import sun.misc.Unsafe;

public abstract class LazyValue {
    public static final long valueOffset;
    private volatile Object _consensus$volatile;

    static {
        try {
            valueOffset = UnsafeAccess.unsafe.objectFieldOffset(LazyValue.class.getDeclaredField("_consensus$volatile"));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public LazyValue() {
        _consensus$volatile = ReportHelpers.noDecision;
    }

    public final Object resolve(Object o) {
        Unsafe unsafe = UnsafeAccess.unsafe;
        long offset = valueOffset;
        Object current = unsafe.getObjectVolatile(this, offset);
        Decision none = ReportHelpers.noDecision;
        if (current == none) {
            Decision computed = compute(o);
            // Re-read after compute, since another thread may have decided meanwhile; in that case
            // the computed candidate is dropped.
            current = unsafe.getObjectVolatile(this, offset);
            if (current == none) {
                Unsafe casUnsafe;
                do {
                    casUnsafe = UnsafeAccess.unsafe;
                    if (casUnsafe.compareAndSwapObject(this, valueOffset, none, computed)) {
                        current = computed;
                        onResolved(o, current);
                        return current;
                    }
                } while (casUnsafe.getObjectVolatile(this, offset) == none);
                current = casUnsafe.getObjectVolatile(this, offset);
            }
        }
        onResolved(o, current);
        return current;
    }

    @Override
    public final String toString() {
        return new StringBuilder(getClass().getSimpleName()).append('@').append(PanelUtils.identityHex(this)).toString();
    }

    public abstract void onResolved(Object o, Object value);

    public abstract Decision compute(Object o);

    /**
     * Throws any throwable, checked or not, unwrapped, by casting through a type parameter.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
