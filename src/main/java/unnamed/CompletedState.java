/*
 * State of a continuation that was resumed; token is set when the resume was claimed by a
 * tryResume that has not completed yet.
 */
package unnamed;

public final class CompletedState {
    public final Object token;

    public CompletedState(Object token) {
        this.token = token;
    }
}
