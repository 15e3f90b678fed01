/*
 * A function of two arguments: a suspend block takes its receiver and its continuation, and a
 * context fold takes the accumulator and one element.
 */
package unnamed;

public interface TwoArgFunction extends ContentSource {
    Object invoke(Object first, Object second);
}
