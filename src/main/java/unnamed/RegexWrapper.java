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
        matcher.getClass();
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
        String pattern = this.nativePattern.toString();
        pattern.getClass();
        return pattern;
    }

    public RegexWrapper(String str) {
        Pattern compile = Pattern.compile(str);
        compile.getClass();
        this.nativePattern = compile;
    }

    public RegexWrapper(String str, int i) {
        Pattern compile = Pattern.compile(str, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        compile.getClass();
        this.nativePattern = compile;
    }
}
