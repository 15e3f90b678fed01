/*
 * Settings of a driver-opened database for ConnectionGuard: a is set once the file has been
 * initialised, b while that runs; c holds the builder settings and d the open helper.
 */
package unnamed;

public final class yd {
    public boolean a;
    public boolean b;
    public DatabaseBuilder c;
    public OpenHelperImpl d;

    /**
     * Lets a connection wait up to three seconds for a lock held by another connection.
     */
    public static void a(le connection) {
        ge.i(connection, "PRAGMA busy_timeout = 3000");
    }

    /**
     * First open: creates or migrates the tables, then runs the open hook.
     */
    public void b(le connection) {
        a(connection);
        this.d.configure((Database2) connection);
        this.d.onOpen((Database2) connection);
        this.a = true;
    }
}
