/*
 * The target that a StateContinuation keeps between suspensions.
 */
package unnamed;

public interface SavedTarget {
}
