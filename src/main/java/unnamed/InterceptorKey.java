/*
 * Key of the continuation interceptor (the dispatcher) in a coroutine context.
 */
package unnamed;

public final class InterceptorKey implements ContextKey {
    public static final InterceptorKey primary = new InterceptorKey();
}
