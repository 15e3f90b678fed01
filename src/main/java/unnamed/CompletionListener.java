/*
 * A completion handler supplied by the user; invoke is told the cause, or null.
 */
package unnamed;

public interface CompletionListener {
    void invoke(Throwable cause);
}
