/*
 * Categories of one database; saving a category replaces the stored one with the same site and id.
 */
package unnamed;

public final class ListLoader {
    public final Database database;
    public final RowInsertionAdapter insertAdapter;

    public ListLoader(Database database) {
        this.database = database;
        this.insertAdapter = new RowInsertionAdapter((byte) 1);
    }
}
