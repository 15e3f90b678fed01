/*
 * Settings of a driver-opened database for ConnectionGuard: initialized is set once the file has
 * been initialised, initializing while that runs; builder holds the builder settings and
 * openHelper the open helper.
 */
package unnamed;

public final class DriverOpenState {
    public boolean initialized;
    public boolean initializing;
    public DatabaseBuilder builder;
    public OpenHelperImpl openHelper;

    /**
     * Lets a connection wait up to three seconds for a lock held by another connection.
     */
    public static void setBusyTimeout(DriverConnection connection) {
        ConnectionSql.execSql(connection, "PRAGMA busy_timeout = 3000");
    }

    /**
     * First open: creates or migrates the tables, then runs the open hook.
     */
    public void onFirstOpen(DriverConnection connection) {
        setBusyTimeout(connection);
        this.openHelper.configure((DatabaseConnection) connection);
        this.openHelper.onOpen((DatabaseConnection) connection);
        this.initialized = true;
    }
}
