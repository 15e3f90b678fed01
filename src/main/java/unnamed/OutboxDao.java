/*
 * Outbox of one database: lists a site's queued writes, puts one off for a retry, or marks it as
 * failed with the server's message.
 */
package unnamed;

import java.util.List;

public final class OutboxDao {
    public final Database database;
    public final RowInsertionAdapter insertAdapter;

    public OutboxDao(Database database) {
        this.database = database;
        this.insertAdapter = new RowInsertionAdapter((byte) 3);
    }

    /**
     * The site's pending entries, by seq and then creation time.
     */
    public final List listForSite(String siteId) {
        return (List) DbUtils.performTransaction(this.database, true, false, new DatabaseQuery(siteId, (byte) 6));
    }

    /**
     * Counts one more attempt of the entry and leaves it pending until nextAt.
     */
    public final void scheduleRetry(long nextAt, String clientRef) {
        DbUtils.performTransaction(this.database, false, true, new OutboxStatusUpdate(null, nextAt, clientRef, (byte) 2));
    }

    /**
     * Sets the entry's status to 'conflict' with message and doneAt, in one transaction.
     */
    public final void markFailed(String clientRef, String message, long doneAt) {
        DbUtils.performTransaction(this.database, false, true, new OutboxStatusUpdate(message, doneAt, clientRef, (byte) 1));
    }
}
