/*
 * A job that completion handlers can be registered on, to run when it is cancelling or when it
 * completes, and at once when it already has.
 */
package unnamed;

public interface CompletionSource {
    CompletionRegistration invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, ThrowableHandler handler);
}
