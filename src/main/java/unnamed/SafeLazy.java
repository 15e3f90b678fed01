/*
 * Computes a value on first getValue and caches it in value, with
 * PanelSession.UNINITIALIZED_VALUE marking "not yet computed". Concurrent callers may each run the
 * initializer, but a compare-and-set stores only the first result and all callers return that
 * stored value.
 */
package unnamed;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SafeLazy implements Lazy, Serializable {
    public static final AtomicReferenceFieldUpdater VALUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SafeLazy.class, Object.class, "value");

    public volatile ClickAction initializer;
    // Holds the computed value; looked up by name through VALUE_UPDATER.
    public volatile Object value;

    @Override // unnamed.Lazy
    public final Object getValue() {
        Object current = this.value;
        PanelSession uninitialized = PanelSession.UNINITIALIZED_VALUE;
        if (current != uninitialized) {
            return current;
        }
        ClickAction init = this.initializer;
        // A null initializer means another caller already stored the value, so it is read directly.
        if (init != null) {
            Object computed = init.run();
            do {
                // A losing caller retries only while value still holds the marker; once another
                // value is stored it leaves the loop and returns that one instead of its own.
                if (VALUE_UPDATER.compareAndSet(this, uninitialized, computed)) {
                    // Dropping the initializer releases whatever it captured once the value is
                    // stored.
                    this.initializer = null;
                    return computed;
                }
            } while (VALUE_UPDATER.get(this) == uninitialized);
        }
        return this.value;
    }

    @Override // java.lang.Object
    public final String toString() {
        if (this.value != PanelSession.UNINITIALIZED_VALUE) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}
