/*
 * Marks a frame at which the search for a dispatched parent frame stops.
 */
package unnamed;

public interface ScopeBoundary extends StackFrame {
}
