/*
 * Categories of one database; saving a category replaces the stored one with the same site and id.
 */
package unnamed;

import java.util.List;

public final class ListLoader {
    public final Database database;
    public final RowInsertionAdapter insertAdapter;

    public ListLoader(Database database) {
        this.database = database;
        this.insertAdapter = new RowInsertionAdapter((byte) 1);
    }

    /**
     * The site's categories in list order.
     */
    public final List listForSite(String siteId) {
        return (List) DbUtils.performTransaction(this.database, true, false, new DatabaseQuery(siteId, (byte) 2));
    }
}
