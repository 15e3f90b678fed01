/*
 * Owns one connection and runs work on statements prepared over it; each statement is closed
 * when its work ends.
 */
package unnamed;

public final class StoreOwner {
    public final DatabaseConnection database;

    public StoreOwner(DatabaseConnection database) {
        this.database = database;
    }

    public final Object fetch(String sql, Transform transform, ContinuationImpl continuation) {
        SqlStatement statement = this.database.prepare(sql);
        try {
            return transform.apply(statement);
        } finally {
            statement.close();
        }
    }
}
