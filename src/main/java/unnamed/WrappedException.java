/*
 * Unchecked exception that ties a failure to its i5 owner; getCause returns the stored cause.
 */
package unnamed;

public final class WrappedException extends RuntimeException {
    public final FailureOwner owner;
    public final Throwable cause;

    public WrappedException(FailureOwner owner, Throwable cause) {
        super(cause);
        this.owner = owner;
        this.cause = cause;
    }

    @Override
    public final Throwable getCause() {
        return this.cause;
    }
}
