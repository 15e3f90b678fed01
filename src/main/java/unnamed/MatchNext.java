/*
 * Moves from one regex match to the next over the same input, returning null once no match
 * remains. The static next is a function reference to this step, so a caller can walk matches one
 * after another.
 */
package unnamed;

import java.util.regex.Matcher;

public final class MatchNext extends FunctionRef implements Transform {
    public static final MatchNext next = new MatchNext(1, MatcherResults.class, "next", "next()Lkotlin/text/MatchResult;", 0);

    @Override // unnamed.Transform
    public final Object apply(Object obj) {
        MatcherResults p0 = (MatcherResults) obj;
        CharSequence input = p0.input;
        Matcher matcher = p0.matcher;
        // Step past an empty match so the search always advances.
        int end = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        // Matcher.find throws when its start exceeds the input length, so that case returns null
        // first.
        if (end > input.length()) {
            return null;
        }
        // A fresh matcher keeps the earlier MatcherResults' matcher unchanged.
        Matcher matcher2 = matcher.pattern().matcher(input);
        if (!matcher2.find(end)) {
            return null;
        }
        return new MatcherResults(matcher2, input);
    }

    public MatchNext(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
