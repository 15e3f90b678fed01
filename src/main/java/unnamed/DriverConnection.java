/*
 * A connection that a database driver opens by name (see ConnectionGuard.open).
 */
package unnamed;

public interface DriverConnection {
}
