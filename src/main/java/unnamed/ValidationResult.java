/*
 * Outcome of a schema check: valid, or invalid with the expected and found layouts in message.
 */
package unnamed;

public final class ValidationResult {
    public final String message;
    public final boolean valid;

    public ValidationResult(String message, boolean valid) {
        this.message = message;
        this.valid = valid;
    }
}
