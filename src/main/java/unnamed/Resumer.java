/*
 * Suspending calls that ContinuationWrapper and SuspendContinuation re-enter with their saved
 * frames.
 */
package unnamed;

public interface Resumer {
    Object resume(ContinuationImpl continuation);

    Object resume(long value, Object target, ContinuationImpl continuation);
}
