/*
 * Thrown when a switch meets a value that none of its branches handles.
 */
package unnamed;

public final class UnexpectedStateException extends RuntimeException {
}
