/*
 * Opens the database that a driver serves: getDatabaseName is its file name, or null for an
 * in-memory database, and createConnection opens it for writing.
 */
package unnamed;

public interface RfType {
    String getDatabaseName();

    DatabaseWrapper createConnection();
}
