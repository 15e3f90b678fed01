/*
 * Runs a raw query of Decision's offline product list on the connection that
 * DbUtils.performTransaction hands to apply. The query's binder (the payload of a kind-3 Decision)
 * binds its arguments; without a DAO the first column of the first row is the answer, as an
 * Integer count, and with the product DAO every row becomes a ProductRow.
 */
package unnamed;

import java.util.ArrayList;

public final class QueryTask implements Transform {
    public final String sql;
    public final Decision query;
    public final ProductDao dao;

    public QueryTask(String sql, Decision query) {
        this(sql, query, null);
    }

    public QueryTask(String sql, Decision query, ProductDao dao) {
        this.sql = sql;
        this.query = query;
        this.dao = dao;
    }

    @Override
    public final Object apply(Object conn) {
        // The statement is closed whatever happens; close's checked exception leaves unwrapped.
        try (SqlStatement stmt = ((DatabaseConnection) conn).prepare(this.sql)) {
            ((QueryBinder) this.query.payload).apply(stmt);
            if (this.dao == null) {
                return stmt.step() ? (int) stmt.getLong(0) : 0;
            }
            int colSiteId = DbUtils.getColumnIndexOrThrow(stmt, "siteId");
            int colId = DbUtils.getColumnIndexOrThrow(stmt, "id");
            int colName = DbUtils.getColumnIndexOrThrow(stmt, "name");
            int colCode = DbUtils.getColumnIndexOrThrow(stmt, "code");
            int colShortCode = DbUtils.getColumnIndexOrThrow(stmt, "shortCode");
            int colCategoryId = DbUtils.getColumnIndexOrThrow(stmt, "categoryId");
            int colSubcategoryId = DbUtils.getColumnIndexOrThrow(stmt, "subcategoryId");
            int colPrice = DbUtils.getColumnIndexOrThrow(stmt, "price");
            int colCreatedAt = DbUtils.getColumnIndexOrThrow(stmt, "createdAt");
            int colJson = DbUtils.getColumnIndexOrThrow(stmt, "json");
            int colQty = DbUtils.getColumnIndexOrThrow(stmt, "qty");
            int colCreatedMs = DbUtils.getColumnIndexOrThrow(stmt, "createdMs");
            int colUpdatedMs = DbUtils.getColumnIndexOrThrow(stmt, "updatedMs");
            int colImage = DbUtils.getColumnIndexOrThrow(stmt, "image");
            ArrayList rows = new ArrayList<>();
            while (stmt.step()) {
                rows.add(new ProductRow(stmt.getText(colSiteId), stmt.getText(colId), stmt.getText(colName), stmt.getText(colCode),
                        stmt.getText(colShortCode), stmt.getText(colCategoryId), stmt.getText(colSubcategoryId), stmt.getLong(colPrice),
                        stmt.getText(colCreatedAt), stmt.getText(colJson), stmt.getLong(colQty), stmt.getLong(colCreatedMs),
                        stmt.getLong(colUpdatedMs), stmt.getText(colImage)));
            }
            return rows;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
