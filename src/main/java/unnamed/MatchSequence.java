/*
 * The matches of a pattern in an input, in order: first from the seed, each later one from the
 * step applied to the one before, until either gives null.
 */
package unnamed;

public final class MatchSequence {
    public final MatchLambda first;
    public final Transform next;

    public MatchSequence(MatchLambda first, Transform next) {
        this.first = first;
        this.next = next;
    }
}
