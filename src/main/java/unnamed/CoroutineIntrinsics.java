/*
 * Runs one SQL statement that returns no rows on a connection.
 */
package unnamed;

public final class CoroutineIntrinsics {
    public static void execSql(DatabaseConnection connection, String sql) {
        SqlStatement statement = connection.prepare(sql);
        try {
            statement.step();
        } finally {
            statement.close();
        }
    }
}
