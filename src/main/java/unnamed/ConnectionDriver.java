/*
 * Opens SQLite connections by database name; isBlocking tells whether connections block while in use.
 */
package unnamed;

public interface ConnectionDriver {
    DriverConnection open(String name);

    boolean isBlocking();
}
