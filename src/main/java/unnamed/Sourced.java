/*
 * Runs transform over a statement prepared from sql and returns its result.
 */
package unnamed;

public interface Sourced {
    Object fetch(String sql, Transform transform, ContinuationImpl continuation);
}
