/*
 * Opens a connection to the database with the given name.
 */
package unnamed;

public interface SqlDriverFactory {
    DriverConnection openDatabase(String name);
}
