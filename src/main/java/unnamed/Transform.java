/*
 * A one-argument function over untyped values, implemented by OutboxFunction and MatchNext.
 */
package unnamed;

public interface Transform extends ContentSource {
    Object apply(Object obj);
}
