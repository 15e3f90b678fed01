/*
 * Runs one SQL statement that returns no rows on a driver connection.
 */
package unnamed;

public final class ConnectionSql {
    public static void execSql(DriverConnection connection, String sql) {
        CoroutineIntrinsics.execSql((DatabaseConnection) connection, sql);
    }
}
