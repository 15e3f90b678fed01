/*
 * Binds a row to a prepared UPDATE for one of three tables chosen by kind: 0 is the cache table, 1
 * is the kv table and any other value is the products table. createSql supplies the statement, and
 * bind fills its placeholders in the same order. It binds every column of the SET list first, then
 * the row's own key columns again for the WHERE clause, so the row overwrites the stored row with
 * the same key. The row must be of the class that matches the kind, or the cast fails.
 */
package unnamed;

public final class UpdateStatement extends Checks {

    public final byte kind;

    public UpdateStatement(byte kind) {
        this.kind = kind;
    }

    @Override
    public void bind(SqlStatement statement, Object obj) {
        switch (kind) {
            case 0: {
                CacheRow cacheRow = (CacheRow) obj;
                // These getClass calls throw NullPointerException on a null statement or row
                // before any value is bound.
                statement.getClass();
                cacheRow.getClass();

                String siteId = cacheRow.siteId;
                statement.bindText(1, siteId);
                String k = cacheRow.key;
                statement.bindText(2, k);
                statement.bindText(3, cacheRow.path);
                statement.bindText(4, cacheRow.value);
                statement.bindLong(5, cacheRow.timestamp);

                // Placeholders 6 and 7 repeat siteId and k for the WHERE clause, matching the
                // seven question marks in the cache SQL.
                statement.bindText(6, siteId);
                statement.bindText(7, cacheRow.key);
                return;
            }
            case 1: {
                KvRow kvRow = (KvRow) obj;
                statement.getClass();
                kvRow.getClass();

                String siteId = kvRow.siteId;
                statement.bindText(1, siteId);
                String k = kvRow.key;
                statement.bindText(2, k);
                statement.bindText(3, kvRow.value);
                statement.bindText(4, siteId);
                // The kv statement has five placeholders: siteId, k and v, then siteId and k again
                // for WHERE.
                statement.bindText(5, k);
                return;
            }
            default: {
                ProductRow productRow = (ProductRow) obj;
                statement.getClass();
                productRow.getClass();

                String siteId = productRow.siteId;
                statement.bindText(1, siteId);
                String id = productRow.id;
                statement.bindText(2, id);
                statement.bindText(3, productRow.name);
                statement.bindText(4, productRow.code);
                statement.bindText(5, productRow.shortCode);
                statement.bindText(6, productRow.categoryId);
                statement.bindText(7, productRow.subcategoryId);
                statement.bindLong(8, productRow.price);
                statement.bindText(9, productRow.createdAt);
                statement.bindText(10, productRow.json);
                statement.bindLong(11, productRow.qty);
                statement.bindLong(12, productRow.createdMs);
                statement.bindLong(13, productRow.updatedMs);
                statement.bindText(14, productRow.image);
                // Products binds 14 SET columns; placeholders 15 and 16 repeat siteId and id as
                // the key.
                statement.bindText(15, siteId);
                statement.bindText(16, id);
                return;
            }
        }
    }

    /**
     * Runs this kind's update for obj on connection.
     */
    public final void update(DatabaseConnection connection, Object obj) {
        SqlStatement statement = connection.prepare(createSql());
        try {
            bind(statement, obj);
            statement.step();
        } finally {
            statement.close();
        }
    }

    @Override
    public String createSql() {
        switch (kind) {
            case 0:
                return "UPDATE `cache` SET `siteId` = ?,`k` = ?,`path` = ?,`v` = ?,`at` = ? WHERE `siteId` = ? AND `k` = ?";
            case 1:
                return "UPDATE `kv` SET `siteId` = ?,`k` = ?,`v` = ? WHERE `siteId` = ? AND `k` = ?";
            default:
                return "UPDATE `products` SET `siteId` = ?,`id` = ?,`name` = ?,`code` = ?,`shortCode` = ?,`categoryId` = ?,`subcategoryId` = ?,`price` = ?,`createdAt` = ?,`json` = ?,`qty` = ?,`createdMs` = ?,`updatedMs` = ?,`image` = ? WHERE `siteId` = ? AND `id` = ?";
        }
    }

}
