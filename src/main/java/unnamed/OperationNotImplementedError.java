/*
 * Error with a message; the int constructor ignores its value and uses a fixed message.
 */
package unnamed;

public final class OperationNotImplementedError extends Error {
    public OperationNotImplementedError(String message) {
        super(message);
    }

    public OperationNotImplementedError(int flags) {
        this("An operation is not implemented.");
    }
}
