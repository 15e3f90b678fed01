/*
 * The settings a blocking-count ConnectionGuard is made with.
 */
package unnamed;

public interface GuardSettings {
}
