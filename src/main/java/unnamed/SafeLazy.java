/*
 * Computes a value on first getValue and caches it in b, with PanelSession.senary marking "not
 * yet computed". Concurrent callers may each run the initializer, but a compare-and-set stores
 * only the first result and all callers return that stored value.
 */
package unnamed;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SafeLazy implements Lazy, Serializable {
    public static final AtomicReferenceFieldUpdater VALUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(SafeLazy.class, Object.class, "b");

    public volatile ClickAction initializer;
    // Holds the computed value; looked up by name through VALUE_UPDATER.
    public volatile Object b;

    @Override // unnamed.Lazy
    public final Object getValue() {
        Object current = this.b;
        PanelSession uninitialized = PanelSession.senary;
        if (current != uninitialized) {
            return current;
        }
        ClickAction clickAction = this.initializer;
        // A null initializer means another caller already stored the value, so b is read directly.
        if (clickAction != null) {
            Object computed = clickAction.run();
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = VALUE_UPDATER;
            do {
                // A losing caller retries only while b still holds the marker; once another value
                // is stored it leaves the loop and returns that one instead of its own.
                if (atomicReferenceFieldUpdater.compareAndSet(this, uninitialized, computed)) {
                    // Dropping the initializer releases whatever it captured once the value is
                    // stored.
                    this.initializer = null;
                    return computed;
                }
            } while (atomicReferenceFieldUpdater.get(this) == uninitialized);
        }
        return this.b;
    }

    @Override // java.lang.Object
    public final String toString() {
        if (this.b != PanelSession.senary) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}
