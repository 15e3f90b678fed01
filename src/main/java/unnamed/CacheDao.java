/*
 * Cached GET responses of one database; storing a key again overwrites its value and time.
 */
package unnamed;

public final class CacheDao {
    public final Database database;
    public final ConnectionGuard executor;

    public CacheDao(Database database) {
        this.database = database;
        this.executor = new ConnectionGuard(new RowInsertionAdapter((byte) 0), new UpdateStatement((byte) 0));
    }
}
