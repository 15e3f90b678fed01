/*
 * A closeable session whose execute takes a flag, context and continuation.
 */
package unnamed;

public interface Session extends AutoCloseable {
    Object execute(boolean flag, TwoArgFunction context, ContinuationImpl continuation);
}
