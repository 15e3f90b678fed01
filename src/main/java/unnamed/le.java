/*
 * A connection that a database driver opens by name (see ConnectionGuard.a).
 */
package unnamed;

public interface le {
}
