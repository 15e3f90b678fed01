/*
 * Outbox of one database: inserts queued writes and marks one as failed with the server's message.
 */
package unnamed;

public final class OutboxDao {
    public final Database database;
    public final RowInsertionAdapter insertAdapter;

    public OutboxDao(Database database) {
        this.database = database;
        this.insertAdapter = new RowInsertionAdapter((byte) 3);
    }

    /**
     * Sets the entry's status to 'conflict' with message and doneAt, in one transaction.
     */
    public final void markFailed(String clientRef, String message, long doneAt) {
        DbUtils.performTransaction(this.database, false, true, new OutboxStatusUpdate(message, doneAt, clientRef, (byte) 1));
    }
}
