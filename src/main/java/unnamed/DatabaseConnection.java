/*
 * One connection to an open site database. prepare, compileStatement and query all hand out a
 * statement over the same SQLiteDatabase; the caller binds, steps and closes it.
 */
package unnamed;

public final class DatabaseConnection implements DriverConnection {
    public final DatabaseWrapper db;

    public DatabaseConnection(DatabaseWrapper db) {
        this.db = db;
    }

    public final SqlStatement prepare(String sql) {
        SqliteStatement statement = new SqliteStatement(0);
        statement.query = sql;
        statement.database = this.db.db;
        return statement;
    }

    public final SqlStatement compileStatement(String sql) {
        return prepare(sql);
    }

    public final SqlStatement query(String sql) {
        return prepare(sql);
    }
}
