/*
 * Error subtype carrying a message and cause, outside the Exception hierarchy.
 */
package unnamed;

public final class LockFailure extends Error {
    public LockFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
