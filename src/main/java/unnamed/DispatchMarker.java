/*
 * Context element, and its own key, marking a context whose continuations were resumed without
 * dispatch, so that the thread context is restored by the dispatched parent frame.
 */
package unnamed;

public final class DispatchMarker implements CoroutineContextElement, ContextKey {
    public static final DispatchMarker INSTANCE = new DispatchMarker();
    public static final DispatchMarker KEY = INSTANCE;

    @Override
    public final ContextKey getKey() {
        return this;
    }
}
