/*
 * Opens a connection to the database with the given name.
 */
package unnamed;

public interface SqlDriverFactory {
    le openDatabase(String name);
}
