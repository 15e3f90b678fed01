/*
 * A connection held for a coroutine (CoroutineElement carries it in the context). fetch prepares
 * sql, hands the statement to the transform and closes it; process runs a block, called with this
 * owner and the continuation, inside a transaction that commits when the block returns and rolls
 * back when it throws.
 */
package unnamed;

public class Owner {
    public final DatabaseConnection database;

    public Owner(DatabaseConnection database) {
        this.database = database;
    }

    public Object fetch(String sql, Transform transform, ContinuationImpl continuation) {
        SqlStatement statement = this.database.prepare(sql);
        try {
            return transform.apply(statement);
        } finally {
            PanelUtils.closeSafely(statement, null);
        }
    }

    public Object process(Object exclusive, Object block, ContinuationImpl continuation) {
        execute(Boolean.TRUE.equals(exclusive) ? "BEGIN IMMEDIATE TRANSACTION" : "BEGIN DEFERRED TRANSACTION");
        Object result;
        try {
            result = ((TwoArgFunction) block).invoke(this, continuation);
        } catch (Throwable t) {
            execute("ROLLBACK TRANSACTION");
            throw t;
        }
        execute("END TRANSACTION");
        return result;
    }

    private void execute(String sql) {
        fetch(sql, new OutboxFunction((byte) 13), null);
    }
}
