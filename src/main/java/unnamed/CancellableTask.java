/*
 * A job as seen from a context: whether it is still active, and the exception that tells why it
 * was cancelled.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface CancellableTask {
    boolean isActive();

    CancellationException getCancellationException();
}
