/*
 * State of a job that is finishing; getRootCause gives the root cause, or null when there is none.
 */
package unnamed;

public interface FinishingState {
    Throwable getRootCause();
}
