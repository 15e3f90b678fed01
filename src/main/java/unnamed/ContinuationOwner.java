/*
 * A suspending call that a ChainedContinuation re-enters with its saved frame.
 */
package unnamed;

public interface ContinuationOwner {
    Object proceed(Object input, ContinuationImpl continuation);
}
