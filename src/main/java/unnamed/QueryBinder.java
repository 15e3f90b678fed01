/*
 * Binds a raw query's arguments onto a prepared statement: kind 8 binds a PooledQuery's values,
 * kind 7 hands the statement on to the QueryBinder it wraps.
 */
package unnamed;

public final class QueryBinder implements Transform {
    public final Object target;
    public final byte kind;

    public QueryBinder(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(Object statement) {
        switch (this.kind) {
            case 7:
                return ((QueryBinder) this.target).apply(statement);
            default:
                ((PooledQuery) this.target).bindTo((SqlStatement) statement);
                return null;
        }
    }
}
