/*
 * Reads and writes the kv table through DbUtils.performTransaction: lookupValue runs a kind 4
 * DbQuery and casts its result to String, while runTransaction wraps a KvRow in a TransactionBody.
 */
package unnamed;

public final class KeyValueStore {
    public final Database database;
    public final ConnectionGuard executor;

    public KeyValueStore(Database database) {
        this.database = database;
        this.executor = new ConnectionGuard(new RowInsertionAdapter((byte) 2), new UpdateStatement((byte) 1));
    }

    public final String lookupValue(String siteId, String key) {
        siteId.getClass();
        // Returns null when no row matches or v is NULL.
        return (String) DbUtils.performTransaction(this.database, true, false, new DbQuery(siteId, key, (byte) 4));
    }

    public final void runTransaction(KvRow row) {
        row.getClass();
        DbUtils.performTransaction(this.database, false, true, new TransactionBody(this, row, (byte) 2));
    }
}
