/*
 * Declares awaiting an operation, combining with a parent chain, and key-based derivations.
 */
package unnamed;

public interface Chain {
    Object await(Object initial, TwoArgFunction operation);
    Chain withParent(Chain other);
    CoroutineContextElement createHandle(ContextKey key);
    Chain withKey(ContextKey key);
}
