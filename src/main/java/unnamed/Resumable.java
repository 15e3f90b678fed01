/*
 * A continuation that can be cancelled: besides resuming, it takes a handler to run on
 * cancellation, can be claimed for a resume with tryResume and then completed with completeWith.
 */
package unnamed;

public interface Resumable extends Sink {
    void invokeOnCancellation(Transform handler);

    Decision tryResume(Transform onCancellation);

    void completeWith(Object token);
}
