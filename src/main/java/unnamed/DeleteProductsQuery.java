/*
 * Deletes a site's products by id on the connection passed to apply. sql holds the site
 * placeholder followed by one placeholder per id.
 */
package unnamed;

import java.util.List;

public final class DeleteProductsQuery implements Transform {
    public final String sql;
    public final String siteId;
    public final List ids;

    public DeleteProductsQuery(String sql, String siteId, List ids) {
        this.sql = sql;
        this.siteId = siteId;
        this.ids = ids;
    }

    @Override
    public final Object apply(Object connection) {
        SqlStatement statement = ((DatabaseConnection) connection).prepare(this.sql);
        try {
            statement.bindText(1, this.siteId);
            int index = 2;
            for (Object id : this.ids) {
                statement.bindText(index++, (String) id);
            }
            statement.step();
            return Unit.INSTANCE;
        } finally {
            statement.close();
        }
    }
}
