/*
 * A one-argument function over untyped values, implemented by OutboxFunction and MatchNext.
 */
package unnamed;

public interface Transform extends AnyFunction {
    Object apply(Object obj);
}
