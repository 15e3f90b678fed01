/*
 * A dispatcher: the context's interceptor, which runs resumed continuations where it chooses.
 * isDispatchNeeded tells whether a resume must go through dispatch or may run on the calling
 * thread. INSTANCE is the key that dispatchers are told apart by.
 */
package unnamed;

public abstract class BaseLibrary implements ContextInterceptor {
    public static final ContextKey INSTANCE = new ElementKey();

    @Override
    public final ContextKey getKey() {
        return InterceptorKey.primary;
    }

    public boolean isDispatchNeeded() {
        return true;
    }

    public abstract void dispatch(Chain context, Runnable block);
}
