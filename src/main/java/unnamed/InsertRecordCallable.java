/*
 * Inserts a copy of an outbox row whose seq is set to one more than the largest seq in the
 * outbox, and returns that copy. The passed row is only read.
 */
package unnamed;

import ir.obrario.panel.offline.FsDb;

import java.util.concurrent.Callable;

public final class InsertRecordCallable implements Callable {
    public final OutboxRow row;
    public final FsDb database;

    public InsertRecordCallable(OutboxRow row, FsDb database) {
        this.row = row;
        this.database = database;
    }

    @Override
    public final Object call() {
        // The first transaction runs OutboxFunction kind 9 on the outbox DAO's database and reads
        // its result as a number. The insert below runs in a separate transaction.
        long count = ((Number) DbUtils.performTransaction(database.outboxDao().database, true, false, new OutboxFunction((byte) 9))).longValue();
        OutboxRow row = this.row;
        String clientRef = row.clientRef;
        String siteId = row.siteId;
        String kind = row.kind;
        String payload = row.data;
        String shiftRef = row.shiftRef;
        long at = row.at;
        String by = row.by;
        long createdAt = row.createdAt;
        String status = row.status;
        int attempts = row.attempts;
        long nextAt = row.nextAt;
        String localNumber = row.localNumber;
        String serverId = row.serverId;
        String message = row.message;
        long doneAt = row.doneAt;
        long serverSeen = row.serverSeen;
        // Every field is copied except seq, which becomes count + 1: a result of 4 gives 5.
        row = new OutboxRow(clientRef, siteId, kind, payload, shiftRef, at, by, createdAt, status, attempts, nextAt, localNumber, serverId, message, doneAt, count + 1L, serverSeen);
        OutboxDao dao = database.outboxDao();
        dao.getClass();
        DbUtils.performTransaction(dao.database, false, true, new OutboxInsert(dao, row, (byte) 4));
        return row;
    }
}
