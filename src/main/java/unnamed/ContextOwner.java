/*
 * Something that owns a coroutine context and gives it out.
 */
package unnamed;

public interface ContextOwner {
    Chain getCoroutineContext();
}
