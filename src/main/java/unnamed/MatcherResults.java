/*
 * One regex match over an input: the matcher positioned on it and the input it ran on.
 */
package unnamed;

import java.util.regex.Matcher;

public final class MatcherResults {
    public final Matcher matcher;
    public final CharSequence input;

    public MatcherResults(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    /** The group texts, group 0 being the whole match. */
    public final GroupList getMatches() {
        return new GroupList(this.matcher);
    }
}
