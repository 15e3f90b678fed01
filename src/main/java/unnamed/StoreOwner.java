/*
 * Owns one connection and runs work on statements prepared over it; each statement is closed
 * when its work ends.
 */
package unnamed;

public final class StoreOwner {
    public final Database2 database;

    public StoreOwner(Database2 database) {
        this.database = database;
    }

    public final Object fetch(String sql, Transform transform, ContinuationImpl2 continuation) {
        SqlStatement statement = this.database.prepare(sql);
        try {
            return transform.apply(statement);
        } finally {
            statement.close();
        }
    }
}
