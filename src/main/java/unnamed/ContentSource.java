/*
 * Marks a function object; DbUtils.isOfKind asks only these for their arity.
 */
package unnamed;

public interface ContentSource {
}
