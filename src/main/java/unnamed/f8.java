/*
 * A completion handler supplied by the user; g is told the cause, or null.
 */
package unnamed;

public interface f8 {
    void g(Throwable cause);
}
