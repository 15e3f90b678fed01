/*
 * A raw SQL text with its argument values, in placeholder order.
 */
package unnamed;

public final class SimpleQuery {
    public final String sql;
    public final Object[] args;

    public SimpleQuery(String sql, Object[] args) {
        this.sql = sql;
        this.args = args;
    }
}
