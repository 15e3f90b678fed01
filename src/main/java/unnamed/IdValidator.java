/*
 * The shape of a client reference that Decision.queueWrite keeps as given: 4 to 64 letters,
 * digits, underscores or hyphens, which a random UUID also has.
 */
package unnamed;

public final class IdValidator {
    public static final RegexWrapper pattern = new RegexWrapper("^[A-Za-z0-9_-]{4,64}$");
}
