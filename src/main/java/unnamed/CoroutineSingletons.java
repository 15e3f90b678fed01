/*
 * Marker that a suspending call returns when it has suspended and will resume its continuation
 * later.
 */
package unnamed;

public enum CoroutineSingletons {
    COROUTINE_SUSPENDED
}
