/*
 * Inserts a copy of an outbox row whose field after expiresAt is set to one more than a number
 * read from the database, and returns that copy. The passed row is only read.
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
        TypeConverterUtil util = FsDb.typeConverterUtil;
        FsDb database = this.database;
        // The first transaction runs OutboxFunction kind 9 on the outbox DAO's database and reads
        // its result as a number. The insert below runs in a separate transaction.
        long count = ((Number) DbUtils.performTransaction(database.outboxDao().database, true, false, new OutboxFunction((byte) 9))).longValue();
        OutboxRow row = this.row;
        String id = row.id;
        String kind = row.kind;
        String url = row.url;
        String method = row.method;
        String body = row.body;
        long createdAt = row.createdAt;
        String headers = row.headers;
        long updatedAt = row.updatedAt;
        String fingerprint = row.fingerprint;
        int attempts = row.attempts;
        long lastAttempt = row.lastAttempt;
        String lastError = row.lastError;
        String keyName = row.keyName;
        String owner = row.owner;
        long expiresAt = row.expiresAt;
        long priority = row.priority;
        // Every field is copied except the one between expiresAt and priority, which becomes count
        // + 1: a result of 4 gives 5.
        row = new OutboxRow(id, kind, url, method, body, createdAt, headers, updatedAt, fingerprint, attempts, lastAttempt, lastError, keyName, owner, expiresAt, count + 1L, priority);
        OutboxDao dao = database.outboxDao();
        Object data = row;
        dao.getClass();
        OutboxInsert action = new OutboxInsert(dao, data, (byte) 4);
        DbUtils.performTransaction(dao.database, false, true, action);
        return row;
    }
}
