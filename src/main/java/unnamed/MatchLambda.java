/*
 * Gives the first match of a pattern in an input, searched from the start, or null when there is
 * none; MatchSequence calls it once to begin its walk over the matches.
 */
package unnamed;

import java.util.regex.Matcher;

public final class MatchLambda {
    public final RegexWrapper regex;
    public final CharSequence input;
    public final byte kind;

    public MatchLambda(RegexWrapper regex, CharSequence input, byte kind) {
        this.kind = kind;
        this.regex = regex;
        this.input = input;
    }

    public final MatcherResults invoke() {
        Matcher matcher = this.regex.nativePattern.matcher(this.input);
        return matcher.find(0) ? new MatcherResults(matcher, this.input) : null;
    }
}
