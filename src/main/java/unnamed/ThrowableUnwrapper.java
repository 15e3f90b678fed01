/*
 * Returns the cause held by a FailureResult, or null for any other object.
 */
package unnamed;

import java.io.Serializable;

public abstract class ThrowableUnwrapper implements Serializable {
    public static final Throwable unwrapThrowable(Object obj) {
        if (obj instanceof FailureResult) {
            return ((FailureResult) obj).cause;
        }
        return null;
    }
}
