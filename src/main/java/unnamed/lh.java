/*
 * A suspending call that StateContinuation re-enters with its saved frame.
 */
package unnamed;

public interface lh {
    Object d(Object target, int index, ContinuationImpl2 continuation);
}
