/*
 * Text search used by the constraint check: D gives the first index of part in text, or -1.
 */
package unnamed;

import java.util.Locale;

public final class ff {
    /**
     * flags is unused; ignoreCase compares both texts in lower case.
     */
    public static int D(int flags, String text, String part, boolean ignoreCase) {
        return ignoreCase ? text.toLowerCase(Locale.ROOT).indexOf(part.toLowerCase(Locale.ROOT)) : text.indexOf(part);
    }
}
