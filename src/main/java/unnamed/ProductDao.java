/*
 * Products of one database; rows are written by inserting them, or updating the stored row with
 * the same site and id.
 */
package unnamed;

public final class ProductDao {
    public final Database database;
    public final ConnectionGuard executor;

    public ProductDao(Database database) {
        this.database = database;
        this.executor = new ConnectionGuard(new RowInsertionAdapter((byte) 4), new UpdateStatement((byte) 2));
    }

    /**
     * The stored row of that site and id, or null.
     */
    public final ProductRow findById(String siteId, String id) {
        return (ProductRow) DbUtils.performTransaction(this.database, true, false, new DbQuery(siteId, id, (byte) 5));
    }
}
