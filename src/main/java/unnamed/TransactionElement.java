/*
 * Marks a coroutine context as running inside a suspending transaction; it is found under KEY.
 */
package unnamed;

public final class TransactionElement implements CoroutineContextElement {
    public static final ContextKey KEY = new ContextKey() {
    };

    @Override
    public ContextKey getKey() {
        return KEY;
    }
}
