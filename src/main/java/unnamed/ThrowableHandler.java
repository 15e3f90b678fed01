/*
 * Handler that is told the cause (or null) when a job completes.
 */
package unnamed;

public interface ThrowableHandler {
    void onError(Throwable cause);
}
