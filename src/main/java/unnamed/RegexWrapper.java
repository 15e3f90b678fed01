/*
 * Wraps a compiled java.util.regex Pattern. match returns a result object only when the whole
 * input matches, matches gives just a boolean, and toString yields the source pattern text.
 */
package unnamed;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexWrapper implements Serializable {
    public final Pattern nativePattern;

    /**
     * Uses matches(), not find(), so a partial match returns null; the result keeps both the
     * matcher and the input.
     */
    public final MatcherResults match(CharSequence charSequence) {
        Matcher matcher = this.nativePattern.matcher(charSequence);
        if (!matcher.matches()) {
            return null;
        }
        return new MatcherResults(matcher, charSequence);
    }

    /**
     * getClass throws NullPointerException on null input before matching.
     */
    public final boolean matches(CharSequence charSequence) {
        charSequence.getClass();
        return this.nativePattern.matcher(charSequence).matches();
    }

    @Override // java.lang.Object
    public final String toString() {
        return this.nativePattern.toString();
    }

    public RegexWrapper(String pattern) {
        this.nativePattern = Pattern.compile(pattern);
    }

    /** Matches ignoring case; the options argument is not read. */
    public RegexWrapper(String pattern, int unusedOptions) {
        this.nativePattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }
}
