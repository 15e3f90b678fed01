/*
 * A scope that new coroutines are started in; it carries their parent context.
 */
package unnamed;

public interface CoroutineScope {
    Chain getCoroutineContext();
}
