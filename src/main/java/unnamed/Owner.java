/*
 * A connection held for a coroutine (CoroutineElement carries it in the context). fetch prepares
 * sql, hands the statement to the transform and closes it; process runs a block, called with this
 * owner and the continuation, inside a transaction that commits when the block returns and rolls
 * back when it throws.
 */
package unnamed;

public class Owner {
    public final Database2 database;

    public Owner(Database2 database) {
        this.database = database;
    }

    public Object fetch(String sql, Transform transform, ContinuationImpl2 continuation) {
        SqlStatement statement = this.database.prepare(sql);
        try {
            return transform.apply(statement);
        } finally {
            PanelUtils.closeSafely(statement, null);
        }
    }

    public Object process(Object exclusive, Object block, ContinuationImpl2 continuation) {
        execute(Boolean.TRUE.equals(exclusive) ? "BEGIN IMMEDIATE TRANSACTION" : "BEGIN DEFERRED TRANSACTION");
        Object result;
        try {
            result = ((Context2) block).invoke(this, continuation);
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
