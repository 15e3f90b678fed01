/*
 * A closeable session whose execute takes a flag, context and continuation.
 */
package unnamed;

public interface Session extends AutoCloseable {
    Object execute(boolean flag, Context2 context, ContinuationImpl2 continuation);
}
