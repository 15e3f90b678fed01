/*
 * Base of the update adapters: a subclass gives the UPDATE text in createSql and fills its
 * placeholders in bind. The static part holds the small checks the code calls everywhere:
 * null-safe equality, text containment, failed requirements, lateinit properties, lazy values
 * and the unwrapping of a failed result.
 */
package unnamed;

public abstract class Checks {
    /** Marks a delayed task that has left its heap. */
    public static final Decision REMOVED_MARKER = new Decision("REMOVED_TASK", (byte) 6);

    public abstract void bind(SqlStatement statement, Object entity);

    public abstract String createSql();

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean contains(String text, String part) {
        return text.contains(part);
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwUninitialized(String propertyName) {
        throw new IllegalStateException("lateinit property " + propertyName + " has not been initialized");
    }

    /** The value is computed by initializer on the first getValue, once. */
    public static Lazy lazy(ClickAction initializer) {
        SafeLazy lazy = new SafeLazy();
        lazy.initializer = initializer;
        lazy.value = PanelSession.UNINITIALIZED_VALUE;
        return lazy;
    }

    /** Returns a plain result as it is and throws the cause of a FailureResult. */
    public static Object throwIfFailure(Object result) {
        if (result instanceof FailureResult) {
            throw Checks.<RuntimeException>sneakyThrow(((FailureResult) result).cause);
        }
        return result;
    }

    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
