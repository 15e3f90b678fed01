/*
 * The empty coroutine context: it holds no element, a fold over it returns the initial value, and
 * adding another context to it gives that context.
 */
package unnamed;

public final class EmptyEntry implements Chain {
    public static final EmptyEntry INSTANCE = new EmptyEntry();

    @Override
    public final Object await(Object initial, TwoArgFunction operation) {
        return initial;
    }

    @Override
    public final Chain withParent(Chain other) {
        return other;
    }

    @Override
    public final CoroutineContextElement createHandle(ContextKey key) {
        return null;
    }

    @Override
    public final Chain withKey(ContextKey key) {
        return this;
    }
}
