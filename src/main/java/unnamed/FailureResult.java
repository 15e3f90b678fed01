/*
 * Holds the throwable of a failed computation; equality and hashing both go through cause, so two
 * results are equal exactly when their causes are.
 */
package unnamed;

import java.io.Serializable;

/** Represents the outcome of a computation which has failed. */
public final class FailureResult implements Serializable {
    public final Throwable cause;

    public FailureResult(Throwable cause) {
        // Dereferencing cause makes a null argument throw NullPointerException, so cause is never
        // null afterwards and hashCode cannot fail.
        cause.getClass();
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof FailureResult f) {
            Throwable otherCause = f.cause;
            if (Checks.areEqual(this.cause, otherCause)) return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.cause.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + cause + ")";
    }
}
