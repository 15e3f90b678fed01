/*
 * Runs one of six fixed SQL reads or deletes against a DatabaseConnection connection passed to apply,
 * picking the query by the kind byte fixed at construction and binding siteId and key as text
 * parameters. Kinds 0, 3 and 4 look up one row by site and k in the cache or kv table, kind 1
 * fetches the newest cache value for a path, kind 2 trims a path's cache entries, and any other
 * kind loads a full products row. Each branch prepares its own statement and closes it in a
 * finally block, so a statement never outlives the call even when binding or stepping throws.
 * KeyValueStore builds a kind 4 instance and runs it through DbUtils.performTransaction.
 */
package unnamed;

public final class DbQuery implements Transform {
    /**
     * Selects the query in apply; every value other than 0 to 4 falls through to the products
     * lookup.
     */
    public final byte kind;
    public final String siteId;
    /**
     * Bound as k for kinds 0, 3 and 4, as path for kinds 1 and 2, and as id for the products
     * lookup.
     */
    public final String key;

    /**
     * Argument order differs from field order: site id, then key, then kind.
     */
    public DbQuery(String siteId, String key, byte kind) {
        this.kind = kind;
        this.siteId = siteId;
        this.key = key;
    }

    @Override
    public final Object apply(Object conn) {
        // Any Throwable, including one raised by close in a finally block, goes to
        // rethrowUnchecked, so apply needs no throws clause.
        try {
            Object obj;
            switch (this.kind) {
                case 0: {
                    obj = null;
                    DatabaseConnection db = (DatabaseConnection) conn;
                    db.getClass();
                    // Parameter indexes are 1-based and follow the question marks in order.
                    SqlStatement stmt = db.prepare("SELECT v FROM cache WHERE siteId = ? AND k = ?");
                    try {
                        stmt.bindText(1, this.siteId);
                        stmt.bindText(2, this.key);
                        // Only the first row is read; a missing row and a NULL v column both yield
                        // null.
                        boolean hasRows = stmt.step();
                        if (hasRows && !stmt.isNull(0)) {
                            obj = stmt.getString(0);
                        }
                        return obj;
                    } finally {
                        stmt.close();
                    }
                }
                case 1:
                    obj = null;
                    DatabaseConnection db2 = (DatabaseConnection) conn;
                    db2.getClass();
                    // Ordering by at descending with LIMIT 1 means that among several keys stored
                    // under the same path, the most recently stamped value wins.
                    SqlStatement stmtV = db2.prepare("SELECT v FROM cache WHERE siteId = ? AND path = ? ORDER BY at DESC LIMIT 1");
                    try {
                        stmtV.bindText(1, this.siteId);
                        stmtV.bindText(2, this.key);
                        boolean hasVRows = stmtV.step();
                        if (hasVRows && !stmtV.isNull(0)) {
                            obj = stmtV.getString(0);
                        }
                        return obj;
                    } finally {
                        stmtV.close();
                    }
                case 2:
                    DatabaseConnection db3 = (DatabaseConnection) conn;
                    db3.getClass();
                    // Deletes every cache row for this site and path except the 30 with the
                    // largest at values. Site and path are bound twice because the subquery needs
                    // its own copies. With 45 rows, the 15 oldest are removed; with 30 or fewer
                    // nothing changes.
                    SqlStatement stmtPurge = db3.prepare("DELETE FROM cache WHERE siteId = ? AND path = ? AND k NOT IN (SELECT k FROM cache WHERE siteId = ? AND path = ? ORDER BY at DESC LIMIT ?)");
                    try {
                        stmtPurge.bindText(1, this.siteId);
                        stmtPurge.bindText(2, this.key);
                        stmtPurge.bindText(3, this.siteId);
                        stmtPurge.bindText(4, this.key);
                        // The keep-count is a fixed 30, bound as the LIMIT of the subquery.
                        stmtPurge.bindLong(5, 30L);
                        // One step executes the DELETE; no row is read, and callers get Unit
                        // rather than a count of removed rows.
                        stmtPurge.step();
                        return Unit.INSTANCE;
                    } finally {
                        stmtPurge.close();
                    }
                case 3:
                    obj = null;
                    DatabaseConnection db4 = (DatabaseConnection) conn;
                    db4.getClass();
                    // Returns the at column boxed as Long, or null when the row is absent or at is
                    // NULL.
                    SqlStatement stmtAt = db4.prepare("SELECT at FROM cache WHERE siteId = ? AND k = ?");
                    try {
                        stmtAt.bindText(1, this.siteId);
                        stmtAt.bindText(2, this.key);
                        boolean hasAtRows = stmtAt.step();
                        if (hasAtRows && !stmtAt.isNull(0)) {
                            obj = Long.valueOf(stmtAt.getLong(0));
                        }
                        return obj;
                    } finally {
                        stmtAt.close();
                    }
                case 4:
                    obj = null;
                    DatabaseConnection db5 = (DatabaseConnection) conn;
                    db5.getClass();
                    // Same shape as kind 0 but against the kv table; KeyValueStore.lookupValue
                    // uses this branch.
                    SqlStatement stmtKv = db5.prepare("SELECT v FROM kv WHERE siteId = ? AND k = ?");
                    try {
                        stmtKv.bindText(1, this.siteId);
                        stmtKv.bindText(2, this.key);
                        boolean hasKvRows = stmtKv.step();
                        if (hasKvRows && !stmtKv.isNull(0)) {
                            obj = stmtKv.getString(0);
                        }
                        return obj;
                    } finally {
                        stmtKv.close();
                    }
                default:
                    // Column indexes are resolved by name before stepping, so a products table
                    // missing any of the fourteen columns throws here instead of producing a
                    // partial row.
                    ProductRow productRow = null;
                    DatabaseConnection db6 = (DatabaseConnection) conn;
                    db6.getClass();
                    SqlStatement stmt = db6.prepare("SELECT * FROM products WHERE siteId = ? AND id = ?");
                    try {
                        stmt.bindText(1, this.siteId);
                        stmt.bindText(2, this.key);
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
                        boolean hasRows = stmt.step();
                        // Only the first matching row is mapped; when nothing matches, null is
                        // returned.
                        if (hasRows) {
                            String first = stmt.getString(colSiteId);
                            String second = stmt.getString(colId);
                            String nameStr = stmt.getString(colName);
                            String code = stmt.getString(colCode);
                            String shortCode = stmt.getString(colShortCode);
                            String categoryId = stmt.getString(colCategoryId);
                            String subcategoryId = stmt.getString(colSubcategoryId);
                            long price = stmt.getLong(colPrice);
                            String createdAt = stmt.getString(colCreatedAt);
                            String json = stmt.getString(colJson);
                            long qty = stmt.getLong(colQty);
                            long createdMs = stmt.getLong(colCreatedMs);
                            long updatedMs = stmt.getLong(colUpdatedMs);
                            String image = stmt.getString(colImage);
                            productRow = new ProductRow(first, second, nameStr, code, shortCode, categoryId, subcategoryId, price, createdAt, json, qty, createdMs, updatedMs, image);
                        }
                        return productRow;
                    } finally {
                        stmt.close();
                    }
            }
        } catch (Throwable thrown) {
            // rethrowUnchecked always throws, so this throw never completes; it only lets the
            // compiler see that the branch ends.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from close()) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable leaves unchanged, whether
        // checked or not.
        throw (T) thrown;
    }
}
