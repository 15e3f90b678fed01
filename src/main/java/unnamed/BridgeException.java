/*
 * An expected failure of a bridge call (bad input, missing device or permission): its message
 * goes back to the page as the error text and it is not logged.
 */
package unnamed;

public final class BridgeException extends Exception {
    public BridgeException(String message) {
        super(message);
    }
}
