/*
 * Runs one SQL statement that returns no rows on a driver connection.
 */
package unnamed;

public final class ge {
    public static void i(le connection, String sql) {
        CoroutineIntrinsics.execSql((Database2) connection, sql);
    }
}
