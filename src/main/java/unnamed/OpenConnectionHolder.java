/*
 * Holds the connection that a PlatformOpenHelper has open; connection stays null until the helper
 * opens it.
 */
package unnamed;

public final class OpenConnectionHolder {
    public DatabaseConnection connection;
}
