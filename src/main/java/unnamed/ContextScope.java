/*
 * Exposes a fixed coroutine context as a CoroutineScope. The context is set once, returned
 * unchanged, and shown by toString.
 */
package unnamed;

public final class ContextScope implements CoroutineScope {

    public final Chain context;

    public ContextScope(Chain context) {
        this.context = context;
    }

    @Override
    public final Chain getCoroutineContext() {
        return this.context;
    }

    @Override
    public final String toString() {
        return "CoroutineScope(coroutineContext=" + this.context + ')';
    }
}
