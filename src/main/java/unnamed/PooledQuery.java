/*
 * The copy of a SimpleQuery that a query run binds: its SQL text and argument values, which
 * bindTo puts on a statement by type (null, whole number, decimal, blob or text).
 */
package unnamed;

public final class PooledQuery {
    public final String sql;
    public final Object[] args;

    public PooledQuery(String sql, Object[] args) {
        this.sql = sql;
        this.args = args;
    }

    public final String getSql() {
        return this.sql;
    }

    public final void bindTo(SqlStatement statement) {
        for (int i = 0; i < this.args.length; i++) {
            Object arg = this.args[i];
            int index = i + 1;
            if (arg == null) {
                statement.bindNull(index);
            } else if (arg instanceof Double || arg instanceof Float) {
                statement.bindDouble(index, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                statement.bindLong(index, ((Number) arg).longValue());
            } else if (arg instanceof byte[]) {
                statement.bindBlob(index, (byte[]) arg);
            } else {
                statement.bindText(index, arg.toString());
            }
        }
    }
}
