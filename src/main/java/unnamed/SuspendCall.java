/*
 * A suspending call that StateContinuation re-enters with its saved frame.
 */
package unnamed;

public interface SuspendCall {
    Object call(Object target, int index, ContinuationImpl continuation);
}
