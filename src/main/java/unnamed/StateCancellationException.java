/*
 * CancellationException that keeps the cancelled task in state; transient, so it is not serialized
 * with the exception.
 */
package unnamed;

import java.util.concurrent.CancellationException;

/** a cancellation that keeps the job it came from. */
public final class StateCancellationException extends CancellationException {
    public final transient JobHandle state;

    public StateCancellationException(String message, Task task) {
        super(message);
        this.state = task;
    }

}
