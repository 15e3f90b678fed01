/*
 * Key under which an element is stored in a coroutine context (Chain).
 */
package unnamed;

public interface ContextKey {
}
